// Stand-in for the obfuscated class android.f: a holds what ApplicationHelper installs through the
// Hunter OkHttp hooker; its real kind is unknown, so it is a plain object.
package android;

public class f {
    public static final Object a = new Object();
}
