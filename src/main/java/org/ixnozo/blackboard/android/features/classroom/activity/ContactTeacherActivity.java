/*
 * Hosts a PrivateReceiverFragment for one classroom, whose id travels from start through the
 * intent extras to the root fragment.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.module.facade.base.ui.BaseFragment;

import org.ixnozo.blackboard.android.features.chat.fragment.PrivateReceiverFragment;
import org.ixnozo.blackboard.android.features.main.activity.BaseRootActivity;

public class ContactTeacherActivity extends BaseRootActivity {

    /**
     * Packs the id under the "classroomId" extra that initRootFragment reads back.
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, ContactTeacherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("classroomId", id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected Class<PrivateReceiverFragment> getFragmentClass() {
        return PrivateReceiverFragment.class;
    }

    @Override
    public BaseFragment createRootFragment() {
        return initRootFragment();
    }

    /**
     * Uses an empty id when the intent has no extras, and always passes true as the second
     * argument.
     */
    public PrivateReceiverFragment initRootFragment() {
        return PrivateReceiverFragment.newInstance(getIntent().getExtras() != null ? getIntent().getExtras().getString("classroomId") : "", true);
    }
}
