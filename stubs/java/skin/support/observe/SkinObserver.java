// Stand-in for Android-skin-support 4.x (skin.support) SkinObserver: told when a new skin was loaded.
package skin.support.observe;

public interface SkinObserver {
    void updateSkin(SkinObservable observable, Object arg);
}
