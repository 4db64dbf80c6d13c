// Stand-in for Android-skin-support 4.x (skin.support) SkinMaterialViewInflater; the app uses no skinnable material widget,
// so it makes none.
package skin.support.design.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinMaterialViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
