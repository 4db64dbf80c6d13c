/*
 * Static shortcut returning a Logger tagged with the class's simple name.
 */
package welvevio;

import welvevio.logging.Logger;

public class Welvevio {

    public static Logger getLogger(Class<?> type) {
        return Logger.create(type);
    }
}
