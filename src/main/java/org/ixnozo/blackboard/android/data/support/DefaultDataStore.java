/*
 * A DataStore implementation that declares no members of its own.
 */
package org.ixnozo.blackboard.android.data.support;

import org.ixnozo.blackboard.android.data.DataStore;

public class DefaultDataStore implements DataStore {
}
