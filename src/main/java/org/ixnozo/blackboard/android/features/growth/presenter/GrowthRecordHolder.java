/*
 * Mutable box holding one growth record, null until setRecord is called.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

import com.ixravel.logic.model.growth.GrowthRecord;

public class GrowthRecordHolder {
    private GrowthRecord record;

    public GrowthRecord getRecord() {
        return record;
    }

    public void setRecord(GrowthRecord record) {
        this.record = record;
    }
}
