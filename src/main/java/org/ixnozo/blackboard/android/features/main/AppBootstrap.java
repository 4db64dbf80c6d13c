/*
 * Holds a volatile ready flag and an init method with an empty body.
 */
package org.ixnozo.blackboard.android.features.main;

public class AppBootstrap {
    private static volatile boolean ready;

    public static void init() {
    }
}
