/*
 * Receives a list item's main and alternate actions with its view, position and data.
 */
package org.ixnozo.blackboard.android.features.message.notice.listener;

import android.view.View;

public interface ItemActionCallback<T> {

    void onItemAction(View view, int position, T data);

    void onItemAlternate(View view, int position, T data);
}
