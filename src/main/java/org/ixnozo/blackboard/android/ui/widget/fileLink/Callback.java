/*
 * Single-method callback that receives one value of type T.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink;

public interface Callback<T> {
    void accept(T value);
}
