package com.ixravel.commons;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders an exception with its stack trace and causes, as printStackTrace writes it.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    public static String format(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
