/*
 * A single no-argument callback that signals some work has completed.
 */
package org.ixnozo.blackboard.android.utils;

public interface Callback {
    void onComplete();
}
