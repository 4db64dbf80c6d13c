// Stand-in for Android-skin-support 4.x (skin.support): SkinCompatViewInflater for the plain "View" tag, under its obfuscated name.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.widget.SkinCompatView;

public class c implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return "View".equals(name) ? new SkinCompatView(context, attrs) : null;
    }
}
