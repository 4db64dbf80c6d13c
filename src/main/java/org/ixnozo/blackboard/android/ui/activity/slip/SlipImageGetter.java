package org.ixnozo.blackboard.android.ui.activity.slip;

import android.graphics.drawable.Drawable;
import android.text.Html;

/** Emoji images in a slip's text come from the app's drawables, by name, at text size. */
class SlipImageGetter implements Html.ImageGetter {
    private final SlipActivity activity;

    SlipImageGetter(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        Drawable drawable = activity.getResources().getDrawable(id);
        int size = (int) (20 * activity.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
