package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The badge (ClassInfoActivity) shows the picture choice; the avatar (MyClassCardActivity) opens the member card dialog. */
class HeadClickListener implements View.OnClickListener {
    private ClassInfoActivity infoActivity;
    private MyClassCardActivity cardActivity;

    HeadClickListener(ClassInfoActivity activity) {
        this.infoActivity = activity;
    }

    HeadClickListener(MyClassCardActivity activity) {
        this.cardActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (infoActivity != null) {
            infoActivity.pictureSelectLayout.setVisibility(View.VISIBLE);
        } else {
            cardActivity.showMemberDialog();
        }
    }
}
