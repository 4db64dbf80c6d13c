// Stand-in for the part of the Tencent cloud download SDK missing from the tree: DnsService, the DNS servers in use (system properties net.dns1/2).
package com.tencent.download.module.dns;

import android.content.Context;

import com.tencent.download.util.NetworkUtils;

import java.lang.reflect.Method;

public class DnsService {
    private static final DnsService INSTANCE = new DnsService();

    public static DnsService getInstance(Context context) {
        return INSTANCE;
    }

    private static String property(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String v = (String) get.invoke(null, key);
            return v == null || v.isEmpty() ? null : v;
        } catch (Exception e) {
            return null;
        }
    }

    public NetworkUtils.DnsInfo getDnsInfo() {
        return new NetworkUtils.DnsInfo(property("net.dns1"), property("net.dns2"));
    }
}
