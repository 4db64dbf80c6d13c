/*
 * Single-method contract for anything that can be told to refresh.
 */
package org.ixnozo.blackboard.android.features.growth.callback;

public interface Refreshable {

    void onRefresh();
}
