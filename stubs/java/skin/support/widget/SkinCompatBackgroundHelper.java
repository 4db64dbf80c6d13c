// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatBackgroundHelper: keeps a view's background resource (from its
// attributes, or the last setBackgroundResource) and sets it again from the current skin, keeping the view's padding; a view
// made while a skin is loaded takes that skin's background at once, and the manager follows the view for later skin changes.
package skin.support.widget;

import android.util.AttributeSet;
import android.content.res.TypedArray;
import android.view.View;

import skin.support.R;
import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {
    private final View view;
    private int backgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.SkinBackgroundHelper, defStyleAttr, 0);
        try {
            backgroundResId = SkinCompatHelper.checkResourceId(a.getResourceId(R.styleable.SkinBackgroundHelper_android_background, 0));
        } finally {
            a.recycle();
        }
        SkinCompatManager.follow(view);
        if (!SkinCompatResources.getInstance().isDefaultSkin()) {
            applySkin();
        }
    }

    /** The view's setBackgroundResource: that resource is the one later skins replace. */
    public void onSetBackgroundResource(int resId) {
        backgroundResId = SkinCompatHelper.checkResourceId(resId);
        if (!SkinCompatResources.getInstance().isDefaultSkin()) {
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
            view.setBackgroundColor(SkinCompatResources.getInstance().getColor(backgroundResId));
        } else {
            view.setBackground(SkinCompatResources.getInstance().getDrawable(backgroundResId));
        }
        view.setPadding(left, top, right, bottom);
    }
}
