// Stand-in for Android-skin-support 4.x (skin.support): SkinCompatSupportable under its obfuscated name (h = applySkin).
package skin.support.widget;

public interface g {
    void h();
}
