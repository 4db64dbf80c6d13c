package org.ixnozo.blackboard.android.features.user.presenter;

/**
 * Defines a common interface to trigger an update/refresh in a View.
 */
public interface Refreshable {
    /**
     * Update/Refresh the view.
     */
    void refresh();
}
