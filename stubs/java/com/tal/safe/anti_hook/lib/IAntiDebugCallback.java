// Stand-in for the TAL anti-hook library's IAntiDebugCallback: told when a debugger is injected.
package com.tal.safe.anti_hook.lib;

public interface IAntiDebugCallback {
    void beInjectedDebug();
}
