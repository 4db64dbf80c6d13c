/*
 * Wraps a plain Class as a Typer whose asType returns that class unchanged.
 */
package welvevio.lang;

import java.lang.reflect.Type;

public class Typers {

    public static <T> Typer<T> type(final Class<T> klass) {
        return new Typer<T>() {
            @Override
            public Type asType() {
                return klass;
            }
        };
    }
}
