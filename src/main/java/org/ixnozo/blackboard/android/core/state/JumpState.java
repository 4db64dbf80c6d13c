package org.ixnozo.blackboard.android.core.state;

/**
 * Where the main screen should go when it comes up: set by whoever opens it (e.g. from a
 * notification), read and reset by MainTabActivity.
 */
public class JumpState {

    public static int jumpCode;
}
