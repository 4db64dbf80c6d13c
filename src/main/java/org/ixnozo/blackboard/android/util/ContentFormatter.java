package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.model.FaceEmoji;

/**
 * The faces (emoji) of messages: their texts are R.array.old_faces and their pictures
 * R.array.old_face_icons, in the same order. In message text a face is written as its text, e.g.
 * "[微笑]"; format turns each into an &lt;img src="face:N"&gt; for Html.fromHtml.
 */
public class ContentFormatter {

    /** Faces per page of the emoji panel. */
    static final int GROUP_SIZE = 20;
    public static final String FACE_SOURCE = "face:";

    private static ContentFormatter instance;

    /** The faces, split into pages of GROUP_SIZE. */
    public final List<List<FaceEmoji>> faceGroups = new ArrayList<List<FaceEmoji>>();

    private final List<FaceEmoji> faces = new ArrayList<FaceEmoji>();

    /** Told when the faces are loaded. */
    public interface OnLoadListener {
        void onLoaded();
    }

    private ContentFormatter(Context context) {
        String[] texts = context.getResources().getStringArray(R.array.old_faces);
        for (int i = 0; i < texts.length; i++) {
            FaceEmoji face = new FaceEmoji(i, texts[i]);
            faces.add(face);
            if (i % GROUP_SIZE == 0) {
                faceGroups.add(new ArrayList<FaceEmoji>());
            }
            faceGroups.get(faceGroups.size() - 1).add(face);
        }
    }

    public static synchronized ContentFormatter getInstance() {
        if (instance == null) {
            instance = new ContentFormatter(MainApplication.getInstance());
        }
        return instance;
    }

    /** The faces are read when the formatter is made, so the listener is told at once. */
    public void addLoadListener(OnLoadListener listener) {
        listener.onLoaded();
    }

    /** The text with every face text replaced by an image tag for Html.fromHtml. */
    public String format(Context context, String content) {
        String result = content.replace("<", "&lt;").replace(">", "&gt;");
        for (FaceEmoji face : faces) {
            result = result.replace(face.getCharacter(), "<img src=\"" + FACE_SOURCE + face.getId() + "\"/>");
        }
        return result;
    }

    /** The text with its faces shown as their pictures. */
    public CharSequence formatContent(final Context context, String content) {
        return Html.fromHtml(format(context, content), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return getFaceDrawable(context, Integer.parseInt(source.substring(FACE_SOURCE.length())));
            }
        }, null);
    }

    /** The face's text, shown as its picture. */
    public SpannableString formatEmoji(Context context, int id, String character) {
        SpannableString span = new SpannableString(character);
        span.setSpan(new ImageSpan(getFaceDrawable(context, id)), 0, character.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The face's picture, sized to the text. */
    public static Drawable getFaceDrawable(Context context, int id) {
        Resources resources = context.getResources();
        TypedArray icons = resources.obtainTypedArray(R.array.old_face_icons);
        Drawable drawable = icons.getDrawable(id);
        icons.recycle();
        int size = DialogUtils.dip2px(context, 20);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
