// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): LogListener, receives the library's log lines.
package com.dbmars.dbcore.log;

public interface LogListener {
    void log(String log);
}
