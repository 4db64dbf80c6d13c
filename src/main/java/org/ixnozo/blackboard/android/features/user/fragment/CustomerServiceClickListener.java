/*
 * Forwards clicks on the customer-service settings item: EventDispatcher sees the view first, then
 * UserFragment.onCustomerServiceClick opens a private chat or reloads the chat users.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CustomerServiceClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    CustomerServiceClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onCustomerServiceClick(view);
    }
}
