/*
 * Loads the safe-provider native library at class initialisation, backing the native getRsaPK
 * method.
 */
package com.ixravel.component.safe;

/**
 * 安全提供器
 *
 */
public final class SafeProvider {

    static {
        System.loadLibrary("safe-provider");
    }

    /**
     * 获取RSA公钥
     * @return RSA公钥
     */
    public native static String getRsaPK();
}
