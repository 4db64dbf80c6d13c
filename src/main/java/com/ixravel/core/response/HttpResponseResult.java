package com.ixravel.core.response;

/**
 * A response that carries one parsed value.
 */
public class HttpResponseResult<T> extends HttpResponseData {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
