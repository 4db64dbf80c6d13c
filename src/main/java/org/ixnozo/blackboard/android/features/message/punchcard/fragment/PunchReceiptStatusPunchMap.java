/*
 * Ordinal lookup for PunchReceiptStatus that numbers only Punched, UnPunch and OverPunch, as 1, 2
 * and 3; Needless reads as 0.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment;

import com.ixravel.logic.model.PunchReceipt;

// Ordinal lookup table for switches on PunchReceipt.PunchReceiptStatus.
public final class PunchReceiptStatusPunchMap {
    public static final int[] $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus = new int[PunchReceipt.PunchReceiptStatus.values().length];

    static {
        // A value read from this array must only be matched against cases numbered for this array,
        // since the other status tables number the same constants differently.
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.Punched.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.UnPunch.ordinal()] = 2;
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.OverPunch.ordinal()] = 3;
    }
}
