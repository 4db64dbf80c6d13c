// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatTextHelper: keeps a text view's text and hint colour resources
// (from its text appearance, then its attributes and style) and sets them again from the current skin; a view made while a
// skin is loaded takes that skin's colours at once.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import skin.support.R;
import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatTextHelper {
    private final TextView view;
    private int textColorResId;
    private int textColorHintResId;

    public SkinCompatTextHelper(TextView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.SkinCompatTextHelper, defStyleAttr, 0);
        int appearance = a.getResourceId(R.styleable.SkinCompatTextHelper_android_textAppearance, 0);
        a.recycle();
        if (appearance != 0) {
            readColours(view.getContext().obtainStyledAttributes(appearance, R.styleable.SkinTextAppearance));
        }
        readColours(view.getContext().obtainStyledAttributes(attrs, R.styleable.SkinTextAppearance, defStyleAttr, 0));
        SkinCompatManager.follow(view);
        if (!SkinCompatResources.getInstance().isDefaultSkin()) {
            applySkin();
        }
    }

    /** The view's setTextAppearance: its colours are the ones later skins replace. */
    public void onSetTextAppearance(int resId) {
        readColours(view.getContext().obtainStyledAttributes(resId, R.styleable.SkinTextAppearance));
        if (!SkinCompatResources.getInstance().isDefaultSkin()) {
            applySkin();
        }
    }

    private void readColours(TypedArray a) {
        if (a.hasValue(R.styleable.SkinTextAppearance_android_textColor)) {
            textColorResId = SkinCompatHelper.checkResourceId(a.getResourceId(R.styleable.SkinTextAppearance_android_textColor, 0));
        }
        if (a.hasValue(R.styleable.SkinTextAppearance_android_textColorHint)) {
            textColorHintResId = SkinCompatHelper.checkResourceId(a.getResourceId(R.styleable.SkinTextAppearance_android_textColorHint, 0));
        }
        a.recycle();
    }

    public void applySkin() {
        if (textColorResId != 0) {
            view.setTextColor(SkinCompatResources.getInstance().getColorStateList(textColorResId));
        }
        if (textColorHintResId != 0) {
            view.setHintTextColor(SkinCompatResources.getInstance().getColorStateList(textColorHintResId));
        }
    }
}
