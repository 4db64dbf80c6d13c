/*
 * A named command that also reports whether its usage text should be shown.
 */
package com.zenvatro.tool.adb.protocol;

public interface IUsageCommand extends ICommand {
    boolean showUsage();
}
