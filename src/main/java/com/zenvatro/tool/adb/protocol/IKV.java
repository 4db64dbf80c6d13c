/*
 * Key lookup that returns either a single string or a map of strings.
 */
package com.zenvatro.tool.adb.protocol;

import java.util.HashMap;

public interface IKV {
    String getString(String key);

    HashMap<String, String> getMap(String key);
}
