/*
 * Forwards clicks to EventDispatcher and then to MePhoneFragment.onUpdatePhoneClick; unlike the
 * other listeners in this package it holds a MePhoneFragment rather than a UserFragment.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MePhoneClickListener implements View.OnClickListener {
    private final MePhoneFragment fragment;

    MePhoneClickListener(MePhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onUpdatePhoneClick(view);
    }
}
