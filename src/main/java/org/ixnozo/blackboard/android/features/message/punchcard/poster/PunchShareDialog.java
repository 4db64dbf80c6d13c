package org.ixnozo.blackboard.android.features.message.punchcard.poster;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ixravel.logic.model.punch.PunchTaskShareInfo;

import org.ixnozo.blackboard.android.R;

/**
 * The punch poster offered halfway through a punch card, before the user has a result: it carries
 * the classroom's name where the member poster shows the user.
 */
public class PunchShareDialog extends PunchPosterDialog {

    private final String classroomName;

    public PunchShareDialog(Context context, PunchTaskShareInfo shareInfo, String classroomName) {
        super(context, shareInfo, null, false);
        this.classroomName = classroomName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (classroomName != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(classroomName);
        }
    }
}
