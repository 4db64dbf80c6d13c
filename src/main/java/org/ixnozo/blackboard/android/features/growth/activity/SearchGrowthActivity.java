/*
 * Hosts SearchGrowthFragment to show growth search results. The startSearch overloads put the list
 * request, title, request mode and teacher-observer flag into intent extras. onPrepareData reads
 * them back, adds the fragment under a fixed tag and applies the title. onResume writes session
 * ids chosen by the mode, onDestroy sets the primary id to -1, and activity results are passed to
 * the fragment found by that tag.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.common.module.facade.base.ui.BaseActivity;
import com.google.common.base.Optional;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest.RequestMode;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.fragment.SearchGrowthFragment;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.SessionCache;

public class SearchGrowthActivity extends BaseActivity {

    private TitleView titleView;
    private RequestMode requestMode;
    private boolean isTeacherObserver = false;

    public static void startSearch(Activity activity, GrowthGetListRequest request, String title, RequestMode model) {
        // When no observer flag is given, the extra ends up stored as false.
        startSearch(activity, request, title, model, Optional.<Boolean>absent());
    }

    public static void startSearch(Activity activity, GrowthGetListRequest request, String title, RequestMode model, boolean isTeacherObserver) {
        startSearch(activity, request, title, model, Optional.of(isTeacherObserver));
    }

    public static void startSearch(Activity activity, GrowthGetListRequest request, String title, RequestMode model, Optional<Boolean> isTeacherObserver) {
        Intent intent = new Intent(activity, SearchGrowthActivity.class);
        intent.putExtra("KEY_REQUEST", request);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_MODEL", model);
        // or(false) turns an absent flag into false, so this extra is always written.
        intent.putExtra("KEY_IS_TEACHER_OBSERVER", isTeacherObserver.or(false));
        activity.startActivity(intent);
    }

    @Override
    public void onPrepareData(Bundle args) {
        super.onPrepareData(args);
        setContentView(R.layout.activity_label_result);
        // The layout must be set before initTitleBar, because initTitleBar looks up the title view
        // in it.
        initTitleBar();
        if (getIntent() != null) {
            requestMode = (RequestMode)getIntent().getSerializableExtra("KEY_MODEL");
            GrowthGetListRequest request = (GrowthGetListRequest)getIntent().getSerializableExtra("KEY_REQUEST");
            isTeacherObserver = getIntent().getBooleanExtra("KEY_IS_TEACHER_OBSERVER", false);

            // The tag must match the one onActivityResult looks up. commitAllowingStateLoss lets
            // the commit go through even after the activity state has been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(skin.support.design.R.id.container, SearchGrowthFragment.newInstance(request, requestMode), "SearchGrowthFragment")
                    .commitAllowingStateLoss();

            // When the extra is null or empty, the default activities title set by initTitleBar
            // stays.
            String title = getIntent().getStringExtra("KEY_TITLE");
            if (!TextUtils.isEmpty(title))
                titleView.setTitleText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTIVITY_JOINER sets primary id 1, or secondary id 4 for a teacher observer with the
        // primary left unchanged. Every other mode sets primary id 3.
        if (requestMode.equals(RequestMode.ACTIVITY_JOINER)) {
            if (!isTeacherObserver) {
                SessionCache.getInstance().setPrimaryId(1);
            } else {
                SessionCache.getInstance().setSecondaryId(4);
            }
        } else {
            SessionCache.getInstance().setPrimaryId(3);
        }
    }

    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.mTitleView);
        titleView.setTitleText(R.string.activities_small);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionCache.getInstance().setPrimaryId(-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment only when it is attached under the tag used in onPrepareData.
        // Otherwise they are dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchGrowthFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
