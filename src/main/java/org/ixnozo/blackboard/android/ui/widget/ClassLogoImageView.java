package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The image of a class's badge (built-in or the teacher's own picture). */
public class ClassLogoImageView extends AppCompatImageView {

    public ClassLogoImageView(Context context) {
        super(context);
    }

    public ClassLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassLogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
