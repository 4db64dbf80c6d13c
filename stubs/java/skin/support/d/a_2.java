// Stand-in for Android-skin-support 4.x (skin.support): SkinObservable under its obfuscated name.
package skin.support.d;

import skin.support.observe.SkinObservable;

public class a_2 extends SkinObservable {
}
