/*
 * Lookup table from Classroom.Role ordinal to a small branch number. MANAGER gives 1, ADMIN gives
 * 2, and every other role keeps the array default of 0.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import com.ixravel.logic.model.Classroom;

// Classroom.Role 到 switch 分支序号的映射
final public class RoleSwitchMap {
    public static final int[] $SwitchMap$com$xhb$logic$model$Classroom$Role = new int[Classroom.Role.values().length];

    static {
        $SwitchMap$com$xhb$logic$model$Classroom$Role[Classroom.Role.MANAGER.ordinal()] = 1;
        $SwitchMap$com$xhb$logic$model$Classroom$Role[Classroom.Role.ADMIN.ordinal()] = 2;
    }
}
