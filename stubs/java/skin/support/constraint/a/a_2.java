// Stand-in for Android-skin-support 4.x (skin.support): SkinConstraintViewInflater under its obfuscated name.
package skin.support.constraint.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;
import skin.support.constraint.SkinCompatConstraintLayout;

public class a_2 implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return "androidx.constraintlayout.widget.ConstraintLayout".equals(name)
                ? new SkinCompatConstraintLayout(context, attrs) : null;
    }
}
