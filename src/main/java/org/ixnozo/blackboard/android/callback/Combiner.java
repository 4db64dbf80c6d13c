/*
 * Merges a left and a right value into one result.
 */
package org.ixnozo.blackboard.android.callback;

public interface Combiner<T,W,R> {

    R combine(T left, W right);
}
