/*
 * Hosts a class's growth list as a SearchGrowthFragment in fl_growth_list, built from a class
 * request with the classroom id passed by start and the current user's id. A click on the add view
 * goes through GrowthActivityClickListener to onTagClick, which opens AddGrowthRecorderActivity
 * for the same classroom.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.fragment.SearchGrowthFragment;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * A class's growth records (from the class home's growth tile), with a button to add a record
 * to the class.
 */
public class GrowthActivity extends BaseActivity {

    private static final String KEY_CLASSROOM_ID = "classroom_id";
    private static final int REQUEST_ADD_RECORD = 1;

    private String classroomId;

    public static void start(Activity activity, String classroomId) {
        Intent intent = new Intent(activity, GrowthActivity.class);
        intent.putExtra(KEY_CLASSROOM_ID, classroomId);
        activity.startActivity(intent);
    }

    @Override
    public void onPrepareData(Bundle bundle) {
        super.onPrepareData(bundle);
        setContentView(R.layout.activity_class_growth);
        classroomId = getIntent().getStringExtra(KEY_CLASSROOM_ID);

        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_growth_desc);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        findViewById(R.id.tv_growth_add).setOnClickListener(new GrowthActivityClickListener(this));

        // This runs only on a fresh start. On recreation the bundle is non-null, and the list
        // fragment added earlier comes back with the activity's restored fragments instead of
        // being built again.
        if (bundle == null) {
            GrowthGetListRequest request =
                    GrowthGetListRequest.createRequestByClass(classroomId, Myself.get().getUserId());
            loadRootFragment(R.id.fl_growth_list,
                    SearchGrowthFragment.newInstance(request, GrowthGetListRequest.RequestMode.GROWTH_QUERY));
        }
    }

    void onTagClick(View view) {
        // The id check lets this handler serve any view routed to it, but only the add view acts.
        if (view.getId() == R.id.tv_growth_add) {
            AddGrowthRecorderActivity.start(this, classroomId, REQUEST_ADD_RECORD);
        }
    }
}
