/*
 * Declares a three-argument result callback and a static helper that calls it with default
 * arguments. Bit 4 of mask replaces map with null, and a non-null handler throws
 * UnsupportedOperationException instead of calling.
 */
package com.ixravel.assistant.lib.inner;

import java.util.Map;

public interface ResultCallback2 {
    void onResult(int code, String msg, Map<String, String> map);
    final class ResultCallbackDefaults {
        public static void onResult(ResultCallback2 instance, int code, String msg, Map map, int mask, Object $handler) {
            if ($handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onResult");
            } else {
                if ((mask & 4) != 0) {
                    map = (Map) null;
                }
                instance.onResult(code, msg, (Map<String, String>) map);
            }
        }
    }
}
