/*
 * Callback contract with a single no-argument completion hook, onFinished.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper;

public interface SpokenListener {
    void onFinished();
}
