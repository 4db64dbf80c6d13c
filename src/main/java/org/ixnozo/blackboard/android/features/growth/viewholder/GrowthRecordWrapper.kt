/*
 * Holds a GrowthRecord, exposed unchanged through the read-only record property.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import com.ixravel.logic.model.growth.GrowthRecord

class GrowthRecordWrapper(growthRecord: GrowthRecord) {
    val record: GrowthRecord = growthRecord
}
