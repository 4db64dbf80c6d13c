/*
 * Shows one growth activity as a list header with its author, content, tag and end date, a paged
 * list of entries below it, and a participate button. start packs the type, id and tag into the
 * intent, and onPrepareData reads them, binds the views, builds the header and an end-of-list
 * footer, wires the list to WeeklyActivityAdapter, requests the first page and then subscribes to
 * bus events. fetchActivities pages by activity id and a createTime cursor. It fills the
 * activities list, activityInfo and the applied and participated flags, which the header, button
 * and adapter are drawn from. Bus events for deleted, voted, updated or added entries and for
 * deleted comments edit activities in place. The participate button opens the add page, or for
 * type 1 shows an apply form first when the user has not applied yet.
 */
package org.ixnozo.blackboard.android.features.message.weekly.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.GrowthActivityFacade;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.growth.GrowthActivityResponse;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.weekly.adapter2.WeeklyActivityAdapter;
import org.ixnozo.blackboard.android.model.CommentEvent;
import org.ixnozo.blackboard.android.ui.dialog.ApplyFormFragment;
import org.ixnozo.blackboard.android.ui.widget.CanRefreshLayout;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class WeeklyActivityActivity extends BaseActivity implements View.OnClickListener, CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {

    /**
     * 1 selects the world title and the apply-first flow on the participate button; any other
     * value uses the weekly title and opens the add page directly.
     */
    private int activityType;
    private int activityId;
    private String worldTag;

    @BindView(R.id.layout_title)
    TitleView titleView;
    @BindView(R.id.tv_participate)
    TextView tvParticipate;
    @BindView(R.id.layout_refresh)
    CanRefreshLayout canRefreshLayout;
    private ListView listView;

    private LinearLayout headerView;
    private TextView nameView;
    private TextView contentView;
    private TextView timeView;
    private TextView tagView;
    private ImageView avatarView;

    /**
     * Entries shown below the header: replaced on refresh, appended on load-more and edited in
     * place by the bus handlers, each change followed by notifyDataSetChanged.
     */
    private List<GrowthActivity> activities = new ArrayList<>();
    /**
     * Stays null until a response carries it, and until then the participate button does nothing.
     */
    private GrowthActivityResponse.ActivityInfo activityInfo;
    private WeeklyActivityAdapter adapter;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the createTime of the last
     * entry loaded.
     */
    private long lastCreateTime;
    /**
     * Read when a page arrives: false clears activities before adding the new entries, true
     * appends them.
     */
    private boolean loadingMore;
    private TextView emptyView;

    /**
     * 是否已参加大赛
     */
    private boolean participated;

    /**
     * 是否已报名
     */
    private boolean applied;

    /**
     * The extras are read back by onPrepareData under the same keys.
     */
    public static void start(Activity activity, int activityType, int activityId, String worldTag) {
        Intent intent = new Intent(activity, WeeklyActivityActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("activityId", activityId);
        intent.putExtra("worldTag", worldTag);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_weekly_activity);

        // Missing extras fall back to 0 for the two ids and null for the tag.
        activityType = getIntent().getIntExtra("activityType", 0);
        activityId = getIntent().getIntExtra("activityId", 0);
        worldTag = getIntent().getStringExtra("worldTag");

        // Must run before initViews, which uses titleView, canRefreshLayout and tvParticipate.
        ButterKnife.bind(this);
        dispatchDelegateEvent();

        // The header and footer views are built first because initViews attaches the header and
        // the fetch callback attaches the footer; the bus subscriptions in finishRefresh are made
        // after the first fetch is requested.
        onForeground();
        onBackground();
        initViews();
        onRefresh();
        finishRefresh();
    }

    private void onForeground() {
        // Inflated without a parent so it can be added to the list as a header.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.weekly_activity_header_view, null);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        nameView = (TextView) headerView.findViewById(R.id.name);
        contentView = (TextView) headerView.findViewById(R.id.content);
        timeView = (TextView) headerView.findViewById(R.id.timer);
        tagView = (TextView) headerView.findViewById(R.id.tv_tag);
    }

    private void onBackground() {
        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        emptyView.setPadding(0, ContentUtils.dpToPx(10f), 0, 0);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_textsize));
        emptyView.setText(R.string.growth_no_data);
        emptyView.setTextColor(SkinResources.getInstance().getColor(R.color.bottom_all_text_color));
        // Footer height is the tabs_height dimension plus 45 dp, with the text placed at the top,
        // 10 dp down.
        emptyView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) (WeeklyActivityActivity.this.getResources().getDimension(R.dimen.tabs_height) +
                        ContentUtils.dpToPx(45f)))
        );
    }

    private void initViews() {
        // Type 1 gets the world title, and every other type gets the weekly one.
        if (activityType == 1) {
            titleView.setTitleText(R.string.world_activity_title);
        } else {
            titleView.setTitleText(R.string.weekly_activity_title);
        }

        titleView.showBackBtn()
                .setBackBtnOnClick(v -> onBackPressed());

        // Pull to refresh calls onRefresh and load-more calls onLoadMore; load-more is switched on
        // or off later by each response's hasMore flag.
        canRefreshLayout.setLoadMoreEnabled(true);
        canRefreshLayout.setRefreshEnabled(true);
        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.can_content_view);
        // Added before setAdapter; passing false keeps the header from being selectable.
        listView.addHeaderView(headerView, null, false);
        // The adapter is handed the activities list that the fetch and bus handlers change before
        // each notifyDataSetChanged call.
        adapter = new WeeklyActivityAdapter(this, activityType, activities);
        listView.setAdapter(adapter);

        tvParticipate.setOnClickListener(this);
    }

    private void finishLoadMore() {
        // Binds the header from activityInfo; with no info the header keeps its earlier text, but
        // the button and adapter still update.
        if (activityInfo != null) {
            if (activityInfo.getUser() != null) {
                ImageLoaderUtils.loadAvatar(this, activityInfo.getUser().getAvatar(), avatarView);
                nameView.setText(activityInfo.getUser().getRealname());
            }

            contentView.setText(activityInfo.getContent());
            tagView.setText(activityInfo.getTag());
            // Shows the stop-time label with a colon appended, followed by the end date.
            timeView.setText(ContentUtils.appendColon(getResources().getString(R.string.task_stop_time)) + DateUtils.formatDateOnly(activityInfo.getEndTime()));
        }

        updateParticipateButton(participated);
        adapter.setActivityInfo(activityInfo);
        adapter.notifyDataSetChanged();
    }

    private void updateParticipateButton(boolean participated) {
        // Once participated, the button is disabled, greyed and shows the already-participated
        // text; otherwise it is enabled and reads participate.
        tvParticipate.setEnabled(!participated);
        tvParticipate.setTextColor(SkinResources.getInstance().getColor(participated ? R.color.bottom_btn_text_dis_color : R.color.text_btn_black_color));
        tvParticipate.setText(participated ? R.string.you_are_already_participated : R.string.participate);
    }

    private void finishRefresh() {
        // Each subscription is kept through addDisposable, and each handler matches entries by the
        // record id of their content. A deletion removes the first matching entry and resets
        // participated so the button can be used again.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "DELETE_WEEK_WORK_SUCCESS", Long.class).subscribe(recordId -> {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).getContent() != null && recordId == activities.get(i).getContent().getRecordId()) {
                    activities.remove(i);
                    participated = false;
                    updateParticipateButton(participated);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }));

        // A vote flips hasVote on the matching entry; no count is changed here.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "VOTE_WEEK_WORK_SUCCESS", Long.class).subscribe(recordId -> {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).getContent() != null && recordId == activities.get(i).getContent().getRecordId()) {
                    activities.get(i).setHasVote(!activities.get(i).isHasVote());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }));

        // Swaps the matching entry for the received object, and the redraw is posted to the UI
        // thread.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "WEEKLY_ACTIVITY_UPDATE", GrowthActivity.class).subscribe(act -> {
            long recordId = act.getContent().getRecordId();
            for (int i = 0; i < activities.size(); i++) {
                if (recordId == activities.get(i).getContent().getRecordId()) {
                    activities.set(i, act);
                    break;
                }
            }
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }));

        // A new entry goes to the top of the list and marks the activity as participated.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "SEND_WEEK_WORK_SUCCESS", GrowthActivity.class).subscribe(afterAdd -> {
            activities.add(0, afterAdd);
            participated = true;
            updateParticipateButton(participated);
            adapter.notifyDataSetChanged();
        }));

        // Stops at the first entry whose record id matches, whether or not the comment id is found
        // there; the list is redrawn only when a comment was removed.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "DELETE_ACTIVITY_COMMENT", CommentEvent.class).subscribe(commentEvent -> {
            for (int i = 0; i < activities.size(); i++) {
                List<GrowthActivity.Comment> comments = activities.get(i).getComments();
                if (commentEvent.getRecordId() == activities.get(i).getContent().getRecordId()) {
                    for (int j = 0; j < comments.size(); j++) {
                        if (commentEvent.getCommentId() == comments.get(j).getId()) {
                            activities.get(i).getComments().remove(j);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    return;
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        if (v.getId() == R.id.tv_participate) {
            // Nothing is known about the activity before the first response, so the click is
            // ignored.
            if (activityInfo == null) {
                return;
            }
            // 类型不为 1 或已经报过名时，直接打开添加页；否则先报名
            if (activityType != 1 || applied) {
                WeeklyActivityAddActivity.start(this, activityType, activityInfo.getActivityId(), worldTag);
            } else {
                // The activity id is narrowed to int for the form.
                final ApplyFormFragment applyFragment = ApplyFormFragment.Factory.newInstance((int) activityInfo.getActivityId());
                // When the form submits, applyActivity runs. A successful response sets applied so
                // later clicks skip the form, then closes the form and opens the add page.
                applyFragment.setOnApplyListener(apply -> addDisposable(
                        GrowthActivityFacade.getInstance().applyActivity(apply)
                                .observe(new ValueListener<BooleanResponse>() {
                                    @Override
                                    public void onValue(BooleanResponse response) {
                                        if (response != null && response.isSuccessful()) {
                                            applied = true;
                                            applyFragment.onBackPressed();
                                            // 报名成功，之后跳转到添加页
                                            WeeklyActivityAddActivity.start(WeeklyActivityActivity.this, activityType, activityInfo.getActivityId(), worldTag);
                                        } else {
                                            // A null or unsuccessful response and an error both
                                            // only show the failure toast, leaving applied false.
                                            ToastHelper.show(R.string.weekly_apply_fail);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastHelper.show(R.string.weekly_apply_fail);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                })
                ));
                applyFragment.show(getSupportFragmentManager(), "fragment_apply_form");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onLoadMore() {
        // Keeps lastCreateTime so the next page starts after the last entry already shown.
        loadingMore = true;
        showEmpty2();
    }

    @Override
    public void onRefresh() {
        // Resets the cursor to 0 and marks the load as a refresh, so the arriving page replaces
        // the list. Example: after a page ending at createTime 1000, onLoadMore requests with 1000
        // and appends, while onRefresh requests with 0 and clears.
        loadingMore = false;
        lastCreateTime = 0L;
        showEmpty2();
    }

    private void showEmpty2() {
        fetchActivities(activityId, lastCreateTime);
    }

    /**
     * The lastCreateTime parameter hides the field, so the cursor update below writes through
     * WeeklyActivityActivity.this.
     */
    private void fetchActivities(int activityId, final long lastCreateTime) {
        addDisposable(GrowthRecordFacade.getInstance().findActivity(activityId, lastCreateTime)
                .observe(new ValueListener.ValueListenerBase<GrowthActivityResponse>() {
                    @Override
                    public void onValue(GrowthActivityResponse response) {
                        if (response != null) {
                            // Each response replaces activityInfo and both flags, even on
                            // load-more.
                            activityInfo = response.getActivityInfo();
                            if (!loadingMore) {
                                activities.clear();
                            }
                            if (response.getActivities() != null) {
                                activities.addAll(response.getActivities());
                            }
                            applied = response.isApplied();
                            participated = response.isParticipated();
                            // The header and button are bound before the cursor moves.
                            finishLoadMore();
                            if (activities != null && !activities.isEmpty()) {
                                // The new cursor is the createTime of the last entry now in the
                                // list.
                                WeeklyActivityActivity.this.lastCreateTime = activities.get(activities.size() - 1).getContent().getCreateTime();
                            }
                            if (!response.isHasMore()) {
                                // Reached on every final page, so any footer already added is
                                // removed first to keep a single copy.
                                listView.removeFooterView(emptyView);
                                listView.addFooterView(emptyView, null, false);
                                canRefreshLayout.setLoadMoreEnabled(false);
                            } else {
                                // More pages remain, so the footer is dropped and load-more is
                                // enabled again.
                                listView.removeFooterView(emptyView);
                                canRefreshLayout.setLoadMoreEnabled(true);
                            }
                        }

                        // Both spinners are stopped whichever gesture started the load, including
                        // when the response is null.
                        if (canRefreshLayout != null) {
                            canRefreshLayout.loadMoreComplete();
                            canRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error path stops both spinners the same way but leaves the list and
                        // flags unchanged.
                        super.onError(e);
                        if (canRefreshLayout != null) {
                            canRefreshLayout.loadMoreComplete();
                            canRefreshLayout.refreshComplete();
                        }
                    }
                }));
    }
}
