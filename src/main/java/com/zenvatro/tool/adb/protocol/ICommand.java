/*
 * Root command contract: each command reports its name as a string.
 */
package com.zenvatro.tool.adb.protocol;

public interface ICommand {
    String name();
}
