// Stand-in for Android-skin-support 4.x (skin.support) SkinLayoutInflater: makes the skinnable view for a layout tag, or null.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
