/*
 * Offers an alias when the name is taken. Confirming dismisses the dialog and joins with the
 * child's name followed by the relationship in parentheses. Declining only dismisses it.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.dialog.CommonDialog;

/** "Use this alias": joins under the child's name told apart by the relationship. */
class SameNameDialogCallback implements CommonDialog.Callback {
    private final ClassJoinActivity1 activity;
    private final CommonDialog dialog;

    SameNameDialogCallback(ClassJoinActivity1 activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onPositive() {
        dialog.dismiss();
        // For childName 小明 and relationshipText 爸爸 the joined name is 小明(爸爸).
        CheckChildNameCallback.join(activity, activity.childName + "(" + activity.relationshipText + ")");
    }

    @Override
    public void onNegative() {
        dialog.dismiss();
    }
}
