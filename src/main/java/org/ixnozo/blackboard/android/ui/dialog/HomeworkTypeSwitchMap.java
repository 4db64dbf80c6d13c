/*
 * Holds a lookup table indexed by HomeworkResultMark.Type ordinal. STAR maps to 1, SCORE maps to
 * 2, and every other type stays 0, for use in switch statements.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import com.ixravel.logic.model.HomeworkResultMark;

public final class HomeworkTypeSwitchMap {

    public static final int[] $SwitchMap$com$xhb$logic$model$HomeworkResultMark$Type = new int[HomeworkResultMark.Type.values().length];

    static {
        $SwitchMap$com$xhb$logic$model$HomeworkResultMark$Type[HomeworkResultMark.Type.STAR.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$HomeworkResultMark$Type[HomeworkResultMark.Type.SCORE.ordinal()] = 2;
    }
}
