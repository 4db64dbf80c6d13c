/*
 * Two-argument callback that consumes a left and a right value.
 */
package org.ixnozo.blackboard.android.callback;

public interface BiAction<T, N> {

    void accept(T left,N right);
}
