/*
 * A command with a usage flag that also carries an action name and a parameter string.
 */
package com.zenvatro.tool.adb.protocol;

public interface IActionCommand extends IUsageCommand {
    String getAction();

    String getParam();
}
