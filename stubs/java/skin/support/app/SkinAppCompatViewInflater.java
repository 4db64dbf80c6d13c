// Stand-in for Android-skin-support 4.x (skin.support) SkinAppCompatViewInflater: the skinnable stand-ins of the basic
// widgets.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.widget.SkinCompatCheckBox;
import skin.support.widget.SkinCompatEditText;
import skin.support.widget.SkinCompatFrameLayout;
import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatLinearLayout;
import skin.support.widget.SkinCompatRadioButton;
import skin.support.widget.SkinCompatRelativeLayout;
import skin.support.widget.SkinCompatTextView;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "LinearLayout":
                return new SkinCompatLinearLayout(context, attrs);
            case "RelativeLayout":
                return new SkinCompatRelativeLayout(context, attrs);
            case "FrameLayout":
                return new SkinCompatFrameLayout(context, attrs);
            case "TextView":
                return new SkinCompatTextView(context, attrs);
            case "ImageView":
                return new SkinCompatImageView(context, attrs);
            case "CheckBox":
                return new SkinCompatCheckBox(context, attrs);
            case "RadioButton":
                return new SkinCompatRadioButton(context, attrs);
            case "EditText":
                return new SkinCompatEditText(context, attrs);
            // Other tags, Button among them, give null here and pass on to the next inflater; the
            // library's inflater also skins Button and more.
            default:
                return null;
        }
    }
}
