/*
 * A single hook with no arguments and no result, for running a check.
 */
package com.zenvatro.tool.adb.protocol;

public interface ICheck {
    void check();
}
