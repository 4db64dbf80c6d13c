// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatSupportable: a view that re-reads its skinned resources in applySkin().
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
