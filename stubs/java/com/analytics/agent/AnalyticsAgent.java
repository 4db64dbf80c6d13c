// Stand-in for com.analytics.agent.AnalyticsAgent (analytics, not sent anywhere).
package com.analytics.agent;

public class AnalyticsAgent {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
