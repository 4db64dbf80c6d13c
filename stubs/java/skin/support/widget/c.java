// Stand-in for Android-skin-support 4.x (skin.support): SkinCompatHelper under its obfuscated name (b = checkResourceId: 0 for no id or a framework id).
package skin.support.widget;

public final class c {
    private c() {
    }

    public static int b(int resId) {
        return (resId & 0x7F000000) == 0x01000000 ? 0 : resId;
    }
}
