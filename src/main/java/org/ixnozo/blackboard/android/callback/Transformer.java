/*
 * Maps one value of type T to a result of type R.
 */
package org.ixnozo.blackboard.android.callback;

public interface Transformer<T,R> {

    R transform(T value);
}
