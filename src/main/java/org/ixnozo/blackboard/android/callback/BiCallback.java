/*
 * Two-argument consumer, shaped like BiAction, returning no result.
 */
package org.ixnozo.blackboard.android.callback;

public interface BiCallback<T,N> {

    void accept(T left, N right);
}
