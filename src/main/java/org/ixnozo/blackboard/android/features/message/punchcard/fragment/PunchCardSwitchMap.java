/*
 * Holds int tables indexed by enum ordinal that turn PunchCard.BlankPunchType and
 * PunchCard.PunchMode constants into small case numbers starting at 1. Each table is sized from
 * values() when the class initializes, and any constant not assigned below keeps Java's default 0.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment;

import com.ixravel.logic.model.PunchCard;

// Ordinal lookup tables for switches on PunchCard.BlankPunchType and PunchCard.PunchMode.
public final class PunchCardSwitchMap {
    public static final int[] $SwitchMap$com$xhb$logic$model$PunchCard$BlankPunchType = new int[PunchCard.BlankPunchType.values().length];
    public static final int[] $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode;
    public static final int[] $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$;

    static {
        $SwitchMap$com$xhb$logic$model$PunchCard$BlankPunchType[PunchCard.BlankPunchType.COUNTER.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$PunchCard$BlankPunchType[PunchCard.BlankPunchType.TIMER.ordinal()] = 2;
        // The two PunchMode tables are built the same way and end up with identical contents:
        // SELECT maps to 1 and BLANK to 2.
        $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode = new int[PunchCard.PunchMode.values().length];
        $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode[PunchCard.PunchMode.SELECT.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode[PunchCard.PunchMode.BLANK.ordinal()] = 2;
        $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$ = new int[PunchCard.PunchMode.values().length];
        $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$[PunchCard.PunchMode.SELECT.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$[PunchCard.PunchMode.BLANK.ordinal()] = 2;
    }
}
