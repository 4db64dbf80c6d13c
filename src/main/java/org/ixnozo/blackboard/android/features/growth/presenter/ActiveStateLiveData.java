/*
 * MutableLiveData that tracks whether it currently has active observers, updating a flag from the
 * onActive and onInactive lifecycle hooks so callers can query it.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

import androidx.lifecycle.MutableLiveData;

public final class ActiveStateLiveData<T> extends MutableLiveData<T> {
    /**
     * Starts true, so isActive reports true even before any observer has attached.
     */
    private boolean active = true;

    public final boolean isActive() {
        return active;
    }

    @Override
    protected void onActive() {
        super.onActive();
        active = true;
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        active = false;
    }
}
