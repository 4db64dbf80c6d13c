package org.ixnozo.blackboard.android.data;

/**
 * Local store of the data the services keep on the device. Registered in MainApplication.
 */
public interface DataStore {
}
