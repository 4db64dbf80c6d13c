/*
 * Single callback that reports how many items something currently holds.
 */
package org.ixnozo.blackboard.android.features.message.home.callback;

public interface ItemCounter {
    int getItemCount();
}
