// Stand-in for the Hunter OkHttp hooker (obfuscated name a_2): a(x) installs x for the OkHttp clients
// the hooker weaves; no client is woven here, so it is only kept.
package com.hunter.library.okhttp;

public class a_2 {
    private static Object installed;

    public static void a(Object hook) {
        installed = hook;
    }
}
