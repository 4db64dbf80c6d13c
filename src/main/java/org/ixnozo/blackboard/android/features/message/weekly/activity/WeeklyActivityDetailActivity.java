/*
 * Shows one growth activity record with its comments and lets the user add a comment. Rendering
 * and comment posting go through a WeeklyActivityAdapter kept as presenter. The presenter is built
 * from the record, the activity type and the activity info that start passes as intent extras.
 * Three RxBus subscriptions react to other screens: deleting this record closes the screen, an
 * open-IM event focuses the comment input, and a deleted comment is removed from the presenter's
 * list and redrawn. On destroy the presenter is released and its current record is posted under
 * WEEKLY_ACTIVITY_UPDATE.
 */
package org.ixnozo.blackboard.android.features.message.weekly.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.logic.http.response.growth.GrowthActivityResponse;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.weekly.adapter.WeeklyActivityAdapter;
import org.ixnozo.blackboard.android.features.message.weekly.widget.WeeklyDetailView;
import org.ixnozo.blackboard.android.model.CommentEvent;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.SessionCache;

public class WeeklyActivityDetailActivity extends BaseActivity {
    /**
     * Intent extra keys shared by start and onPrepareData.
     */
    private static String weeklyActivityKey = "weeklyActivity";
    private static String activityTypeKey = "activityType";
    private static String activityInfoKey = "activityInfo";

    WeeklyActivityAdapter presenter;
    private GrowthActivity activity;
    @BindView(R.id.weekly_detail_view)
    WeeklyDetailView weeklyDetailView;
    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.text_chat_bar)
    TextChatBar textChatBar;

    public static void start(Activity context, int activityType, GrowthActivity activity,GrowthActivityResponse.ActivityInfo activityInfo) {
        Intent intent = new Intent(context, WeeklyActivityDetailActivity.class);
        intent.putExtra(activityTypeKey, activityType);
        intent.putExtra(weeklyActivityKey, activity);
        intent.putExtra(activityInfoKey, activityInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_weekly_activity_details);
        // Views are bound before setupChatBar and the presenter use them.
        ButterKnife.bind(this);
        // Read before setupChatBar, whose hint uses the name of the record's author.
        activity = (GrowthActivity) getIntent().getSerializableExtra(weeklyActivityKey);
        setupChatBar();
        presenter = new WeeklyActivityAdapter(this, weeklyDetailView, activity,getIntent().getIntExtra(activityTypeKey, 0),(GrowthActivityResponse.ActivityInfo) getIntent().getSerializableExtra(activityInfoKey));
        presenter.bindData();
        addDisposable(RxBusUtils.getOrCreateSubject(this, "DELETE_WEEK_WORK_SUCCESS", Long.class)
                .subscribe((recordId) -> {
                    // Only a deletion of this exact record id closes the screen; a record without
                    // content never matches.
                    if (activity.getContent() != null && activity.getContent().getRecordId() == recordId){
                        finish();
                    }
                }));
        addDisposable(RxBusUtils.getOrCreateSubject(this, "WEEKLY_OPEN_IM", String.class)
                .subscribe((uid) -> {
                    textChatBar.focusInput();
                }));
        addDisposable(RxBusUtils.getOrCreateSubject(this, "DELETE_ACTIVITY_COMMENT", CommentEvent.class)
                .subscribe((commentEvent) -> {
                    List<GrowthActivity.Comment> comments = presenter.getGrowthActivity().getComments();
                    // Removes only the first comment with the matching id, then redraws the view
                    // and stops looking.
                    for (int i = 0; i < comments.size(); i++) {
                        if (commentEvent.getCommentId() == comments.get(i).getId()) {
                            comments.remove(i);
                            weeklyDetailView.setCommentDatas(comments);
                            weeklyDetailView.notifyDataChanged();
                            return;
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the session cache's primary id each time the screen leaves the foreground.
        SessionCache.getInstance().setPrimaryId(-1);
        textChatBar.hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.release();
        // Posted after release and carries the presenter's current record, which includes any
        // comment removals made above.
        RxBusUtils.postEvent("WEEKLY_ACTIVITY_UPDATE", presenter.getGrowthActivity());
    }

    private void setupChatBar() {
        setupTitleBar();
        // The hint names the author only when content and user are both present; otherwise the
        // hint is left unchanged.
        if (activity != null && activity.getContent() != null && activity.getContent().getUser() != null) {
            textChatBar.setHint(getString(R.string.comment_to_record, activity.getContent().getUser().getRealname()));
        }
        textChatBar.setChatImageEnable(false);
        textChatBar.setOnSendClick((v, text, data, isAudio) -> {
            // Whitespace-only text is rejected: "  " passes the first check, trims to "" and is
            // caught by the second.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(R.string.input_text);
                return;
            }
            text = text.trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(R.string.input_text);
                return;
            }
            // The comment goes to this record's id; afterwards the input is cleared, the face
            // panel is hidden and the keyboard is shown again.
            presenter.addComment(activity.getContent().getRecordId(), text, null, 0);
            textChatBar.clearInput();
            textChatBar.hideFacePanel();
            ContentUtils.showKeyboard(textChatBar);
        });
    }

    private void setupTitleBar() {
        titleView.setTitleText(R.string.works_detail);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
    }
}
