/*
 * Single-argument callback that receives one item and returns nothing.
 */
package org.ixnozo.blackboard.android.callback;

public interface ItemCallback<T> {

    void accept(T item);
}
