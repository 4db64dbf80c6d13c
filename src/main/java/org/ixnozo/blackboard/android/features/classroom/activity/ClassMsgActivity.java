/*
 * Hosts ClassMsgInfoFragment for one classroom under a title bar with a back button. launch puts
 * the classroom id and a boolean flag into the intent. onCreate reads them back; the id stays null
 * and the flag false if the intent lacks them. It builds the fragment from both values and
 * attaches it to the container. Results of activities started from here are passed on to that
 * fragment.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.module.facade.base.ui.BaseActivity;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.home.fragment.ClassMsgInfoFragment;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassMsgActivity extends BaseActivity {

    private ClassMsgInfoFragment infoFragment;
    private String classroomId;
    private boolean extraFlag;


    /**
     * The id goes under "classroomId" and the flag under "extra_key". onCreate reads the same
     * keys, so both sides must change together.
     */
    public static void launch(Activity fromActivity, String classroomId, boolean extraFlag) {
        Intent intent = new Intent(fromActivity, ClassMsgActivity.class);
        intent.putExtra("classroomId", classroomId);
        intent.putExtra("extra_key", extraFlag);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_msg);
        if (getIntent() != null) {
            classroomId = getIntent().getStringExtra("classroomId");
            extraFlag = getIntent().getBooleanExtra("extra_key", false);
        }

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_msg);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        infoFragment = ClassMsgInfoFragment.newInstance(classroomId ,extraFlag);
        // Auto-load is switched off before the fragment is attached, so its first load asks the
        // server rather than the cache.
        infoFragment.setAutoLoad(false);
        loadRootFragment(R.id.container, infoFragment);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees each result first, then the hosted fragment gets it. The null check
        // covers a result arriving before onCreate has built the fragment.
        if (infoFragment != null) {
            infoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
