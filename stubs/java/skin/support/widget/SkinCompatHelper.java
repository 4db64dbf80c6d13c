// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatHelper: checkResourceId gives 0 for no id or a framework id.
package skin.support.widget;

public final class SkinCompatHelper {
    private SkinCompatHelper() {
    }

    public static int checkResourceId(int resId) {
        return (resId & 0x7F000000) == 0x01000000 ? 0 : resId;
    }
}
