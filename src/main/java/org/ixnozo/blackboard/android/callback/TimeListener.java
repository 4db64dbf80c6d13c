/*
 * Timer-style callbacks: start, then tick, pause and finish with a millis value.
 */
package org.ixnozo.blackboard.android.callback;

public interface TimeListener {

    void onStart();
    void onTick(long millis);
    void onPause(long millis);
    void onFinish(long millis);
}
