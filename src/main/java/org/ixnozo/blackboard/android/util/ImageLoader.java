package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.ViewObject;

public class ImageLoader {

    /** Loads the picture at the URL into the view. */
    public static void displayImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static int dpToPx(Context context, float dp) {
        return DialogUtils.dip2px(context, dp);
    }

    /** Whether the message is not in the list yet (no message there has its id). */
    public static boolean isNewMessage(List<? extends ViewObject> messages, ViewObject message) {
        for (ViewObject shown : messages) {
            if (shown.getId() != null && shown.getId().equals(message.getId())) {
                return false;
            }
        }
        return true;
    }
}
