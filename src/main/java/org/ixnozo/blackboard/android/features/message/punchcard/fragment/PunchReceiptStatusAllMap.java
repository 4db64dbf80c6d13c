/*
 * Maps each PunchReceipt.PunchReceiptStatus ordinal to a case number; the array length comes from
 * values(), so every ordinal is a valid index.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment;

import com.ixravel.logic.model.PunchReceipt;

// Ordinal lookup table for switches on PunchReceipt.PunchReceiptStatus.
public final class PunchReceiptStatusAllMap {
    public static final int[] $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus = new int[PunchReceipt.PunchReceiptStatus.values().length];

    static {
        // Needless, Punched, UnPunch and OverPunch get 1 through 4 in that order, and any other
        // status constant stays 0.
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.Needless.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.Punched.ordinal()] = 2;
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.UnPunch.ordinal()] = 3;
        $SwitchMap$com$xhb$logic$model$PunchReceipt$PunchReceiptStatus[PunchReceipt.PunchReceiptStatus.OverPunch.ordinal()] = 4;
    }
}
