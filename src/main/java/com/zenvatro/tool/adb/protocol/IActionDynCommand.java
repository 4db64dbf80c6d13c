/*
 * An action command that also carries a map of dynamic string key-value parameters.
 */
package com.zenvatro.tool.adb.protocol;

import java.util.HashMap;

public interface IActionDynCommand extends IActionCommand {
    HashMap<String, String> getDynParams();
}
