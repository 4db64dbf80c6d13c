/*
 * Shows a titled screen with one survey entry. Clicking the entry opens WebActivity on the
 * home-visit page for the classroom id that start put in the intent.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.melnofen.common_module.R;

import org.ixnozo.blackboard.android.features.web.WebActivity;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * Home-visit records of a class: the entry to the parents' home-visit survey, which opens in the
 * web container with the class id, so that the page can export the class's visit sheet.
 */
public class ClassHomeVisitRecordActivity extends BaseActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    /**
     * This id comes from the app's own R class, while the title view's id comes from the R
     * imported at the top.
     */
    @BindView(org.ixnozo.blackboard.android.R.id.parent_school_survey)
    RelativeLayout surveyLayout;

    private String classroomId;

    public static void start(Activity activity, String classroomId) {
        Intent intent = new Intent(activity, ClassHomeVisitRecordActivity.class);
        intent.putExtra("classroomId", classroomId);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(org.ixnozo.blackboard.android.R.layout.activity_class_home_visit_record);
        // Runs after setContentView and before titleView is used, because the bound fields stay
        // null until this call fills them.
        this.dispatchDelegateEvent();
        classroomId = getIntent().getStringExtra("classroomId");
        titleView.setTitleText(org.ixnozo.blackboard.android.R.string.home_visit_record);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        surveyLayout.setOnClickListener(new ClassHomeVisitRecordClickListener(this));
    }

    final void onSurveyClick(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        // The page URL ends with home-visit?roomId= and the id, e.g. roomId=42; a missing id is
        // joined in as the text null.
        intent.setData(Uri.parse("ixnozo_blackboard:\\" + IConstant.POST_CONN.NEW_WEB_URL
                + "home-visit?roomId=" + classroomId));
        // The id is also sent as a separate extra alongside the URL.
        intent.putExtra(IConstant.BUNDLE_EXTRA.KEY_VISIT_CLASSROOM_ID, classroomId);
        startActivity(intent);
    }
}
