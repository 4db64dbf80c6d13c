// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatBackgroundHelper: keeps a view's background resource and sets it
// again from the current skin.
package skin.support.widget;

import android.util.AttributeSet;
import android.content.res.TypedArray;
import android.view.View;

import skin.support.R;

public class SkinCompatBackgroundHelper {
    private final View view;
    private int backgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.SkinBackgroundHelper, defStyleAttr, 0);
        try {
            backgroundResId = c.b(a.getResourceId(R.styleable.SkinBackgroundHelper_android_background, 0));
        } finally {
            a.recycle();
        }
    }

    public void applySkin() {
        if (backgroundResId == 0) {
            return;
        }
        String type = view.getResources().getResourceTypeName(backgroundResId);
        if ("color".equals(type)) {
            view.setBackgroundColor(skin.support.b.a.d.a().a(backgroundResId));
        } else {
            view.setBackground(skin.support.b.a.d.a().b(backgroundResId));
        }
    }
}
