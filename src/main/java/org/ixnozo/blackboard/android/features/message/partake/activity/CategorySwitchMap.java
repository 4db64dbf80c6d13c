/*
 * Lookup table indexed by Message.Category ordinal: PUNCHCARD maps to 1, ACTIVITY to 2, and every
 * other category keeps the default 0, so a switch on these codes can branch by category.
 */
package org.ixnozo.blackboard.android.features.message.partake.activity;

import com.ixravel.logic.model.Message;

/**
 * Message.Category 的 switch 映射表
 *
 */
public final class CategorySwitchMap {
	public static final int[] $SwitchMap$com$xhb$logic$model$Message$Category = new int[Message.Category.values().length];

	static {
		$SwitchMap$com$xhb$logic$model$Message$Category[Message.Category.PUNCHCARD.ordinal()] = 1;
		$SwitchMap$com$xhb$logic$model$Message$Category[Message.Category.ACTIVITY.ordinal()] = 2;
	}
}
