/*
 * One-method hook with no arguments, supplied to AppConfig and returned by resetCallback().
 */
package com.ixravel.commons;

/**
 * 注销回调类
 */

public interface ResetCallback {
    void reset();
}
