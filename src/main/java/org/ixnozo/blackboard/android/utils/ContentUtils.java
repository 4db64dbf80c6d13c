/*
 * Static helpers used across the app for file and size formatting, cache-file naming, keyboard and
 * view measurement, launching other apps and pages, rendering links in TextViews, merging lists,
 * and converting local media into message and upload models. Helpers that need application-wide
 * state go through a lazily created singleton, so init3 must run once before any method that calls
 * requireInstance; otherwise those methods throw NullPointerException. The singleton holds the
 * Application, a lock that serialises mergeList, a copy of the Relationship values and one
 * reusable screen wake lock. Asynchronous helpers either run work on AppExecutors or return RxJava
 * Observables composed with RxSchedulers.backgroundToMain(). Work aimed at the UI thread goes
 * through one shared main-looper Handler.
 */
package org.ixnozo.blackboard.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.talroro.imageloader.ImageLoader;
import com.orhanobut.logger.Logger;
import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.core.socket.NetworkState;
import com.ixravel.coremedia.VideoController;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Relationship;
import com.ixravel.logic.model.UpgradedAppVersion;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.media.FileDescriber;
import com.ixravel.logic.model.punch.PunchSubject;
import com.ixravel.logic.model.visit.VisitTable;
import com.ixravel.teacherhelp.WeekdayCounter;
import com.quadanix.permission.PermissionsUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.callback.BiAction;
import org.ixnozo.blackboard.android.callback.Combiner;
import org.ixnozo.blackboard.android.callback.ItemCallback;
import org.ixnozo.blackboard.android.callback.ThrowingBiPredicate;
import org.ixnozo.blackboard.android.callback.ThrowingPredicate;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.exception.GlobalException;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassAddSuccessActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.message.common.helper.linkify.LinkHelper;
import org.ixnozo.blackboard.android.features.message.common.helper.linkify.LinkListener;
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.support.download.ApkUpdater;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.media.selector.util.VideoInfoReader;
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia;
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult;
import org.ixnozo.blackboard.android.ui.dialog.SelectPunchCardTimeDialog;
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView;
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow;
import org.ixnozo.blackboard.android.ui.widget.movement.SpanLinkMovementMethod;

/**
 * Mixes static stateless helpers with helpers backed by a single instance; the instance is
 * reachable only through requireInstance, which is private.
 */
public class ContentUtils {
    /**
     * Set once by the constructor; every instance-backed helper reads resources, system services
     * and the files directory through it.
     */
    private Application application;

    /**
     * Mutable copy of Relationship.values() in enum order; stripRelationshipSuffix tries the
     * labels in this order and stops at the first that matches.
     */
    private final List<Relationship> relationships;

    /**
     * Monitor shared by every mergeList call, held during both the merge phase and the delete
     * phase, so concurrent merges do not interleave inside those phases.
     */
    private final Object lock = new Object();

    /**
     * Created lazily by the first acquire and reused afterwards; it stays null until
     * acquireScreenWakeLock has run once.
     */
    private PowerManager.WakeLock wakeLock;

    private static ContentUtils instance;

    /**
     * Creates the singleton on the first call and returns the existing one afterwards, ignoring
     * the argument. There is no synchronization, so the first call has to complete before other
     * threads use instance-backed helpers.
     */
    public static ContentUtils init3(Application application) {
        if (instance == null) {
            instance = new ContentUtils(application);
        }
        return instance;
    }

    /**
     * 计算缩略图大小
     */
    public static int[] computeThumbnailSize(Context context, int originalW, int originalH) {

        int[] outSize = new int[]{0, 0};
        // A non-positive dimension gives {0, 0}, which also keeps the later division by originalW
        // away from zero.
        if (originalW <= 0 || originalH <= 0) {
            return outSize;
        }
        // Width is clamped to the range [165dp, 75% of screen width] and height is scaled by the
        // same factor. At density 2 on a 1080 px screen the range is [330, 810], so 100x200
        // becomes 330x660 and 2000x1000 becomes 810x405. When 165dp is wider than 75% of the
        // screen, the minimum check runs first and wins for small images.
        int minW = DensityUtils.dp2px(context, 165.0f);
        int maxW = (int) (getScreenWidth(context) * 0.75);

        /*适配宽;*/
        int width = originalW;
        if (originalW < minW) {
            width = minW;
        } else if (originalW > maxW) {
            width = maxW;
        }//宽在[165,maxw];

        outSize[0] = width;
        // Integer arithmetic multiplies before dividing, so the only truncation happens in the
        // final division.
        outSize[1] = originalH * width / originalW;
        return outSize;
    }

    /**
     * Default extension for each media type, filled by the static block further down.
     * getMediaTypeExtensions returns this map itself, so every caller shares it and any change a
     * caller makes is seen by all.
     */
    private static HashMap<FileDescriber.MediaType, String> mediaTypeExtensions = new HashMap<>();

    public static HashMap<FileDescriber.MediaType, String> getMediaTypeExtensions() {
        return mediaTypeExtensions;
    }

    /**
     * 获取文件的扩展名
     */
    public static String getFileExtension(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        String filename = file.getName();
        // 没有可截取的扩展名时返回完整文件名
        int dot = filename.lastIndexOf(".");
        // For "/x/report.final.pdf" only the text after the last dot is kept, giving "pdf". A name
        // ending in "." fails the test and comes back whole.
        if (dot < filename.length() - 1) {
            filename = filename.substring(dot + 1);
        }
        return filename;
    }

    public static boolean isUrlAllowed(String url) {
        return requireInstance().hasNoBlockedUrl(url);
    }

    /**
     * Empty input counts as not allowed. Each entry of the block_urls string array is a plain
     * substring test, so a blocked entry anywhere in the URL, query included, rejects it.
     */
    private boolean hasNoBlockedUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String[] blockUrls = application.getResources().getStringArray(org.ixnozo.blackboard.android.R.array.block_urls);
        for (String blockUrl : blockUrls) {
            if (url.contains(blockUrl)) {
                return false;
            }
        }
        return true;
    }

    public static String buildClassInviteUrl(Classroom classroom, Boolean defaultUrl) {
        if (classroom == null)
            return "";
        // Always carries the device marker, the class code and the current user's id taken from
        // Myself.
        String url = AppConfig.instance.serverConfig().getJoinClassHtmlHeadUrl() + "?device=android" + "&code=" + classroom.getCode() + "&userId=" + Myself.get().getUserId();
        // The share token is appended only when defaultUrl is false and the classroom has a token;
        // a null classroom yields "".
        if (defaultUrl || classroom.getClassShareToken() == null)
            return url;
        return url + "&token=" + classroom.getClassShareToken();
    }

    public static boolean openWechat() {
        // A missing package returns false without trying to launch anything.
        if (!isPackageInstalled("com.tencent.mm"))
            return false;
        Intent wechatIntent = new Intent();
        ComponentName testWechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        wechatIntent.setAction(Intent.ACTION_MAIN);
        wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch uses the application context, and Android rejects starting an activity from a
        // non-Activity context unless FLAG_ACTIVITY_NEW_TASK is set.
        wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wechatIntent.setComponent(testWechat);
        requireInstance().application.startActivity(wechatIntent);
        return true;
    }

    /**
     * Same launch sequence as openWechat, aimed at a different package and launcher activity.
     */
    public static boolean openQq() {
        if (!isPackageInstalled("com.tencent.mobileqq"))
            return false;
        Intent mIntent = new Intent();
        ComponentName testQQ = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setComponent(testQQ);
        requireInstance().application.startActivity(mIntent);
        return true;
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageManager pm = requireInstance().application.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; that case is
            // printed and reported as false.
            if (pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * The font scale is read when resources are fetched, so the open screens are rebuilt to
     * show the saved font size.
     */
    public static void applyFontSizeChange() {
        ActivityStack.getInstance().recreateAll();
    }

    public static boolean isWebUrl(String url) {
        return !StringUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://") || url.contains("www."));
    }

    /**
     * 清空剪切板
     */
    public static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) Starter.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with an empty plain-text clip rather than removing it, and
        // only when a clip exists.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = ClipData.newPlainText(null, "");
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * 获得剪切板文字
     */
    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) Starter.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            // Only the first item of the primary clip is read; no clip, a missing service, or
            // non-text or empty content all yield "".
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence charSequence = item.getText();
                if (!StringUtils.isEmpty(charSequence)) {
                    try {
                        return charSequence.toString();
                    } catch (Exception ignore) {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    public static List<String> splitToList(String list) {
        // Empty input gives a growable ArrayList, while non-empty input gives the fixed-size
        // Arrays.asList view, so callers cannot add to or remove from that result. String.split
        // drops trailing empty pieces: "a,,b," gives [a, "", b].
        if (StringUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return Arrays.asList(list.split(","));
    }

    private ContentUtils(Application application) {
        this.application = application;
        // The raw ArrayList copy makes the label list independent of the enum's values array.
        relationships = new ArrayList(Arrays.asList(Relationship.values()));
    }

    private static ContentUtils requireInstance() {
        // Gate for every instance-backed helper; it throws with a setup hint when init3 has not
        // run yet.
        if (instance == null) {
            throw new NullPointerException("ContentUtils does not init,call init(\uff09in your application");
        }
        return instance;
    }

    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; an Application or service
        // context ends at a base context that is not a wrapper and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 判断是否有应用商店app
     */
    public static boolean isAppMarketAvailable(Context context) {
        boolean available = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() > 0) {
            available = true;
        }
        return available;
    }

    /**
     * 直接打开某个应用的应用商店
     */
    public static void openAppMarket(Context context, String packName) {
        Uri uri = Uri.parse("market://details?id=" + packName);
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so context must be an Activity. A device
        // without a store app throws ActivityNotFoundException, which is printed, and the call
        // does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setNoSpaceFilter(EditText editText) {
        // Returning "" drops the inserted text and returning null keeps it, per the InputFilter
        // contract. Only an insertion equal to the string " " is dropped, so inserted text that
        // merely contains a space gets through.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (" ".equals(source)) {
                return "";
            }
            return null;
        };
        // setFilters replaces any filters already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{filter});
    }

    public static void setSpecialCharFilter(EditText editText) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // If any character of the inserted text is in this set, the whole insertion is
            // dropped, so pasting "a(b" inserts nothing.
            Pattern pattern = Pattern.compile("[@#(){}\\[\\]/@#{}]");
            Matcher matcher = pattern.matcher(source.toString());

            if (matcher.find()) {
                return "";
            }
            return null;
        };
        // Like setNoSpaceFilter, this replaces the field's existing filters rather than adding to
        // them.
        editText.setFilters(new InputFilter[]{filter});
    }

    public static int getFileIconResId(String mediaType, String fileExtension) {
        int defaultIconRes = org.ixnozo.blackboard.android.R.drawable.icon_60px_query;
        // DOCUMENT files are grouped by the numeric code FileTypes assigns to the lowercased
        // extension into the icon_60px_word, _pdf, _ppt and _excel icons. A known code outside
        // those groups gets the schoolbag icon, and an extension FileTypes does not know gets the
        // query icon.
        if ("DOCUMENT".equals(mediaType)) {
            Integer code = FileTypes.getExtensionCodes().get(fileExtension.toLowerCase());
            if (code == null) {
                return defaultIconRes;
            }
            if (code == 502 || code == 501) {
                return org.ixnozo.blackboard.android.R.drawable.icon_60px_word;
            } else if (code == 505) {
                return org.ixnozo.blackboard.android.R.drawable.icon_60px_pdf;
            } else if (code == 506 || code == 507) {
                return org.ixnozo.blackboard.android.R.drawable.icon_60px_ppt;
            } else if (code == 503 || code == 504) {
                return org.ixnozo.blackboard.android.R.drawable.icon_60px_excel;
            }
            return org.ixnozo.blackboard.android.R.drawable.icon_60px_schoolbag;
        }
        // Other media types are looked up by name in iconResourceMap, falling back to the query
        // icon for names it does not hold.
        Integer iconRes = iconResourceMap.get(mediaType);
        return iconRes != null ? iconRes : defaultIconRes;
    }

    public static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void openLink(Activity activity, Extras.ExtrasLink link) {
        // A null link or one with an empty URL is ignored; otherwise the URL goes through openUrl
        // with autoClear set to true.
        if (link != null && StringUtils.isNotEmpty(link.getUrl())) {
            openUrl(activity, link.getUrl());
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return requireInstance().readScreenHeight();
    }

    /**
     * Reads the application's display metrics, so it works without an Activity but reflects the
     * application's current configuration.
     */
    private int readScreenHeight() {
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int[] getViewOffsetInActivity(Activity activity, View view) {
        // Offset of view from the top-left of the activity's content root, derived from screen
        // positions.
        View content = getContentView(activity);
        return getOffsetBetween(content, view);
    }

    public static View getContentView(Activity activity) {
        // The first child of android.R.id.content is the layout passed to setContentView; it is
        // null if the content frame is still empty.
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;//状态栏高度
        // Looks up the framework's status_bar_height dimension by name; the height stays 0 when
        // the identifier is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static int[] getOffsetBetween(View first, View second) {
        int[] _first = new int[2];
        int[] _second = new int[2];
        int[] offset = new int[2];
        first.getLocationOnScreen(_first);
        second.getLocationOnScreen(_second);
        // Second minus first: first at (0, 200) and second at (40, 350) gives {40, 150}.
        offset[0] = _second[0] - _first[0];
        offset[1] = _second[1] - _first[1];
        return offset;
    }

    public static String formatBadgeCount(int count) {
        // Caps the label at 99, so 100 and above show "99+"; 0 and negative values print as they
        // are.
        return count > 99 ? "99+" : "" + count;
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and an IOException is only logged; runtime exceptions from close still
        // propagate to the caller.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            Logger2.logStackTrace(ioe);
        }
    }

    /**
     * Copies a resource, found by name and type, into files/classlogo once and reuses the copy
     * afterwards. A cached file reaches the callback synchronously on the caller's thread, while a
     * fresh copy and its callback run on an AppExecutors thread, so callers cannot assume the main
     * thread.
     */
    public static void cacheResourceToFile(Context context, String resName, String resType, Callback<File> callback) {
        String cacheDirPath = context.getFilesDir() + "/classlogo";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            // mkdir creates only the last directory level, which is enough because getFilesDir()
            // already exists.
            cacheDir.mkdir();
        }

        File newFile = new File(cacheDir, resName);
        // An existing file is handed back as complete without copying again.
        if (newFile.exists()) {
            if (callback != null) {
                callback.execute(newFile);
            }
            return;
        }
        AppExecutors.getExecutor().execute(() -> {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                int resourceId = context.getResources().getIdentifier(resName, resType, context.getPackageName());
                inputStream = context.getResources().openRawResource(resourceId);
                fileOutputStream = new FileOutputStream(newFile);

                // Copies in 2 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                if (callback != null) {
                    callback.execute(newFile);
                }
            } catch (IOException e) {
                // On a read or write error the output is closed before the partial file is
                // deleted, and the callback gets null; closing the stream again in finally has no
                // further effect.
                closeQuietly(fileOutputStream);
                newFile.delete();
                if (callback != null) {
                    callback.execute(null);
                }
            } finally {
                closeQuietly(fileOutputStream);
                closeQuietly(inputStream);
            }
        });
    }

    public static void flushQuietly(OutputStream outputStream) {
        // Null is ignored and an IOException from flush is only logged.
        try {
            if (outputStream != null) {
                outputStream.flush();
            }
        } catch (IOException ex) {
            Logger2.logStackTrace(ex);
        }
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Compares raw screen coordinates against the view's on-screen rectangle built from its
        // measured size, edges inclusive: a view at (100, 300) measuring 50x40 accepts x 100..150
        // and y 300..340.
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    public static void toggleSoftInput2(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // context is cast directly, so it must be an Activity; with no focused view nothing is
            // hidden.
            Activity activity = ((Activity) context);
            if (activity.getCurrentFocus() != null) {
                im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) requireInstance().application.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void moveCursorToEnd(EditText text) {
        // Places the caret after the last character; a null field is ignored.
        if (text != null) {
            text.setSelection(text.getText().toString().length());
        }
    }

    public static void acquireScreenWakeLock() {
        // Wake locks are reference counted by default, so each call here needs a matching
        // releaseScreenWakeLock before the screen may turn off.
        ContentUtils instance = requireInstance();
        instance.acquireWakeLock();
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            // FULL_WAKE_LOCK keeps the screen on at full brightness while held; the same lock
            // object is reused on later calls.
            PowerManager powerManager = (PowerManager) requireInstance().application.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "blackboard_lock");
        }
        wakeLock.acquire();
    }

    public static void releaseScreenWakeLock() {
        ContentUtils instance = requireInstance();
        instance.releaseWakeLock();
    }

    public void releaseWakeLock() {
        // Does nothing before the first acquire; releasing more times than the lock was acquired
        // makes PowerManager throw.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 全角字符转半角字符
     */
    public static String toHalfWidth(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // U+3000, the ideographic space, becomes an ASCII space. U+FF01..U+FF5E are the
            // full-width forms of '!'..'~' and shift down by 0xFEE0 (65248), so 'Ａ' U+FF21 becomes
            // 'A' U+0041; all other characters are left alone.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uff00' && chars[i] < '\uff5f') {
                chars[i] -= 65248;
            }
        }
        return new String(chars);
    }

    public static void setTextWithLinks(Context context, String content, TextView textView) {
        // Uses the skin's vi_assist_color for link text.
        setTextWithLinks(context, content, textView, SkinResources.getInstance().getColor(org.ixnozo.blackboard.android.R.color.vi_assist_color));
    }

    public static void setTextWithLinks(Context context, String content, TextView textView, int urlTextColorId) {
        setTextWithLinks(context, content, textView, urlTextColorId, true);
    }

    public static void setTextWithLinks(Context context, String content, TextView textView, int urlTextColorId, boolean clickable) {
        // Despite its name, urlTextColorId is used as a colour value, not a resource id: it is
        // wrapped directly with ColorStateList.valueOf.
        setTextWithLinks(context, content, textView, ColorStateList.valueOf(urlTextColorId), clickable);
    }

    public static void setTextWithLinks(Context context, String content, TextView textView, ColorStateList urlTextColor) {
        setTextWithLinks(context, content, textView, urlTextColor, true);
    }

    public static void setTextWithLinks(Context context, String content, TextView textView, ColorStateList urlTextColor, boolean clickable) {
        // Empty content hides the view and leaves its previous text in place; otherwise the text
        // is parsed by FaceUtils.toSpanned, shown, and, when clickable is true, its URLs become
        // links that route through openUrl.
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            Spanned htmlString = FaceUtils.toSpanned(content);
            textView.setText(htmlString);
            textView.setLinkTextColor(urlTextColor);
            if (clickable) {
                Pattern pattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.))\\S+?\\.\\S+(?=(\\[|[\\u4e00-\\u9fa5]|&nbsp;|\\s|　|<br />|$|[<>]))", Pattern.CASE_INSENSITIVE);
                LinkListener linkListener = new LinkListener() {
                    @Override
                    public void onLinkClick(String url) {
                        super.onLinkClick(url);
                        openUrl(context, url);
                    }
                };
                LinkHelper.applyLinks(textView, pattern, "", linkListener);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 内容中链接处理
     */
    public static void setRichText(String html, TextView view) {
        // Empty html clears the text but, unlike setTextWithLinks, leaves the view's visibility
        // unchanged.
        if (!TextUtils.isEmpty(html)) {
            final Spanned htmlString = FaceUtils.toSpanned(html);
            view.setText(LinkHelper.linkifyContent(htmlString, new LinkListener() {
                @Override
                public void onLinkClick(String url) {
                    openUrl(view.getContext(), url);
                }
            }));
            // ClickableSpanTextView gets its own span movement method; any other TextView needs
            // LinkMovementMethod, or its clickable spans would not receive taps.
            if (view instanceof ClickableSpanTextView) {
                ((ClickableSpanTextView) view).setSpanLinkMovementMethod(SpanLinkMovementMethod.getSInstance());
            } else {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            view.setText("");
        }
    }

    public static void setRichText(CharSequence charSequence, TextView view) {
        // Same as the String overload, but the text is linkified as given, without FaceUtils
        // parsing.
        if (!TextUtils.isEmpty(charSequence)) {
            view.setText(LinkHelper.linkifyContent(charSequence, new LinkListener() {
                @Override
                public void onLinkClick(String url) {
                    openUrl(view.getContext(), url);
                }
            }));
            if (view instanceof ClickableSpanTextView) {
                ((ClickableSpanTextView) view).setSpanLinkMovementMethod(SpanLinkMovementMethod.getSInstance());
            } else {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            view.setText("");
        }
    }

    public static void openUrl(final Context context, String url) {
        // Delegates with autoClear set to true.
        openUrl(context, url, true);
    }

    /**
     * Icons for the IMAGE, VIDEO and AUDIO media types, read by getFileIconResId for every type
     * other than DOCUMENT.
     */
    private static HashMap<String, Integer> iconResourceMap;

    static {
        // Static initializers run in textual order, so mediaTypeExtensions and iconResourceMap are
        // already declared above, and mediaTypeExtensions already holds its empty map when this
        // block fills it.
        iconResourceMap = new HashMap<>(10);
        iconResourceMap.put("IMAGE", org.ixnozo.blackboard.android.R.drawable.img_48px_loading_picture);
        iconResourceMap.put("VIDEO", org.ixnozo.blackboard.android.R.drawable.img_48px_loading_video);
        iconResourceMap.put("AUDIO", org.ixnozo.blackboard.android.R.drawable.icon_48px_music);
        mediaTypeExtensions.put(FileDescriber.MediaType.IMAGE, "jpg");
        mediaTypeExtensions.put(FileDescriber.MediaType.VIDEO, "mp4");
        mediaTypeExtensions.put(FileDescriber.MediaType.AUDIO, "amr");
    }

    public static boolean matchesRegex(String regex, String patterned) {
        // Compiles the pattern on every call. COMMENTS makes unescaped whitespace in regex ignored
        // and lets # start a comment, so "a b" matches "ab"; matches() requires the whole input to
        // fit, case-insensitively and including non-ASCII letters.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
        return pattern.matcher(patterned).matches();
    }

    /**
     * Bound to the main looper during class initialization, so runnables posted from any thread
     * run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 弹出输入法
     */
    public static void showSoftInput2(Context context, EditText edit) {
        // A null field is ignored; SHOW_FORCED asks for the keyboard even when the field was not
        // focused by the user.
        if (edit == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInputDelayed(Context context, final EditText edit) {
        runOnUiThread(() -> hideSoftInput(context, edit));
    }

    public static void hideSoftInput(Context context, EditText edit) {
        // Hides the keyboard attached to the field's window; a null field is ignored.
        if (edit == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static void disableViewTemporarily(View view) {
        // Unlike the keyboard helpers, a null view throws instead of being ignored.
        if (view == null) {
            throw new IllegalArgumentException("view is null");
        }
        view.setEnabled(false);
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread with a looper, normally the UI thread; the view is re-enabled 500 ms later.
        new android.os.Handler().postDelayed(() -> view.setEnabled(true), 500);
    }

    public static int[] measureView(View view) {
        int[] size = new int[2];
        // UNSPECIFIED specs with size 0 let the view report its natural size without a parent
        // limit; measuring also overwrites the view's measured state.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }


    public static String padTwoDigits(int sec) {
        int tens = sec / 10;
        // Pads single-digit values: 5 gives "05", 0 gives "00" and 12 stays "12".
        if (tens == 0) {
            return "0" + sec;
        } else {
            return String.valueOf(sec);
        }
    }

    public static String formatFileSize(long fileSize) {
        // The input is treated as kilobytes: below 1024 it prints with a KB suffix, and each
        // larger step divides by 1024 and keeps one decimal, so 1536 gives "1.5MB" and 1048576
        // gives "1.0GB".
        final DecimalFormat decimalFormat = new DecimalFormat("#.0");
        long twoScale = 1024L * 1024L * 1024L;
        long oneScale = 1024L * 1024L;
        long zeroScale = 1024L;
        if (fileSize == 0) {
            return "0KB";
        }

        if (fileSize < zeroScale) {
            return fileSize + "KB";
        }
        if (fileSize < oneScale) {
            double fileSizeDouble = (double) fileSize / zeroScale;
            return decimalFormat.format(fileSizeDouble) + "MB";
        }
        if (fileSize < twoScale) {
            double fileSizeDouble = (double) fileSize / oneScale;
            return decimalFormat.format(fileSizeDouble) + "GB";
        }
        double fileSizeDouble = (double) fileSize / twoScale;
        return decimalFormat.format(fileSizeDouble) + "TB";
    }

    public static CommonPopupWindow.BasePopupWindow createBottomDialog(Activity activity) {
        // The popup spans the full screen width, animates in from the bottom, takes focus and
        // accepts outside touches.
        return new CommonPopupWindow.BasePopupWindow.Builder(activity)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(org.ixnozo.blackboard.android.R.style.animation_from_bottom)
                .setWidth(ContentUtils.getScreenWidth(activity))
                .build();
    }

    public static StringBuffer appendIfNotEmpty(StringBuffer sb, String value) {
        // Null and "" are skipped; the same buffer is returned so calls can be chained.
        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
        }
        return sb;
    }

    public static String getCurrentProcessName() {
        // requireInstance throws before this check when init3 has not run; this only covers an
        // instance created with a null application.
        if (requireInstance().application == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) requireInstance().application.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running process list for this pid and returns its name, or null if no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                return processName;
            }
        }
        return processName;
    }

    public static int getFileTypeIcon(String filename) {
        int resId;
        // Despite the parameter name, this expects a bare extension such as "docx", compared
        // without regard to case.
        if ("DOC".equalsIgnoreCase(filename)
                || "DOCX".equalsIgnoreCase(filename)) {
            resId = org.ixnozo.blackboard.android.R.drawable.icon_48px_word;
        } else if ("XLS".equalsIgnoreCase(filename)
                || "XLSX".equalsIgnoreCase(filename)) {
            resId = org.ixnozo.blackboard.android.R.drawable.icon_60px_excel;
        } else if ("PPT".equalsIgnoreCase(filename)
                || "PPTX".equalsIgnoreCase(filename)) {
            resId = org.ixnozo.blackboard.android.R.drawable.icon_60px_ppt;
        } else if ("PDF".equalsIgnoreCase(filename)) {
            resId = org.ixnozo.blackboard.android.R.drawable.icon_60px_pdf;
        } else if (isAudioExtension(filename)) {
            resId = org.ixnozo.blackboard.android.R.drawable.icon_60px_music;
        } else {
            // Extensions that match no group are logged and get the generic file icon.
            LogUtils.logError("no match type for extFromFileName:" + filename);
            resId = org.ixnozo.blackboard.android.R.drawable.ic_message_file_type_other;
        }
        return resId;
    }

    /**
     * 是否是音频格式
     */
    public static boolean isAudioExtension(String name) {
        // Case-insensitive check against a fixed list of six extensions; null gives false.
        return "MP3".equalsIgnoreCase(name)
                || "WAV".equalsIgnoreCase(name)
                || "AMR".equalsIgnoreCase(name)
                || "M4A".equalsIgnoreCase(name)
                || "OGG".equalsIgnoreCase(name)
                || "WMV".equalsIgnoreCase(name);
    }

    public static String getFileTypeCategory(String filename) {
        // Same extensions as the document icons in getFileTypeIcon; everything else, audio
        // included, reports "OTHER".
        if ("DOC".equalsIgnoreCase(filename)
                || "DOCX".equalsIgnoreCase(filename)
                || "XLS".equalsIgnoreCase(filename)
                || "XLSX".equalsIgnoreCase(filename)
                || "PPT".equalsIgnoreCase(filename)
                || "PPTX".equalsIgnoreCase(filename)
                || "PDF".equalsIgnoreCase(filename)) {
            return "DOCUMENT";
        }
        return "OTHER";
    }

    public static void showClassAddSuccess(Activity activity, Classroom classroom) {
        // 延时跳转到班级详情页
        new Thread(() -> {
            try {
                Thread.sleep(20);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a classroom no page is opened, but the success screen and the
                        // given activity are still finished.
                        if (classroom != null) {
                            // 主页在首位
                            if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                                // MainActivity is started first when absent, so the detail page
                                // that follows opens above it.
                                MainActivity.startWithTabAndJoinState(activity, 1, false);
                            }
                            ClassDetailActivity.start(activity, classroom.getId());
                        }

                        ActivityStack.getInstance().finishActivity(ClassAddSuccessActivity.class);
                        activity.finish();
                    }
                });
            } catch (InterruptedException e) {
                LogUtils.logError(e.getMessage());
                // Restores the interrupt flag after logging; the navigation is skipped in this
                // case.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public static String getRoleName(String role) {
        // Starts from the parent label, so an unknown role reads as parent; the role string is
        // matched against User.Role names ignoring case, so "teacher" gives the teacher label.
        String roleName = requireInstance().application.getResources().getString(org.ixnozo.blackboard.android.R.string.parent);
        for (User.Role item : User.Role.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(item.name(), role)) {
                switch (item) {
                    case TEACHER:
                        roleName = requireInstance().application.getResources().getString(org.ixnozo.blackboard.android.R.string.teacher);
                        break;
                    case PARENT:
                        roleName = requireInstance().application.getResources().getString(org.ixnozo.blackboard.android.R.string.parent);
                        break;
                    case STUDENT:
                        roleName = requireInstance().application.getResources().getString(org.ixnozo.blackboard.android.R.string.student);
                        break;
                    default:
                        break;
                }
            }
        }
        return roleName;
    }

    public static String stripRelationshipSuffix(String name) {
        String str = name;
        // Removes at most one label: the loop stops at the first label the text ends with. Because
        // the text ends with that label, lastIndexOf finds the trailing copy, and a name that is
        // only the label becomes "".
        for (Relationship r : requireInstance().relationships) {
            if (str.endsWith(r.getDesc())) {
                str = str.substring(0, str.lastIndexOf(r.getDesc()));
                break;
            }
        }

        return str;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap without drawing anything.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
        // bitmap instead.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {

            // 取 drawable 的宽高
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // 取 drawable 的颜色格式
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            bitmap = Bitmap.createBitmap(width, height, config);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // 把 drawable 内容画到画布中
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        // Fills areas without a background with white.
        return captureView(view, Color.WHITE);
    }

    public static Bitmap captureView(View view, int backColor) {
        if (view == null) {
            return null;
        }
        // The view must already be laid out, since Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Drawable background = view.getBackground();
        // The background is drawn first when present, with its current bounds; otherwise backColor
        // fills the bitmap before the view draws itself on top.
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(backColor);
        }
        view.draw(canvas);
        return result;
    }

    public static int getColor(int colorId) {
        // Resolves against the application context from Starter rather than an Activity theme.
        return ContextCompat.getColor(Starter.getContext(), colorId);
    }

    public static Throwable unwrapThrowable(Throwable throwable) {

        // A GlobalException is returned untouched, even if it wraps another cause.
        if (throwable instanceof GlobalException) {
            return throwable;
        }

        Throwable unwrapped = throwable;
        // Peels UndeclaredThrowableException and InvocationTargetException layers in any order
        // until something else appears: an undeclared wrapper around an invocation wrapper around
        // an IOException yields the IOException. A wrapper with a null cause ends the loop with
        // null.
        while (true) {
            if (unwrapped instanceof UndeclaredThrowableException) {
                unwrapped = ((UndeclaredThrowableException) unwrapped).getCause();
            } else if (unwrapped instanceof InvocationTargetException) {
                unwrapped = ((InvocationTargetException) unwrapped).getCause();
            } else {
                return unwrapped;
            }
        }
    }

    public static boolean isWindowAttached(Window window) {
        // A decor view has a window token only while attached to the window manager, so a null
        // token means the window is not showing.
        return null != window.getDecorView() && null != window.getDecorView().getWindowToken();
    }


    public static boolean equalsAny(String key, String... comparedValue) {
        // Exact, case-sensitive comparison; with no values given it returns false.
        for (String item : comparedValue) {
            if (item.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same builder as the one-argument overload, but width is taken in dp and converted with
     * dpToPx.
     */
    public static CommonPopupWindow.BasePopupWindow createBottomDialog(Activity activity, int width) {
        return new CommonPopupWindow.BasePopupWindow.Builder(activity)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(org.ixnozo.blackboard.android.R.style.animation_from_bottom)
                .setWidth(dpToPx(width))
                .build();
    }

    public static int dpToPx(float density) {
        return dpToPx(requireInstance().application, density);
    }

    public static int dpToPx(Context context, float density) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (density * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public static File getAppFilesDir() {
        return requireInstance().application.getFilesDir();
    }

    /**
     * 运行在UI线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // Already on the main looper the runnable runs synchronously and finishes before this
        // returns; from other threads it is queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed2(Runnable runnable, long delay) {
        // Always queued, even when called on the main thread; delay is in milliseconds.
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Runs synchronously on the caller's thread and calls the callback once before returning: with
     * the absolute path of a new JPEG, or null when no frame could be read or no file was created.
     * Each successful call writes a new UUID-named file in the video download directory.
     */
    public static void cacheBitmapAsJpeg(String videoLocalPath, ItemCallback<String> thumbnailCallback) {
        // The frame is requested as a square of half the screen width.
        int size = ScreenUtils.getScreenWidth(requireInstance().application) / 2;
        VideoInfoReader.VideoInfo videoInfo = VideoInfoReader.getInstance().getVideoInfo(videoLocalPath, size, size);
        if (videoInfo == null || videoInfo.getBitmap() == null) {
            thumbnailCallback.accept(null);
            return;
        }
        File thumbnailFile = new File(BlackboardFileUtils.getInstance().getVideoDownloadDir(), UUID.randomUUID().toString() + ".jpg");
        Bitmap result = videoInfo.getBitmap();
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(thumbnailFile);
            if (result != null) {
                result.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException is only logged; the exists check below then decides between
            // path and null.
            Logger2.logStackTrace(e);
        } finally {
            flushQuietly(stream);
            closeQuietly(stream);
        }
        if (thumbnailFile.exists()) {
            thumbnailCallback.accept(thumbnailFile.getAbsolutePath());
        } else {
            thumbnailCallback.accept(null);
        }

    }

    public static String appendColon(String source) {
        return new StringBuilder(source).append(": ").toString();
    }

    /**
     * Drops a trailing relationship label ("爸爸", "妈妈", ...) from a parent's display name, leaving
     * the child's name; a name without one comes back unchanged.
     */
    public static String filterRelation(String name) {
        for (com.ixravel.logic.model.Relationship relation : com.ixravel.logic.model.Relationship.values()) {
            // The length check keeps a name that is only a label unchanged instead of reducing it
            // to ""; the first enum value whose label matches wins.
            if (name.length() > relation.getDesc().length() && name.endsWith(relation.getDesc())) {
                return name.substring(0, name.length() - relation.getDesc().length());
            }
        }
        return name;
    }


    /**
     * Merges source into target in place, then removes keyed entries. Each source item is tested
     * with filter(sourceItem, existing); the first match goes to updateAction(existing,
     * sourceItem) and is replaced, while unmatched items go to insertedAction and are appended
     * after all existing entries, in source order. Returns true whenever source or shouldDelete is
     * non-empty, whether or not anything changed. Needs init3 to have run.
     */
    public static <T> boolean mergeList(List<T> source, List<String> shouldDelete,
                                        List<T> target, ThrowingBiPredicate<T, T> filter,
                                        Transformer<T, String> pick, BiAction<T, T> updateAction,
                                        ItemCallback<T> insertedAction) {
        boolean changed = false;
        if (source != null && !source.isEmpty()) {
            synchronized (requireInstance().lock) {
                // Working on a copy means source items are matched only against target's entries,
                // never against each other, so two new items with the same key are both appended.
                List<T> result = new ArrayList<>(target);
                List<T> insertedList = new ArrayList<>();
                for (int i = 0; i < source.size(); i++) {
                    boolean shouldAdd = true;
                    for (int j = 0; j < result.size(); j++) {
                        try {
                            if (filter.test(source.get(i), result.get(j))) {
                                shouldAdd = false;
                                //更新消息
                                if (updateAction != null)
                                    updateAction.accept(result.get(j), source.get(i));
                                result.set(j, source.get(i));
                                break;
                            }
                        } catch (Exception ex) {
                            Logger.t("handleUpdate").e(ex, "handleUpdate...");
                        }
                    }
                    if (shouldAdd) {
                        T curItem = source.get(i);
                        insertedList.add(curItem);
                        if (insertedAction != null) {
                            insertedAction.accept(curItem);
                        }
                    }
                }
                result.addAll(insertedList);
                // target is rewritten in place rather than replaced, so callers keep the same list
                // reference.
                target.clear();
                target.addAll(result);
                changed = true;
            }
        }
        // Outer and inner blocks use the same monitor; Java monitors are reentrant, so the nested
        // entry does not block.
        synchronized (requireInstance().lock) {
            //删除需要去除的数据
            if (shouldDelete != null && !shouldDelete.isEmpty()) {
                synchronized (requireInstance().lock) {
                    // CopyOnWriteArrayList iterates over a snapshot and allows remove during the
                    // loop; other lists are trimmed through Iterator.remove, which avoids
                    // ConcurrentModificationException. pick is only needed when shouldDelete has
                    // entries.
                    if (target instanceof CopyOnWriteArrayList) {
                        for (T item : target) {
                            if (shouldDelete.contains(pick.transform(item))) {
                                target.remove(item);
                            }
                        }
                    } else {
                        Iterator<T> ts = target.iterator();
                        while (ts.hasNext()) {
                            if (shouldDelete.contains(pick.transform(ts.next()))) {
                                ts.remove();
                            }
                        }
                    }
                    changed = true;
                }
            }
            return changed;
        }
    }

    /**
     * Keys come from pick, and the count of removed items is returned. For ordinary lists the
     * first item with each key stays and later ones go: keys [a, b, a, a] remove two items. For a
     * CopyOnWriteArrayList the snapshot iteration allows remove(item), which removes the first
     * element equal to item.
     */
    public static <T> int removeDuplicates(List<T> source, Transformer<? super T, String> pick) {
        //为每个相同的id设置一个标志，如果不同的的id，就取值
        //同一个id就移除
        int duplicateCount = 0;

        Set<String> tempSet = new HashSet<>();
        if (source instanceof CopyOnWriteArrayList) {
            for (T item : source) {
                String key = pick.transform(item);
                if (!tempSet.contains(key)) {
                    tempSet.add(key);
                } else {
                    source.remove(item);
                    duplicateCount++;
                }
            }
        } else {
            Iterator<T> iterator = source.iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (!tempSet.contains(pick.transform(t))) {
                    tempSet.add(pick.transform(t));
                } else {
                    iterator.remove();
                    duplicateCount++;
                }
            }
        }
        return duplicateCount;
    }

    public static <T> void forEachItem(List<T> source, ItemCallback<T> insertedAction) {
        // source must not be null; the empty check only returns early.
        if (source.isEmpty()) return;
        for (T item : source) {
            insertedAction.accept(item);
        }
    }

    public static <T> int findIndex(List<T> source, ThrowingPredicate<T> predicate) {
        // Returns the first index whose predicate holds, or -1; a predicate exception is logged
        // and that index treated as no match.
        if (source.isEmpty()) return -1;
        for (int i = 0; i < source.size(); i++) {
            try {
                if (predicate.test(source.get(i))) return i;
            } catch (Exception ex) {
                Logger2.logStackTrace(ex);
            }
        }
        return -1;
    }

    public static <T> int replaceMatching(List<T> source, T t, Transformer<T, String> pick) {
        // Replaces the first element whose key equals t's key and returns its index, or -1 when
        // none matches. A key exception, including a null key for t, is caught and logged for each
        // element, so such a t never matches.
        if (source.isEmpty()) return -1;
        for (int i = 0; i < source.size(); i++) {
            try {
                if (pick.transform(t).equals(pick.transform(source.get(i)))) {
                    source.set(i, t);
                    return i;
                }
            } catch (Exception ex) {
                Logger2.logStackTrace(ex);
            }
        }
        return -1;
    }

    public static <T> void forEachIndexed(List<T> source, BiAction<T, Integer> action) {
        // Passes each item with its position, reading elements by index.
        if (source.isEmpty()) return;
        for (int i = 0; i < source.size(); i++) {
            action.accept(source.get(i), i);
        }
    }

    /**
     * 从source 把所有可转换的数据转换后加入结果集, 同时记录匹配项在结果集中的角标
     */
    public static <T, W, R> void collectMatchedItems(List<T> source,
                                                    T t,
                                                    Transformer<T, String> pick,
                                                    Transformer<T, W> discard,
                                                    Combiner<T, W, R> valueCombiner,
                                                    BiAction<Integer, List<R>> action) {
        // Items whose discard value is null are skipped, and matchedIndex counts only kept items,
        // so it indexes the result list. For source [x, y, z] with discard(y) null and z matching
        // t, the result has two entries and matchedIndex is 1. With no match matchedIndex stays 0,
        // and with several matches the last one wins.
        List<R> result = new ArrayList<>();
        int index = 0;
        int matchedIndex = 0;
        for (int i = 0; i < source.size(); i++) {
            T sourceItem = source.get(i);
            W discardItem = discard.transform(sourceItem);
            if (discardItem == null) {
                continue;
            }
            if (pick.transform(sourceItem).equals(pick.transform(t))) {
                matchedIndex = index;
            }
            index++;
            result.add(valueCombiner.combine(sourceItem, discardItem));
        }
        if (action != null) {
            action.accept(matchedIndex, result);
        }
    }

    public static <T> T findByKey(List<T> source, String key, Transformer<T, String> pick) {
        // Returns the first item whose key equals key, or null; a null or empty source also gives
        // null.
        if (source == null || source.isEmpty()) return null;
        for (T item : source) {
            if (key.equals(pick.transform(item))) {
                return item;
            }
        }
        return null;
    }

    public static <T, R> List<R> mapList(List<T> source, Transformer<T, R> from) {
        // Null in, null out; every other input yields a new mutable list.
        if (source == null) return null;
        if (source.isEmpty()) return new ArrayList<>();
        List<R> target = new ArrayList<>();
        for (T item : source) {
            target.add(from.transform(item));
        }
        return target;
    }

    public static Audio toAudio(RecordFile recordFile) {
        if (recordFile == null || recordFile.getFile() == null)
            return null;
        Audio audio = new Audio();
        File file = recordFile.getFile();
        // The id is the file's absolute path, which lets toRecordFile rebuild the File from it.
        audio.setId(file.getAbsolutePath());
        // Milliseconds round to whole seconds, so 2500 ms gives 3; size truncates to whole KB, so
        // 1500 bytes gives 1.
        audio.setDuration(Math.round((recordFile.getMillis()) / 1000f));
        audio.setFileExtension(FileUtil.getExtension(file.getAbsolutePath()).toUpperCase());
        audio.setSize((int) (file.length() / 1024l));
        return audio;
    }

    public static RecordFile toRecordFile(Audio audio) {
        if (audio == null || TextUtils.isEmpty(audio.getId())) {
            return null;
        }
        // Seconds go back to milliseconds, so precision lost in toAudio stays lost; casting to
        // long before multiplying keeps long recordings from overflowing int.
        return new RecordFile(new File(audio.getId()), (long) audio.getDuration() * 1000);
    }

    public static List<Image> toImages(List<File> files) {
        return mapList(files, ContentUtils::toImage);
    }

    public static List<Image> toImages2(List<AlbumImage> albumImages) {
        return mapList(albumImages, ContentUtils::toImage);
    }

    public static <T> List<T> filterList(List<T> originalList, ThrowingPredicate<T> predicate) {
        // Null or empty input returns Collections.emptyList(), which cannot be modified; otherwise
        // a new ArrayList. A predicate exception is printed and that item left out.
        if (originalList == null || originalList.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> trueList = new ArrayList<>();
        for (T item : originalList) {
            try {
                if (predicate.test(item)) {
                    trueList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return trueList;
    }

    public static <T, R> List<R> filterAndMap(List<T> originalList, ThrowingPredicate<T> predicate, Transformer<T, R> trans) {
        // Same contract as filterList, except that an exception from either the predicate or the
        // transform drops the item.
        if (originalList.isEmpty()) {
            return Collections.emptyList();
        }
        List<R> trueList = new ArrayList<>();
        for (T item : originalList) {
            try {
                if (predicate.test(item)) {
                    trueList.add(trans.transform(item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return trueList;
    }

    public static <T> List<T> subListByCount(List<T> source, int start, int count) {
        if (source.size() < start) {
            throw new IllegalArgumentException("[sources size smaller than count]");
        }
        // Copies up to count items from start: size 5, start 3, count 10 gives the items at 3 and
        // 4. start equal to size gives an empty list; start beyond size throws
        // IllegalArgumentException.
        int realCount = Math.min(source.size() - start, count);
        List<T> result = new ArrayList<>(realCount);
        for (int i = start; i < realCount + start; i++) {
            result.add(source.get(i));
        }
        return result;
    }

    public static <T> List<T> subListFrom(List<T> source, int start) {
        if (source.size() < start) {
            throw new IllegalArgumentException("[sources size:%d smaller than starter:%d]");
        }
        // Copies from start to the end; start equal to size gives an empty list.
        int realCount = source.size() - start;
        List<T> result = new ArrayList<>(realCount);
        for (int i = start; i < source.size(); i++) {
            result.add(source.get(i));
        }
        return result;
    }

    public static Image toImage(AlbumImage albumImage) {
        // The album image's original flag decides whether the Image is marked compressed.
        return toImage(new File(albumImage.getPath()), albumImage.isOriginal());
    }

    public static Video toVideo(LocalMedia media) {
        Video video = new Video();
        video.setPlayUrl(media.getPath());
        video.setType(media.getPictureType());
        video.setCoverUrl(media.getThumbnail());
        video.setWidth(media.getWidth());
        video.setHeight(media.getHeight());
        video.setSize(media.getSize());
        // Duration is narrowed to int with a plain cast.
        video.setPlayTime((int) media.getDuration());
        return video;
    }

    public static Image toImage(File file) {
        return toImage(file, false);
    }

    public static Image toImage(File file, boolean original) {
        // A missing file yields an Image built from empty strings and size 0 rather than null.
        if (!file.exists()) {
            return new Image("", "", "", 0L);
        }
        Image image = new Image();
        image.setOriginal(file.getAbsolutePath());
        // Size is in whole kilobytes, and compressed is the inverse of original.
        image.setSize(file.length() / 1024);
        image.setCompressed(!original);
        return image;
    }

    public static Video toVideo(VideoChooseResult chooseResult) {
        Video video = new Video();
        video.setPlayUrl(chooseResult.getPath());
        // Sizes are in whole kilobytes.
        video.setSize(new File(chooseResult.getPath()).length() / 1024);
        video.setDesc(chooseResult.getContent());
        video.setPlayTime(chooseResult.getDuration());
        if (StringUtils.isNotEmpty(chooseResult.getCover())) {
            video.setCoverUrl(chooseResult.getCover());
            File cover = new File(chooseResult.getCover());
            // A cover path missing on disk keeps its URL but gets size 0.
            video.setCoverSize(cover.exists() ? cover.length() / 1024 : 0);
        }
        int[] wah = VideoController.get().getWithAndHeight(chooseResult.getPath());
        // Width and height are set only when VideoController returns dimensions for the path.
        if (wah != null) {
            video.setWidth(wah[0]);
            video.setHeight(wah[1]);
        }
        return video;
    }

    public static FileDescriber toFileDescriber(MessageAttachment attachment) {
        FileDescriber fileDescriber = new FileDescriber();
        // The attachment id becomes the descriptor's URL, and the long size is narrowed to int.
        fileDescriber.setSize((int) attachment.getSize());
        fileDescriber.setName(attachment.getName());
        fileDescriber.setUrl(attachment.getId());
        return fileDescriber;
    }

    public static MessageAttachment toMessageAttachment(FileDescriber fileDescriber) {
        if (fileDescriber == null) {
            return null;
        }
        MessageAttachment attachment = new MessageAttachment();
        attachment.setId(fileDescriber.getUrl());
        attachment.setUpdateTime(fileDescriber.getUpdateTime());
        attachment.setName(fileDescriber.getName());
        String mimeType = FileTypes.getMimeType(fileDescriber.getFileExtension());
        attachment.setMimeType(mimeType);
        // Size and the decoded download URL, taken from the descriptor id, are added only when
        // size is non-zero; single-argument URLDecoder.decode uses the platform default charset.
        if (fileDescriber.getSize() != 0) {
            attachment.addAttr("size", fileDescriber.getSize() + "");
            attachment.addAttr("KEY_DOWNLOADURL", URLDecoder.decode(fileDescriber.getId()));
        }
        return attachment;
    }

    public static MessageAttachment toMessageAttachmentFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        MessageAttachment attachment = new MessageAttachment();
        attachment.setId(file.getAbsolutePath());
        attachment.setName(file.getName());
        // Size is in whole kilobytes with a floor of 1, so a 300-byte file reports 1.
        attachment.addSizeAttr(Math.max((int) (file.length() / 1024l), 1));
        // The extension is the text after the last dot of the whole path; without a dot the MIME
        // type is null.
        int index = filePath.lastIndexOf(".");
        String ext = null;
        if (index != -1)
            ext = filePath.substring(index + 1);
        attachment.setMimeType(ext != null ? FileTypes.getMimeType(ext) : null);
        return attachment;
    }

    public static MessageAttachment toMessageAttachment(VisitTable visitTable) {
        if (visitTable == null) {
            return null;
        }
        MessageAttachment attachment = new MessageAttachment();
        attachment.setId(visitTable.getUrl());
        attachment.setName(visitTable.getTitle());
        // Same size floor and extension rule as toMessageAttachmentFromPath, applied to the
        // table's URL and reported size.
        attachment.addSizeAttr(Math.max((int) (visitTable.getSize() / 1024l), 1));
        int index = visitTable.getUrl().lastIndexOf(".");
        String ext = null;
        if (index != -1)
            ext = visitTable.getUrl().substring(index + 1);
        attachment.setMimeType(ext != null ? FileTypes.getMimeType(ext) : null);
        return attachment;
    }

    public static MediaFileRequest toMediaFileRequest(MessageAttachment attachment) {
        MediaFileRequest colRequest = new MediaFileRequest();
        colRequest.setName(attachment.getName());
        colRequest.setSize(attachment.getSize());
        // Extension and media type come from the attachment's name, while its id becomes the URL;
        // storage is always PRIVATE and folder false.
        String ext = FileUtil.getExtension(attachment.getName());
        colRequest.setMediaType(FileTypes.getMediaType(ext));
        colRequest.setFileExtension(ext);
        colRequest.setFolder(false);
        colRequest.setStorageType(FileDescriber.StorageType.PRIVATE);
        colRequest.setUrl(attachment.getId());
        return colRequest;
    }

    public static MediaFileRequest toMediaFileRequest(String fileUrl, int size) {
        // The http check runs only when assertions are enabled in the runtime; name and extension
        // are taken from the URL.
        assert fileUrl.startsWith(("http"));
        MediaFileRequest colRequest = new MediaFileRequest();
        colRequest.setName(FileUtil.getFileName(fileUrl));
        colRequest.setSize(size);
        String ext = FileUtil.getExtension(fileUrl);
        colRequest.setMediaType(FileTypes.getMediaType(ext));
        colRequest.setFileExtension(ext);
        colRequest.setFolder(false);
        colRequest.setStorageType(FileDescriber.StorageType.PRIVATE);
        colRequest.setUrl(fileUrl);
        return colRequest;
    }

    public static MediaFileRequest toMediaFileRequest(FileActionConfig config, String url) {
        MediaFileRequest request = new MediaFileRequest();
        request.setName(FileUtil.getFileName(url));
        request.setClassroomId(config.getClassroomId());
        request.setParentDirectory(config.getEntryFoldId());
        String ext = FileUtil.getExtension(url);
        request.setFileExtension(ext);
        request.setUrl(url);
        // For .mp4 paths cacheBitmapAsJpeg runs synchronously and calls setCoverUrl before this
        // method continues, with null when no frame could be read.
        if (url.endsWith(".mp4")) {
            // 生成视频封面
            cacheBitmapAsJpeg(url, request::setCoverUrl);
        }
        request.setFolder(false);
        request.setStorageType(config.getStorageType());
        request.setMediaType(FileTypes.getMediaType(ext));
        // Size is read from a local file at url, with a floor of 1 KB.
        request.setSize(Math.max((int) (new File(url).length() / 1024l), 1));

        return request;
    }

    public static File getAttachmentCacheFile(MessageAttachment attachment) {
        // Hashing id plus updateTime means a newer update time maps to a different cache file; the
        // lowercased extension from the attachment name is appended.
        String fileName = ContentUtils.md5(attachment.getId() + attachment.getUpdateTime()) + "." + FileUtil.getExtension(attachment.getName()).toLowerCase();
        return new File(AndroidUtilities.getCacheDir(), fileName);
    }

    /**
     * Gets file name from url.
     *
     * @param url Url.
     * @return File name.
     */
    public static String getFileNameFromUrl(String url) {
        Uri uri = Uri.parse(url);

        String path = uri.getPath();

        if (path != null) {
            try {
                // Only a path containing a dot yields a real name. With a slash the text from the
                // last slash on is returned, slash included, so "/a/b.png" gives "/b.png"; without
                // a slash the current Date.toString() plus the extension is used.
                if (path.contains(".")) {
                    String ext = path.substring(path.lastIndexOf(".") + 1);

                    if (path.contains("/")) {
                        return path.substring(path.lastIndexOf("/"));
                    } else {
                        Date date = new Date(System.currentTimeMillis());

                        return date.toString() + "." + ext;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null path, a path without a dot, or an exception falls back to Date.toString() alone.
        Date date = new Date(System.currentTimeMillis());

        return date.toString();
    }

    public static String md5(String key) {
        StringBuilder cacheKey = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(key.getBytes());
            byte[] digest = messageDigest.digest();
            // Each byte becomes two lowercase hex digits, with bytes below 0x10 padded by a
            // leading zero, so the result has 32 characters whenever MD5 is available; otherwise
            // "" is returned. getBytes uses the platform default charset.
            for (int i = 0; i < digest.length; i++) {
                if ((digest[i] & 0xFF) < 0x10) {
                    cacheKey.append("0" + Integer.toHexString(digest[i] & 0xFF));
                } else {
                    cacheKey.append(Integer.toHexString(digest[i] & 0xFF));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Logger2.logStackTrace(e);
        }
        return cacheKey.toString();
    }

    public static File getVideoCacheFile(String videoUrl) {
        // No extension is added; the name is "V_" followed by the URL's MD5.
        String fileName = "V_" + ContentUtils.md5(videoUrl);
        return new File(AndroidUtilities.getCacheDir(), fileName);
    }

    /**
     * The name is split at the first dot, so "a.tar.gz" becomes prefix "a" and suffix "tar.gz". A
     * name without a dot is used whole as the prefix, with an empty suffix.
     */
    public static File getDownloadFile(MessageAttachment attachment) {
        // getName strips any directory part the attachment name carries.
        String name = new File(attachment.getName()).getName();
        int dot = name.indexOf(".");
        String prefix = dot < 0 ? name : name.substring(0, dot);
        String suffix = dot < 0 ? "" : name.substring(dot + 1);
        return ContentUtils.getUniqueFile(BlackboardFileUtils.getInstance().getAttachmentDir(), prefix, suffix, null);
    }

    /**
     * Tries prefix.suffix first, then prefix(1).suffix, prefix(2).suffix and so on, recursing
     * until a name does not exist: with a.pdf and a(1).pdf present it returns a(2).pdf. Only
     * existence is checked; the file is not created here.
     */
    private static File getUniqueFile(File baseDir, String prefix, String suffix, Integer duplicateIndex) {
        File result;
        if (duplicateIndex == null) {
            result = new File(baseDir, prefix + "." + suffix);
        } else {
            result = new File(baseDir, prefix + "(" + duplicateIndex + ")" + "." + suffix);
        }
        if (result.exists()) {
            return getUniqueFile(baseDir, prefix, suffix, duplicateIndex != null ? ++duplicateIndex : 1);
        }
        return result;
    }

    public static File getImageCacheFile(String url, boolean original) {
        // The name is the URL's MD5 with "jpg", or with the URL's own lowercased extension when
        // original is true.
        String suffix = "jpg";
        if (original) {
            suffix = FileUtil.getExtension(url).toLowerCase();
        }
        String cacheKey = ContentUtils.md5(url) + "." + suffix;
        return new File(BlackboardFileUtils.getInstance().getDownloadImageDir(), cacheKey);
    }

    /**
     * Same naming as getImageCacheFile, but placed in the image cache directory instead of the
     * download image directory.
     */
    public static File getThumbCacheFile(String url, boolean original) {
        String suffix = "jpg";
        if (original) {
            suffix = FileUtil.getExtension(url).toLowerCase();
        }
        String cacheKey = ContentUtils.md5(url) + "." + suffix;
        return new File(BlackboardFileUtils.getInstance().getImageCacheDir(), cacheKey);
    }

    public static void setLeftIcon(TextView textView, int resId) {
        // 0 clears all four compound drawables; any other id is loaded through SkinResources so it
        // follows the active skin.
        if (resId == 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(SkinResources.getInstance().getDrawable(resId), null, null, null);
        }
    }

    public static void setBottomWindowLayout(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the window to the bottom with no offset, at the application's full screen width;
        // the attributes apply as soon as they are set.
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM;
        params.width = ContentUtils.getScreenWidthOfApp();
        window.setAttributes(params);
    }

    public static int getScreenWidthOfApp() {
        return ContentUtils.getScreenWidth(requireInstance().application);
    }

    public static boolean hasUnreadMessage(Message message) {
        // For topic, punch-card, activity and homework messages any unread count counts, even on
        // the user's own messages; for other categories the message must also come from someone
        // else.
        boolean isOtherMessage = message.getUnreadCount() > 0 &&
                !StringUtils.equals(message.getSenderId(), Myself.get().getUserId());
        if (message.getCategory() == Message.Category.TOPIC_MESSAGE
                || message.isPunchCard()
                || message.getCategory() == Message.Category.ACTIVITY
                || message.getCategory() == Message.Category.HOMEWORK_MESSAGE)
            return message.getUnreadCount() > 0;
        return isOtherMessage;
    }

    public static boolean isSentByOthers(Message message) {
        return !StringUtils.equals(message.getSenderId(), Myself.get().getUserId());
    }

    public static void loadPartyLogo(Context context, String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().loadWithPlaceholder(context, imageUrl, org.ixnozo.blackboard.android.R.drawable.img_party_logo, imageView);
    }

    public static <T> T requireNonNull(T t, String error) {
        // The message is built from the given name, so "user" gives "user must not be null".
        if (t == null) throw new NullPointerException(error + " must not be null");
        return t;
    }

    public static Observable<Bitmap> extractVideoCover(String videoPath) {
        // An empty path returns an empty Observable. Otherwise, on subscription, the cover is read
        // as a square of half the app screen width: a null info is reported to the subscriber as a
        // GlobalException, a null bitmap emits nothing, and a bitmap is emitted once.
        if (StringUtils.isNotEmpty(videoPath)) {
            return Observable.<Bitmap>create(emitter -> {
                int size = getScreenWidthOfApp() / 2;
                VideoInfoReader.VideoInfo videoInfo = VideoInfoReader.getInstance().getVideoInfo(videoPath, size, size);
                if (videoInfo == null) {
                    throw new GlobalException("Error parsing video cover");
                }
                if (videoInfo.getBitmap() == null) {
                    return;
                }
                emitter.onNext(videoInfo.getBitmap());
            }).compose(RxSchedulers.backgroundToMain());
        }
        return Observable.empty();
    }

    /**
     * On a write failure the exception is logged and passed to the observer's onError.
     */
    public static Observable<File> saveBitmapAsync(Bitmap bitmap, File targetFile) {
        return new Observable<File>() {
            @Override
            protected void subscribeActual(Observer<? super File> emitter) {

                FileOutputStream stream = null;
                try {
                    // Writes JPEG at quality 100 into targetFile on subscription, then emits the
                    // file and completes; the stream is closed in every case.
                    stream = new FileOutputStream(targetFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    emitter.onNext(targetFile);
                    emitter.onComplete();
                } catch (Exception ex) {
                    Logger2.logStackTrace(ex);
                    emitter.onError(ex);
                } finally {
                    closeQuietly(stream);
                }
            }
        }.compose(RxSchedulers.backgroundToMain());
    }

    public static String abbreviate(String key) {
        // Keeps the first 8 characters and adds "...": "abcdefghij" gives "abcdefgh..."; 8
        // characters or fewer stay whole.
        if (key.length() > 8) {
            return key.substring(0, 8) + "...";
        }
        return key;
    }


    /**
     * Any previous log.zip is deleted at call time, not on subscription. The zip is built on
     * subscription: the log directory, the extra log directory and the database file always go in,
     * and with write permission two fixed external log paths and the files from fillLogFiles are
     * added too. An IOException is only logged and the zip path is emitted either way, so the file
     * may be absent.
     */
    public static Observable<String> zipLogFiles() {
        String logZipPath = AppInfoUtils.getInstance().getLogDir() + "/../" + "log.zip";
        File logZipFile = new File(logZipPath);
        if (logZipFile.exists()) {
            boolean deleted = logZipFile.delete();
            if (deleted) {
                Logger2.logInfo(logZipFile.getPath() + " successfully deleted !");
            } else Logger2.logInfo(logZipFile.getPath() + " deleted failed !");

        }

        return Observable.<String>create(emitter -> {
            // 需要打包的文件列表
            try {
                int len1 = AppInfoUtils.getInstance().getLogDir().listFiles().length;
                File[] srcFiles1 = AppInfoUtils.getInstance().getLogDir().listFiles();

                int len2 = AppInfoUtils.getInstance().getExtraLogDir().listFiles().length;
                File[] srcFiles2 = AppInfoUtils.getInstance().getExtraLogDir().listFiles();

                boolean hasWritePermission = PermissionsUtil.hasPermissions(Starter.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

                // Slots are len1 + len2 log files, one for the database and, with write
                // permission, two fixed paths plus one per file counted by countExistingLogFiles:
                // 3 + 2 log files and 2 counted files give 3 + 2 + 5 = 10 slots.
                int logFileCount = countExistingLogFiles() + 3;
                int   EXT_FILE_COUNT = hasWritePermission ? logFileCount : 1;

                File[] srcFiles = new File[len1 + len2 + EXT_FILE_COUNT];
                System.arraycopy(srcFiles1, 0, srcFiles, 0, len1);
                System.arraycopy(srcFiles2, 0, srcFiles, len1, len2);
                srcFiles[len1 + len2] = BlackboardFileUtils.getInstance().getDatabaseFile(requireInstance().application);

                if (hasWritePermission) {
                    srcFiles[len1 + len2 + 1] = new File(ScreenUtils.getSdCardPath() + File.separator + "OSSLog" + File.separator + "logs.csv");
                    srcFiles[len1 + len2 + 2] = new File(BlackboardFileUtils.getInstance().getAgoraLogDir().getAbsolutePath() + File.separator + "agorasdk.log");

                    // fillLogFiles pre-increments before writing, so passing the last filled index
                    // puts the first extra file right after it.
                    fillLogFiles(len1 + len2 + 2, srcFiles);
                }

                FileCopyUtils.zipFiles(srcFiles, logZipPath);

            } catch (IOException ex) {
                Logger2.logStackTrace(ex);
            }
            emitter.onNext(logZipPath);
            emitter.onComplete();
        }).compose(RxSchedulers.backgroundToMain());
    }

    /**
     * Counts the getters that return a non-null File; whether those files exist on disk is not
     * checked.
     */
    private static int countExistingLogFiles() {
        int count = 0;
        if (BlackboardFileUtils.getInstance().getStudioLogFile() != null) count++;
        if (BlackboardFileUtils.getInstance().getCrashLogFile() != null) count++;
        if (BlackboardFileUtils.getInstance().getAiEngineLogFile() != null) count++;
        if (BlackboardFileUtils.getInstance().getAiEngineProvisionFile() != null) count++;
        return count;
    }

    /**
     * Writes the non-null files, in a fixed order, into the slots after currentIndex without
     * leaving gaps for nulls, and stops writing once the array is full.
     */
    private static void fillLogFiles(
            int currentIndex,
            File[] srcFiles) {
        File studioLogFile = BlackboardFileUtils.getInstance().getStudioLogFile();
        File crashLogFile = BlackboardFileUtils.getInstance().getCrashLogFile();
        File aiEngineFile = BlackboardFileUtils.getInstance().getAiEngineLogFile();
        File aiEngineProvisionFile = BlackboardFileUtils.getInstance().getAiEngineProvisionFile();
        if (studioLogFile != null) {
            if (++currentIndex < srcFiles.length) srcFiles[currentIndex] = studioLogFile;
        }
        if (crashLogFile != null) {
            if (++currentIndex < srcFiles.length) srcFiles[currentIndex] = crashLogFile;
        }
        if (aiEngineFile != null) {
            if (++currentIndex < srcFiles.length) srcFiles[currentIndex] = aiEngineFile;
        }
        if (aiEngineProvisionFile != null) {
            if (++currentIndex < srcFiles.length) srcFiles[currentIndex] = aiEngineProvisionFile;
        }
    }

    public static void openMarketOrWeb(Activity activity) {
        // The store page is opened from the application context, hence FLAG_ACTIVITY_NEW_TASK; any
        // failure falls back to a web page opened from the activity, and if that fails too a toast
        // is shown.
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Starter.getContext().startActivity(intent);
        } catch (Exception e) {
            try {
                Logger2.logStackTrace(e);
                Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=org.ixnozo.blackboard.android&g_f=991653");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception subE) {
                Logger2.logStackTrace(subE);
                ToastUtils.show(org.ixnozo.blackboard.android.R.string.start_web_error_alert);
            }
        }
    }

    public static void checkUpgrade(Activity activity) {
        // Requests an upgrade check, then reads the version and availability from MiscFacade; with
        // both a version and an available upgrade the in-app updater asks for storage permission,
        // otherwise the store or web page opens.
        MiscFacade.getInstance().checkUpgrade(true, false);
        UpgradedAppVersion upgradedVersion = MiscFacade.getInstance().getUpgradedAppVersion();
        boolean hasNewVersion = MiscFacade.getInstance().isUpgradeAvailable();
        if (upgradedVersion != null && hasNewVersion) {
            new ApkUpdater(activity, upgradedVersion).requestStoragePermission();
        } else
            openMarketOrWeb(activity);
    }

    /**
     * 检查消息中本地媒体文件的缓存是否存在
     */
    public static boolean checkMediaCached(MessageContentable messageContentable) {
        // Checks video, then audio, then the first attachment, then the first image, stopping at
        // the first miss with a matching toast.
        if (messageContentable.getVideo() != null
                && StringUtils.isNotEmpty(messageContentable.getVideo().getPlayUrl())
                && !isCacheAvailable(messageContentable.getVideo().getPlayUrl())) {
            ToastUtils.show(org.ixnozo.blackboard.android.R.string.video_cache_not_exist);
            return false;
        }
        if (messageContentable.getAudio() != null
                && StringUtils.isNotEmpty(messageContentable.getAudio().getId())
                && !isCacheAvailable(messageContentable.getAudio().getId())) {
            ToastUtils.show(org.ixnozo.blackboard.android.R.string.audio_cache_not_exist);
            return false;
        }
        if (messageContentable.getAttachments() != null
                && !messageContentable.getAttachments().isEmpty()
                && !isCacheAvailable(messageContentable.getAttachments().get(0).getId())) {
            ToastUtils.show(org.ixnozo.blackboard.android.R.string.attachment_cache_not_exist);
            return false;
        }
        if (messageContentable.getImages() != null
                && !messageContentable.getImages().isEmpty()
                && !isCacheAvailable(messageContentable.getImages().get(0).getOriginal())) {
            ToastUtils.show(org.ixnozo.blackboard.android.R.string.image_cache_not_exist);
            return false;
        }
        return true;
    }

    /**
     * Only paths starting with "/" are checked on disk; other non-empty values such as remote URLs
     * count as available, while an empty value counts as missing.
     */
    private static boolean isCacheAvailable(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("/")) {
            return new File(path).exists();
        }
        return true;
    }

    public static void callPhone(Context context, String number) {
        // The charge reminder is shown once: the flag is cleared as soon as the dialog is shown,
        // whichever button is pressed later, so following calls dial directly.
        if (AppPreferences.getInstance(context).isShowCallChargeReminder()) {
            new CommonDialog.CommonDialogBuilder(context)
                    .setMessage(context.getResources().getString(org.ixnozo.blackboard.android.R.string.call_tip) + "\n" + number)
                    .addButton(org.ixnozo.blackboard.android.R.string.common_cancel, CommonDialog::dismissDialog, null)
                    .addButton(org.ixnozo.blackboard.android.R.string.go_to_call, dialog -> {
                        dialPhone(context, number);
                    }, null).show(((BaseActivity) context).getSupportFragmentManager(), "callDialog");
            AppPreferences.getInstance(context).setShowCallChargeReminder(false);
        } else {
            dialPhone(context, number);
        }
    }

    private static void dialPhone(Context context, String number) {
        Intent intent = FileShareUtils2.getDialIntent(number);
        // resolveActivity guards against devices without a dialer, which get a toast instead;
        // starting without FLAG_ACTIVITY_NEW_TASK needs an Activity context.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtils.show(org.ixnozo.blackboard.android.R.string.not_find_call_app);
        }
    }

    /**
     * 判断 url 是否是教学助手的链接
     */
    public static boolean isTeacherAssistantLink(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // Substring test, so the marker may appear anywhere in the URL.
        return url.contains("xp://teacher-assistant");
    }

    /**
     * 判断 url 是否是教学素材的链接
     */
    public static boolean isSubjectMaterialLink(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // Substring test, so the marker may appear anywhere in the URL.
        return url.contains("xp://subject-material");
    }

    public static void openUrl(final Context context, String url, boolean autoClear) {
        String lazyLoad = CommonUtils.parseQueryParams(url).get("__lazyLoad");
        // A "__lazyLoad" query value of exactly "1" selects type 2; any other value, or none,
        // selects 0.
        int type = StringUtils.equalsNullSafe(lazyLoad, "1") ? 2 : 0;
        NativeRouterUtils.router.openUrl(context, url, true, autoClear, type);
    }

    public static void openPunchContrast(BaseActivity activity, boolean isHomePage, String classroomId) {
        // The open* page helpers each build a URL from AppConfig's URL config and hand it to the
        // router with a fixed page name and the same flags.
        String url = AppConfig.instance.urlConfig().getPunchingVsUrl(isHomePage, classroomId);
        NativeRouterUtils.router.openPage(activity, "dakaduibi", url, true, true, 0);
    }

    //请假跳转详情
    public static void openClassLeave(BaseActivity activity, String recordId, String reason, Classroom.Role role, boolean need) {
        String url = AppConfig.instance.urlConfig().getClassLeaveUrl(recordId, reason, role, need);
        NativeRouterUtils.router.openPage(activity, "xueshengqingjia", url, true, true, 0);
    }

    public static void openBindCloudTeach(BaseActivity activity, String bundleId) {
        String url = AppConfig.instance.urlConfig().getBindCloudTeachUrl(bundleId);
        NativeRouterUtils.router.openPage(activity, "xcloud-bind-student", url, true, true, 0);
    }

    //ai口语
    public static void openSpokenDetail(BaseActivity activity, boolean from, String intentId, String userId, String kName) {
        String url = AppConfig.instance.urlConfig().getSpokenDetailUrl(from, intentId, userId, kName);
        NativeRouterUtils.router.openPage(activity, "ai-speech", url, true, true, 0);
    }

    public static void openSpokenPublish(BaseActivity activity, String classroomId) {
        String url = AppConfig.instance.urlConfig().getSpokenPublishUrl(classroomId);
        NativeRouterUtils.router.openPage(activity, "ai-speech", url, true, true, 0);
    }

    public static void openSpokenPractise(BaseActivity activity) {
        String url = AppConfig.instance.urlConfig().getSpokenPractiseUrl();
        NativeRouterUtils.router.openPage(activity, "ai-speech", url, true, true, 0);
    }

    public static void openSpokenSubmit(BaseActivity activity, String intentId, String kName) {
        String url = AppConfig.instance.urlConfig().getSpokenSubmitUrl(intentId, kName);
        NativeRouterUtils.router.openPage(activity, "ai-speech", url, true, true, 0);
    }

    public static void openPunchEvaluate(BaseActivity activity, String punchId, PunchSubject subject, String classroomId, boolean isTeacher) {
        String url = AppConfig.instance.urlConfig().getPunchEvaluateUrl(punchId, subject, classroomId, isTeacher);
        NativeRouterUtils.router.openPage(activity, "punch-report", url, true, true, 0);
    }

    public static NetworkState getNetworkState(Context context) {
        int type = NetworkUtils.getNetworkType(context);
        NetworkState state = NetworkState.TYPE_UNKNOWN;
        // Code 1 maps to Wi-Fi and codes 2 to 4 to mobile data; 0 shows a network-unavailable
        // toast, and any other code becomes UNKNOWN without a toast.
        switch (type) {
            case 1:
                state = NetworkState.TYPE_WIFI;
                break;
            case 2:
            case 3:
            case 4:
                state = NetworkState.TYPE_DATA;
                break;
            case 0:
                ToastUtils.show(org.ixnozo.blackboard.android.R.string.network_unavailable);
                state = NetworkState.TYPE_UNKNOWN;
                break;
        }
        return state;
    }

    public static String getEditTextValue(EditText editText) {
        if (editText == null) {
            return "";
        }
        String result = editText.getText().toString();
        // Whitespace-only text becomes ""; anything else is returned untrimmed, so " a " stays " a
        // ".
        if (!result.trim().isEmpty()) {
            return result;
        } else {
            return "";
        }
    }

    public static void setVisibility(int visibility, View... views) {
        // Applies one visibility value to every view passed; a null view in the list throws.
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static String formatRepeatDays(List<String> repeatDay) {
        if (repeatDay == null || repeatDay.size() <= 0) {
            return "";
        }

        List<String> showStrings = new ArrayList<>();
        // Walks the list in order, collecting plain day names; the first of NextDay, EveryDay,
        // Weekday or Weekend replaces everything collected so far and ends the walk. [Monday,
        // Weekend] yields Saturday and Sunday.
        for (String c : repeatDay) {
            showStrings.add(c);
            if (c.equals("NextDay")) {
                showStrings.clear();
                showStrings.add("NextDay");
                break;
            } else if (c.equals("EveryDay")) {
                showStrings.clear();
                showStrings.add("Monday");
                showStrings.add("Tuesday");
                showStrings.add("Wednesday");
                showStrings.add("Thursday");
                showStrings.add("Friday");
                showStrings.add("Saturday");
                showStrings.add("Sunday");
                break;
            } else if (c.equals("Weekday")) {
                showStrings.clear();
                showStrings.add("Monday");
                showStrings.add("Tuesday");
                showStrings.add("Wednesday");
                showStrings.add("Thursday");
                showStrings.add("Friday");
                break;
            } else if (c.equals("Weekend")) {
                showStrings.clear();
                showStrings.add("Saturday");
                showStrings.add("Sunday");
                break;
            }
        }
        // Seven entries come from EveryDay or from seven listed days, duplicates included, and
        // give the every-day label; a lone NextDay gives the next-day label.
        if (showStrings.size() == 7) {
            return requireInstance().application.getString(org.ixnozo.blackboard.android.R.string.every_day);
        } else if (showStrings.size() == 1 && showStrings.get(0).equals("NextDay")) {
            return requireInstance().application.getString(org.ixnozo.blackboard.android.R.string.next_day);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(requireInstance().application.getString(org.ixnozo.blackboard.android.R.string.every_week));

        // Otherwise the every-week label is followed by localized day names joined by "/"; keys
        // missing from the day-name map add nothing.
        Map<String, String> dayNames = SelectPunchCardTimeDialog.getDayNames();
        for (String c : showStrings) {
            String dayName = dayNames.get(c);
            if (StringUtils.isNotEmpty(dayName)) {
                sb.append(dayName);
                sb.append("/");
            }
        }
        sb.deleteCharAt(sb.length() - 1);// 去除最后一项/
        return sb.toString();
    }

    public static String getPunchDaysText(long startDate, List<String> repeatDays, int continueDays) {
        // Empty when WeekdayCounter finds no matching days; otherwise the count is formatted into
        // the punch_days_num_blank string.
        int daysNum = WeekdayCounter.countDayKeywords(startDate, repeatDays, continueDays);
        String days = "";
        if (daysNum <= 0) {
            return days;
        }
        days = requireInstance().application.getString(org.ixnozo.blackboard.android.R.string.punch_days_num_blank, daysNum);
        return days;
    }

    public static String getContinueDaysText(long startDate, int continueDays) {
        String days = "";
        // A non-positive start or duration gives "".
        if (startDate <= 0 || continueDays <= 0) {
            return days;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startDate);
        // The end date is inclusive, with the start day counted as day one, so continueDays 3
        // moves the calendar forward 2 days.
        c.add(Calendar.DAY_OF_YEAR, continueDays - 1);

        long dateTime = c.getTimeInMillis();
        days = requireInstance().application.getString(org.ixnozo.blackboard.android.R.string.punch_continue_days, continueDays);
        // The localized string is passed as the pattern to DateUtils.formatDate together with that
        // end date.
        return DateUtils.formatDate(new Date(dateTime), days);
    }

    public static int[] measureViewSize(View view) {
        int[] size = new int[]{0, 0};
        // Same measurement as measureView: unspecified specs give the view's natural size, and its
        // measured state is overwritten.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    public static void sortContacts(ArrayList<MessageReceiptItem> contacts) {
        // Titles are split by their first character: ideographs in U+4E00..U+9FA5 go to one group,
        // and everything else, empty titles included, to the other. Each group is sorted with a
        // Chinese-locale Collator.
        Collator com = Collator.getInstance(java.util.Locale.CHINA);

        ArrayList<MessageReceiptItem> sortedList = new ArrayList<>();
        ArrayList<MessageReceiptItem> anotherList = new ArrayList<>();
        for (MessageReceiptItem m : contacts) {
            if (!TextUtils.isEmpty(m.getTitle()) && Character.valueOf(m.getTitle().charAt(0)).toString().matches("[\\u4E00-\\u9FA5]+")) {
                anotherList.add(m);
            } else {
                sortedList.add(m);
            }
        }
        ListSorter.sort(sortedList, (left, right) -> com.compare(left.getTitle(), right.getTitle()));
        ListSorter.sort(anotherList, (left, right) -> com.compare(left.getTitle(), right.getTitle()));

        // The list is modified in place, with the non-ideograph group placed ahead of the
        // ideograph group.
        contacts.clear();
        contacts.addAll(sortedList);
        contacts.addAll(anotherList);
    }
}
