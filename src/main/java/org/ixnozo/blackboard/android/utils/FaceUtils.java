/*
 * Maps bracketed face codes such as "[smile]" in text to bundled drawable resources and renders
 * them either as HTML img tags or as image spans. init4 must run first: it creates the caches that
 * checkInitialized requires, reads the "face" asset into emojiMap and faceList, and then releases
 * initLatch. toHtml and buildSpanned wait up to one second on that latch and cache results only
 * once it is released. Drawables are resolved by resource name in getFaceDrawable and kept in a
 * memory-bounded LRU cache, while converted strings and spans go into two LRU caches bounded by
 * character count. faceList is padded with blank EmojiInfo entries so that its size is a multiple
 * of 27, and getFaceCount and getFace read it.
 */
package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.collection.LruCache;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.coremedia.DispatchQueue;
import com.ixravel.coremedia.core.Starter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo;
import org.ixnozo.blackboard.android.ui.widget.CenteredImageSpan;

/**
 * 表情工具
 */
public class FaceUtils {

    private static List<String> faceNames = new ArrayList<String>();

    private static DispatchQueue decodeQueue = new DispatchQueue("face-charSequence-decoder");

    private static final Object lock = new Object();

    /**
     * Maps a face code (second column of an asset line) to a drawable resource name (first column
     * without its extension); init4 fills it and every lookup reads it.
     */
    private static final HashMap<String, String> emojiMap = new HashMap<String, String>();

    /**
     * Holds loaded face drawables keyed by resource name; initCaches builds it and getFaceDrawable
     * uses it.
     */
    private static LruCache<String, Drawable> drawableCache;

    private static LruCache<String, String> textCache;

    private static LruCache<String, Spanned> spannedCache;

    /**
     * Holds faces in asset order, but only those whose drawable resource exists, followed by blank
     * padding entries.
     */
    private static final List<EmojiInfo> faceList = new ArrayList<>();

    /**
     * Released exactly once by init4, whether or not the asset could be read; a count of 0 is how
     * other methods tell that loading has finished.
     */
    private static final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Matches "[" followed by one or more characters other than "]" and then "]"; in "hi [smile]!"
     * it matches "[smile]".
     */
    private static final Pattern emojiPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);


    /**
     * Returns true only when the whole string is itself a known face code; a longer text that
     * merely contains one returns false.
     */
    public static boolean containsFace(String string) {
        checkInitialized();
        if (StringUtils.isEmpty(string)) {
            return false;
        }
        return emojiMap.containsKey(string);
    }

    /**
     * Expects each asset line in the form "file.ext,code". Call it once before any other method,
     * because the caches it creates are what checkInitialized looks for.
     */
    public static void init4(Context context) {
        initCaches();
        List<String> lines = readFaceList(context);
        // If the asset could not be read, the latch is still released so that waiting callers do
        // not block, and both the map and the list stay empty.
        if (lines == null) {
            initLatch.countDown();
            return;
        }
        try {
            for (String line : lines) {
                // For "smile.png,[smile]" this gives fileName "smile" and key "[smile]". A line
                // without a comma, or without a dot in its first column, throws and ends the loop;
                // the catch logs it.
                String[] splits = line.split(",");
                String fileName = splits[0].substring(0, splits[0].lastIndexOf("."));
                // The code is mapped even if no drawable of that name exists, but only lines whose
                // resource id is above 0 reach faceList.
                emojiMap.put(splits[1], fileName);
                int index = getFaceResId(context, fileName);
                if (index > 0) {
                    EmojiInfo emojiInfo = new EmojiInfo();
                    emojiInfo.setIndex(index);
                    emojiInfo.setName(splits[1]);
                    emojiInfo.setPath(fileName);
                    faceList.add(emojiInfo);
                }
            }
            // Pads to the next multiple of 27. With 30 faces: 30 % 27 = 3, currentCount = 27,
            // addCount = 27 - 3 = 24, for a total of 54. With 27 or 0 faces nothing is added.
            boolean complete = (faceList.size() % 27 == 0);
            if (!complete) {
                int count = faceList.size();
                int currentCount = count / 27 * 27;
                int addCount = 27 - (count - currentCount);
                for (int i = 0; i < addCount; i++) {
                    faceList.add(new EmojiInfo());
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } finally {
            // Runs even after an exception, so callers waiting on the latch are never left waiting
            // for the full timeout.
            initLatch.countDown();
        }
    }

    /**
     * Runs at the start of init4, so checkInitialized passes even while the face list is still
     * being read.
     */
    private static void initCaches() {
        // The budget is the maximum heap in kilobytes divided by 16; a 256 MB heap gives 262144 /
        // 16 = 16384.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;
        drawableCache = new LruCache(cacheSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfDrawable((String) key, (Drawable) value);
            }

            protected int sizeOfDrawable(String key, Drawable drawable) {
                // A bitmap drawable is weighed by its bitmap's byte count, or by 1 if it has no
                // bitmap. Other drawables fall back to LruCache's default weight of 1.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    return bitmap != null ? bitmap.getByteCount() : 1;
                }
                return super.sizeOf(key, drawable);
            }
        };
        // Bounded at 2048 characters in total across all cached HTML values.
        textCache = new LruCache(2048) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfText((String) key, (String) value);
            }

            protected int sizeOfText(String key, String value) {
                return value.length();
            }
        };
        // Bounded at 2048 characters in total across all cached spans; a null span counts as 1.
        spannedCache = new LruCache(2048) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfSpanned((String) key, (Spanned) value);
            }

            protected int sizeOfSpanned(String key, Spanned spanned) {
                return spanned != null ? spanned.length() : 1;
            }
        };
    }

    /**
     * Reads the whole "face" asset as UTF-8 lines, and both streams are closed on exit. It returns
     * null on IOException, which init4 treats as "no faces".
     */
    private static List<String> readFaceList(Context context) {
        try (InputStream inputStream = context.getResources().getAssets().open("face");
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            String str = null;
            while ((str = br.readLine()) != null) {
                lines.add(str);
            }
            return lines;
        } catch (IOException e) {
            Logger2.logStackTrace(e);
            return null;
        }
    }

    /**
     * The matcher scans the unchanged input while each replacement is applied to result, and
     * String.replace swaps every occurrence of a known code at once. For example, "[smile]"
     * becomes <img src="smile" />. Unknown codes stay as text.
     */
    private static String replaceFacesWithImg(String string) {
        Matcher matcher = emojiPattern.matcher(string);
        String result = string;
        // The counter only limits how often find is called; after a replaced match it jumps to
        // that match's end.
        for (int i = 0; i < string.length(); i++) {
            if (matcher.find()) {
                String key = matcher.group();
                String value = emojiMap.get(key);
                if (StringUtils.isNotEmpty(value)) {
                    result = result.replace(key, "<img src=\"" + value + "\" />");
                    i = matcher.start() + key.length();
                }
            }
        }
        return result;
    }

    /**
     * Results are cached by the raw input string. A string converted before init4 finished
     * is not cached.
     */
    public static String toHtml(String string) {
        checkInitialized();

        // Null or empty input returns "" without caching, and it returns before any wait on the
        // latch.
        if (StringUtils.isEmpty(string)) {
            return "";
        }
        // A cache hit returns at once, without waiting for init4.
        String cachedText = textCache.get(string);
        if (cachedText != null) {
            return cachedText;
        }
        // Escapes angle brackets before img tags are inserted, so that only face markup becomes
        // HTML. "&" is turned into "%26", not "&amp;".
        String html = string.replaceAll("&", "%26").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        // Waits at most one second. On timeout, conversion proceeds with whatever emojiMap holds
        // so far, and the check below keeps that result out of the cache.
        try {
            initLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger2.logStackTrace(e);
        }
        try {
            // If replacement throws, the escaped text is returned without img tags. For example,
            // "a<b [smile]" normally yields "a&lt;b " followed by the img tag.
            html = replaceFacesWithImg(html);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        if (initLatch.getCount() == 0) {
            textCache.put(string, html);
        }
        return html;
    }

    /**
     * Plain-text mode: known codes get image spans, and any other markup stays literal apart from
     * "<br>".
     */
    public static Spanned toSpanned(String string) {
        return getSpanned(string, false);
    }

    /**
     * HTML mode: the input is parsed with Html.fromHtml, and img sources are resolved by the image
     * getter from FaceImageGetters, which suits the output of toHtml.
     */
    public static Spanned toSpannedHtml(String string) {
        return getSpanned(string, true);
    }

    /**
     * Both modes share one spannedCache, keyed by the input string together with the mode.
     */
    private static Spanned getSpanned(String string, boolean isHtml) {
        checkInitialized();

        // Empty input gets a fresh empty span, which is not cached.
        if (StringUtils.isEmpty(string)) {
            return new SpannableString("");
        }
        Spanned cachedSpanned = spannedCache.get(spannedKey(string, isHtml));
        if (cachedSpanned != null) {
            return cachedSpanned;
        }
        Spanned spanned = buildSpanned(string, isHtml);
        if (initLatch.getCount() == 0) {
            spannedCache.put(spannedKey(string, isHtml), spanned);
        }
        return spanned;
    }

    private static String spannedKey(String string, boolean isHtml) {
        // The prefix keeps the two modes apart in the shared cache: "[smile]" is stored as
        // "t[smile]" or "h[smile]".
        return (isHtml ? "h" : "t") + string;
    }

    private static Spanned buildSpanned(String string, boolean isHtml) {
        if (isHtml) {
            // The HTML path does not wait on initLatch.
            return Html.fromHtml(string, FaceImageGetters.getFaceImageGetter(Starter.getContext()), null);
        }
        // Newlines replace "<br>" because this path does not parse markup.
        if (StringUtils.isNotEmpty(string) && string.contains("<br>")) {
            string = string.replaceAll("<br>", "\n");
        }
        SpannableString spannable = new SpannableString(string);
        try {
            // Waits up to one second for init4. Any exception is logged, and the text is returned
            // with whatever spans were already set.
            initLatch.await(1000, TimeUnit.MILLISECONDS);
            applyFaceSpans(spannable, 0);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        // In the non-HTML path the key is the string after "<br>" has been replaced with newlines.
        // getSpanned also stores the result under the original string. Neither is stored before
        // init4 has finished.
        if (initLatch.getCount() == 0) {
            spannedCache.put(spannedKey(string, false), spannable);
        }
        return spannable;
    }

    private static void checkInitialized() {
        // Checks only that the caches exist, not that the face list has finished loading. It
        // throws IllegalArgumentException when init4 has not yet run.
        if (drawableCache == null || textCache == null || spannedCache == null) {
            throw new IllegalArgumentException("have you forget to invoke FaceUtils#init() first");
        }
    }

    /**
     * Handles one face per call: it sets a span on the first known code starting at or after
     * start, then recurses from that code's end with a fresh matcher and breaks. For "a[x]b[y]",
     * the first call spans 1 to 4, and the recursive call skips "[x]" (start 1 < 4) and spans 5 to
     * 8. Recursion depth grows with the number of faces in the text.
     */
    public static void applyFaceSpans(SpannableString spannable, int start) {
        Matcher matcher = emojiPattern.matcher(spannable);
        while (matcher.find()) {
            String key = matcher.group();
            String value = emojiMap.get(key);
            if (matcher.start() >= start && !StringUtils.isEmpty(value)) {
                Drawable d = getFaceDrawable(value);
                // A code whose drawable cannot be loaded is skipped, and the search continues with
                // the next match.
                if (d == null) {
                    continue;
                }
                ImageSpan span = new ImageSpan(d);
                int end = matcher.start() + key.length();
                spannable.setSpan(span, matcher.start(), end, 33);

                if (end < spannable.length()) {
                    applyFaceSpans(spannable, end);
                }
                break;
            }
        }
    }

    /**
     * Returns null for empty input, for an unknown code or when the drawable is missing, so
     * callers must handle null. Otherwise the whole name is covered by one CenteredImageSpan.
     */
    public static SpannableString toFaceSpan(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        SpannableString spannable = null;
        if (emojiMap.containsKey(name)) {
            Drawable d = getFaceDrawable(emojiMap.get(name));
            if (d != null) {
                spannable = new SpannableString(name);
                CenteredImageSpan span = new CenteredImageSpan(d);
                spannable.setSpan(span, 0, spannable.length(), 33);
            }
        }
        return spannable;
    }


    /**
     * Resolves the drawable through the application context from Starter and caches it under the
     * resource name. Every caller receives the same Drawable instance, so the bounds set here are
     * shared. A missing resource returns null and is looked up again on each call.
     */
    public static Drawable getFaceDrawable(String fileName) 
    {
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        Context context = Starter.getContext();
        Drawable d = drawableCache.get(fileName);
        if (d != null) {
            return d;
        }
        int index = getFaceResId(context, fileName);
        if (index > 0) {
            d = context.getResources().getDrawable(index);
            // Bounds are a square whose side is the edit_face_size dimension, which image spans
            // use as the drawn size.
            d.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.edit_face_size), (int) context.getResources().getDimension(R.dimen.edit_face_size));
            drawableCache.put(fileName, d);
        }
        return d;
    }

    private static int getFaceResId(Context context, String fileName) {
        // getIdentifier returns 0 when no drawable of that name exists in the app package, which
        // is why callers test for a value above 0.
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }

    public static int getFaceCount() {
        // Includes the blank padding entries added by init4.
        return faceList.size();
    }

    public static EmojiInfo getFace(int position) {
        // Out-of-range positions return null. Padding positions return an EmojiInfo with no name
        // or path set.
        if (position >= 0 && position < faceList.size()) {
            return faceList.get(position);
        }
        return null;
    }
}
