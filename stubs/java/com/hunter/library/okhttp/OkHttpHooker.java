// Stand-in for the Hunter OkHttp hooker (OkHttpHooker): a(x) installs x for the OkHttp clients the hooker
// weaves; no client is woven here, so it is only kept. a is still the obfuscated method name: which of
// the library's install methods it is (event listener factory, Dns or interceptor) depends on x, whose
// kind is unknown.
package com.hunter.library.okhttp;

public class OkHttpHooker {
    private static Object installed;

    public static void a(Object hook) {
        installed = hook;
    }
}
