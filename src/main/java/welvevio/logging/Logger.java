package welvevio.logging;

import android.util.Log;

/**
 * Logs to logcat under the class's simple name; "{}" in a message is replaced by the arguments in turn.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(Class<?> type) {
        return new Logger(type.getSimpleName());
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    /**
     * Fills placeholders left to right: format("a{}b{}", 1) gives "a1b{}". Arguments beyond the
     * last placeholder are dropped.
     */
    static String format(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            // Stops when no placeholder remains, leaving the rest of the message for the final
            // append.
            if (at < 0) {
                break;
            }
            sb.append(message, from, at).append(arg);
            // Skips the two placeholder characters.
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
