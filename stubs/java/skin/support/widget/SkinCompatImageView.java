// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatImageView: a AppCompatImageView whose background follows the skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupportable {
    private final SkinCompatBackgroundHelper backgroundHelper = new SkinCompatBackgroundHelper(this);

    public SkinCompatImageView(Context context) {
        this(context, null);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (backgroundHelper != null) {
            backgroundHelper.onSetBackgroundResource(resId);
        }
    }

    /**
     * Only the background is re-skinned in this stub; the library's class also re-skins its src
     * image.
     */
    @Override
    public void applySkin() {
        backgroundHelper.applySkin();
    }
}
