// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): DbLogger, hands each SQL statement run to the listener.
package com.dbmars.dbcore.log;

public class DbLogger {
    private static volatile LogListener listener;

    public static void init(LogListener logListener) {
        listener = logListener;
    }

    /** Used by the DAOs: logs one statement. */
    public static void log(String sql) {
        LogListener l = listener;
        if (l != null) {
            l.log(sql);
        }
    }
}
