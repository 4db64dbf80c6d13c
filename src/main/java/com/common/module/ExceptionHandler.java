/*
 * Crash listener that ignores only an IllegalArgumentException with one exact message and rethrows
 * every other throwable wrapped in a RuntimeException.
 */
package com.common.module;

import com.ixravel.commons.StringUtils;
import com.ixravel.component.CrashListener;

public class ExceptionHandler implements CrashListener {
    @Override
    public void onCrash(Thread thread, Throwable ex) {
        if ((ex instanceof IllegalArgumentException) &&
                StringUtils.equalsNullSafe(ex.getMessage(), "packageName is not owned by the calling process")) {
            // 只忽略这个异常，其余异常重新抛出
            return;
        }
        throw new RuntimeException(ex);
    }
}
