/*
 * Produces a value on demand; the caller decides when supply is called.
 */
package welvevio.lang;

public interface Supplier<T> {

    T supply();
}
