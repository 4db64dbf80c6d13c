/*
 * A one-method listener that receives a single value of type T.
 */
package org.ixnozo.blackboard.android.util;

public interface Callback<T> {

    void callback(T value);
}
