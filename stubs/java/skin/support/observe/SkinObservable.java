// Stand-in for Android-skin-support 4.x (skin.support) SkinObservable: what skin observers are told about.
package skin.support.observe;

public class SkinObservable {
}
