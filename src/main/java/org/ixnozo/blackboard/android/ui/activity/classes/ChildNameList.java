package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.core.AccountHelper;

import welvevio.android.injection.Injections;

/** The names of the signed-in parent's children, known from the account. */
class ChildNameList extends ArrayList<String> {
    ChildNameList(SetMyNameActivity activity) {
        addAll(Injections.getBean(AccountHelper.class).getChildNames());
    }
}
