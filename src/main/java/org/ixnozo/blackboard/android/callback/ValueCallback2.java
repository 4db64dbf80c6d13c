/*
 * Single-argument callback that consumes a value and returns nothing.
 */
package org.ixnozo.blackboard.android.callback;

public interface ValueCallback2<T> {

    void accept(T value);
}
