/*
 * Three lookup tables indexed by enum ordinal, filled once in the static initializer. The
 * BlankPunchType table maps COUNTER to 1 and TIMER to 2, while both PunchMode tables map SELECT to
 * 1 and BLANK to 2. Constants not listed keep 0. The two PunchMode arrays are separate objects
 * with identical contents, so either one can be read the same way.
 */
package org.ixnozo.blackboard.android.features.message.partake.activity;

import com.ixravel.logic.model.PunchCard;

/**
 * PunchCard.BlankPunchType 与 PunchCard.PunchMode 的 switch 映射表
 *
 */
public final class PunchCardSwitchMap {
	public static final int[] $SwitchMap$com$xhb$logic$model$PunchCard$BlankPunchType = new int[PunchCard.BlankPunchType.values().length];
	public static final int[] $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode;
	public static final int[] $SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$;

	static {
		$SwitchMap$com$xhb$logic$model$PunchCard$BlankPunchType[PunchCard.BlankPunchType.COUNTER.ordinal()] = 1;
		$SwitchMap$com$xhb$logic$model$PunchCard$BlankPunchType[PunchCard.BlankPunchType.TIMER.ordinal()] = 2;
		$SwitchMap$com$xhb$logic$model$PunchCard$PunchMode = new int[PunchCard.PunchMode.values().length];
		$SwitchMap$com$xhb$logic$model$PunchCard$PunchMode[PunchCard.PunchMode.SELECT.ordinal()] = 1;
		$SwitchMap$com$xhb$logic$model$PunchCard$PunchMode[PunchCard.PunchMode.BLANK.ordinal()] = 2;
		$SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$ = new int[PunchCard.PunchMode.values().length];
		$SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$[PunchCard.PunchMode.SELECT.ordinal()] = 1;
		$SwitchMap$com$xhb$logic$model$PunchCard$PunchMode$[PunchCard.PunchMode.BLANK.ordinal()] = 2;
	}
}
