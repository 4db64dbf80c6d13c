package welvevio.lang;

import java.lang.reflect.Type;

/**
 * Carries the full (possibly generic) type a marshaller should read a value as.
 */
public interface Typer<T> {

    Type asType();
}
