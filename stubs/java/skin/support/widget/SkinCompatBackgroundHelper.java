// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatBackgroundHelper: keeps a view's background resource (from its
// attributes, or the last setBackgroundResource) and sets it again from the current skin, keeping the view's padding; a view
// made while a skin is loaded takes that skin's background at once, and the manager follows the view for later skin changes.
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
        skin.support.a_2.follow(view);
        if (!skin.support.b.a.d.a().f()) {
            applySkin();
        }
    }

    /** The view's setBackgroundResource: that resource is the one later skins replace. */
    public void onSetBackgroundResource(int resId) {
        backgroundResId = c.b(resId);
        if (!skin.support.b.a.d.a().f()) {
            applySkin();
        }
    }

    public void applySkin() {
        if (backgroundResId == 0) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        String type = view.getResources().getResourceTypeName(backgroundResId);
        if ("color".equals(type)) {
            view.setBackgroundColor(skin.support.b.a.d.a().a(backgroundResId));
        } else {
            view.setBackground(skin.support.b.a.d.a().b(backgroundResId));
        }
        view.setPadding(left, top, right, bottom);
    }
}
