/*
 * Single-method hook for asking a page to refresh.
 */
package org.ixnozo.blackboard.android.features.xp.host;

public interface XpPageListener {
    void refresh();
}
