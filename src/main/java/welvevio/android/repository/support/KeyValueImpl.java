/*
 * Mutable key/value pair whose key is fixed at construction; setValue replaces the value in place,
 * and neither value is checked for null.
 */
package welvevio.android.repository.support;

import welvevio.android.repository.KeyValue;

public class KeyValueImpl<T> implements KeyValue<T> {

    private final String key;
    private T value;

    public KeyValueImpl(String key, T value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }
}
