// Stand-in for the part of the Tencent cloud download SDK missing from the tree: DomainResolver, a host's address by the system resolver.
package com.tencent.download.module.dns;

import java.net.InetAddress;

public class DomainResolver {
    private static final DomainResolver INSTANCE = new DomainResolver();

    public static DomainResolver getInstance() {
        return INSTANCE;
    }

    public String resolve(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
