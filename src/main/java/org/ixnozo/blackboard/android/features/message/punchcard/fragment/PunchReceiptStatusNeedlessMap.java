/*
 * Same kind of ordinal lookup as the other status tables, but only two cases are set, so every
 * status except Needless and OverPunch reads as 0.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment;

import com.ixravel.logic.model.PunchReceipt;

// Ordinal lookup table for switches on PunchReceipt.PunchReceiptStatus.
public final class PunchReceiptStatusNeedlessMap {
    public static final int[] $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus = new int[PunchReceipt.PunchReceiptStatus.values().length];

    static {
        // Case numbers are local to this table: OverPunch is 2 here but 4 in the all-status table.
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.Needless.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.OverPunch.ordinal()] = 2;
    }
}
