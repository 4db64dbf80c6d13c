/*
 * Shows growth-record reply notifications in a ListView backed by the replies list, for one
 * activity when the "activityId" intent extra is set. loadReplies replaces the list with the first
 * page. Clicking the footer runs onForeground, which appends the next page using lastCreateTime as
 * a cursor. Tapping a row fetches its growth record and opens GrowthDetailsActivity. The title's
 * clear button confirms in a dialog before asking the server to clear the replies. Views must
 * exist before any load, because every load callback writes to footerText and the adapter.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.module.rx.RxBusUtils;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.request.activity.ReplyNotificationMessageListRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.growth.GrowthReplyNotificationListResponse;
import com.ixravel.logic.model.growth.GrowthRecord;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.adapter.ReplyMessageAdapter;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.utils.SessionCache;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class GrowthReplyActivity extends PagerActivity<GrowthReplyNotificationListResponse> {

    private ListView listView;
    private BlankFillView blankView;

    private TextView footerText;
    private ReplyMessageAdapter adapter;
    /**
     * Holds the "activityId" extra, which onBackground and reloadReplies re-read from the intent.
     * When it is null or empty, onResume sets the session primary id to 0 and onForeground leaves
     * it out of the request.
     */
    private String activityId3;
    /**
     * Handed to ReplyMessageAdapter in initViews. Loads change this same list in place and then
     * call notifyDataSetChanged instead of assigning a new list.
     */
    private List<GrowthReplyNotificationListResponse.RecordReplyMessages> replies = new ArrayList<>();
    /**
     * Holds the create time of the last loaded reply, which is the paging cursor for show-more. A
     * value of 0 means no rows are loaded.
     */
    private long lastCreateTime = 0;
    /**
     * Stores the session primary id captured on the first row click, which is restored on every
     * later click. A value of -1 means nothing has been captured yet.
     */
    private int previousState = -1;

    @Override protected void onResume() {
        super.onResume();
        if (StringHelper.isEmpty(activityId3)) {
            SessionCache.getInstance().setPrimaryId(0);
        }
    }

    @Override protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.activity_growth_reply);
        // onBackground reads the activity id and sets the title first. initViews must run before
        // reloadReplies because the load callback writes to footerText and the adapter.
        onBackground();
        initViews();

        reloadReplies();
        // The recall-success bus event reloads the first page with the activity id already held,
        // without re-reading the intent.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "RECALL_ACTIVITY_RESULT_SUCCESS", String.class).subscribe(s -> this.loadReplies()));
    }

    @Override public void finishRefresh() {
        super.finishRefresh();
        // After a refresh, the intent is read again and the first page is reloaded, which replaces
        // the list.
        reloadReplies();
    }

    final void onReplyItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The footer added in initViews sits at position replies.size(), so clicks on it fail this
        // check and do nothing here.
        if (position < replies.size()) {
            String recordId = replies.get(position).getGrowthRecordReplyMessage().getRecordId();
            // A row with no record id only shows a toast and opens nothing.
            if (StringHelper.isEmpty(recordId)) {
                ToastHelper.show(R.string.activity_result_not_exist_tips);
                return;
            }
            GrowthRecordFacade.getInstance().getRecord(Myself.get().getUserId(), recordId, activityId3).subscribeValue(new ValueListener.ValueListenerBase<GrowthRecord>() {
                @Override public void onValue(GrowthRecord record) {
                    // The first click captures the current session primary id. Every later click
                    // writes that captured value back before opening details, so
                    // GrowthDetailsActivity always sees the value from the first click.
                    if (previousState == -1) {
                        previousState = SessionCache.getInstance().getPrimaryId();
                    }
                    SessionCache.getInstance().setPrimaryId(previousState);
                    GrowthDetailsActivity.startWithRecord(GrowthReplyActivity.this, record, activityId3);
                }
            });
        }
    }

    final void onShowMoreClick(View view) {
        onForeground();
    }

    private void loadReplies() {
        addDisposable(GrowthRecordFacade.getInstance().listReplyNotifications(activityId3).addObserver(showEmpty2()).subscribeValue(new ValueListener.ValueListenerBase<GrowthReplyNotificationListResponse>() {
            @Override public void onValue(GrowthReplyNotificationListResponse response) {
                if (response != null) {
                    List<GrowthReplyNotificationListResponse.RecordReplyMessages> rows = response.getRows();
                    if (rows != null) {
                        // A non-null rows list replaces the current contents. A null one keeps the
                        // old rows, but the footer is still updated below.
                        replies.clear();
                        replies.addAll(rows);
                        if (!rows.isEmpty()) {
                            GrowthReplyNotificationListResponse.RecordReplyMessages obj = rows.get(rows.size() - 1);
                            // Example: rows ending with create time 300 leave lastCreateTime at
                            // 300, which becomes the cursor for the next show-more.
                            lastCreateTime = obj.getGrowthRecordReplyMessage().getCreateTime();
                        } else {
                            // An empty first page resets the cursor, so the next onForeground
                            // falls back to the current time.
                            lastCreateTime = 0;
                        }
                    }
                    // Once the server reports no more pages, the footer turns into a static
                    // end-of-list label and stops accepting clicks; otherwise it is switched back.
                    if (!response.isHasMore()) {
                        footerText.setText(R.string.growth_no_data);
                        footerText.setTextSize(14);
                        footerText.setTextColor(SkinResources.getInstance().getColor2(R.color.bottom_all_text_color));
                        footerText.setOnClickListener(null);
                    } else {
                        footerText.setText(R.string.click_to_show_more);
                        footerText.setOnClickListener(new ReplyMoreClickListener(GrowthReplyActivity.this));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.replyList);
        blankView = (BlankFillView) findViewById(R.id.blankView);
        blankView.setContentText(getString(R.string.empty_comment_and_reply)).setImageResource(R.drawable.ic_blank_message);
        listView.setOnItemClickListener(new ReplyItemClickListener(this));
        // The footer is inflated without a parent. It is added after the adapter's rows, so its
        // list position equals replies.size().
        ViewGroup footer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.new_reply_footer_view, null);
        footerText = (TextView) footer.findViewById(R.id.more_data_tip);
        footerText.setText(R.string.click_to_show_more);
        // The footer starts in show-more mode until the first load reports whether more pages
        // exist.
        footerText.setOnClickListener(new ReplyMoreClickListener(this));
        listView.addFooterView(footer);
        adapter = new ReplyMessageAdapter(this, replies);
        listView.setAdapter(adapter);
    }

    private void reloadReplies() {
        // The extra is re-read on every reload, so a refresh uses the intent's current value.
        activityId3 = getIntent().getStringExtra("activityId");
        loadReplies();
    }

    /**
     * Loads the next page from the last create time and appends it. The subscription is registered
     * as a disposable, so it ends with the screen.
     */
    private void onForeground() {
        ReplyNotificationMessageListRequest request = new ReplyNotificationMessageListRequest();
        // With no cursor the current time is sent instead. Example: lastCreateTime 0 sends
        // System.currentTimeMillis(), while 300 sends 300.
        request.setCreateTime(lastCreateTime == 0 ? System.currentTimeMillis() : lastCreateTime);
        // With a null or empty id, the request carries no activity id at all.
        if (!StringHelper.isEmpty(activityId3)) {
            request.setActivityId(activityId3);
        }
        addDisposable(GrowthRecordFacade.getInstance().moreReplyNotifications(request).subscribeValue(new ValueListener.ValueListenerBase<GrowthReplyNotificationListResponse>() {
            @Override public void onValue(GrowthReplyNotificationListResponse response) {
                if (response != null) {
                    List<GrowthReplyNotificationListResponse.RecordReplyMessages> rows = response.getRows();
                    if (rows != null) {
                        // This path only switches the footer to the end-of-list label. Unlike
                        // loadReplies, it never restores show-more mode.
                        if (!response.isHasMore()) {
                            footerText.setText(R.string.growth_no_data);
                            footerText.setTextSize(14);
                            footerText.setTextColor(SkinResources.getInstance().getColor2(R.color.bottom_all_text_color));
                            footerText.setOnClickListener(null);
                        }
                        // Rows are appended and lastCreateTime moves to the last one, so another
                        // "show more" asks for the following page.
                        replies.addAll(rows);
                        if (!rows.isEmpty()) {
                            lastCreateTime = rows.get(rows.size() - 1).getGrowthRecordReplyMessage().getCreateTime();
                        }
                    }
                    // This runs even when rows is null, which redraws unchanged data.
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    private void onBackground() {
        activityId3 = getIntent().getStringExtra("activityId");
        // A null id selects the general reply title. An empty string still counts as non-null and
        // selects the activity title.
        if (activityId3 != null) {
            getTitleView().setTitleText(R.string.activity_reply_title);
        } else {
            getTitleView().setTitleText(R.string.growth_reply_title);
        }
        // Cancel only dismisses the dialog. Confirm dismisses it and then clears replies for the
        // value activityId3 holds at the moment of the click.
        getTitleView().setRightTextBtn(getString(R.string.clear), v -> CommonDialogService.getInstance()
            .createDialog(GrowthReplyActivity.this)
            .setTitle(R.string.confirm_clear)
            .setMessage(R.string.clear_reply_tips)
            .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
            .addButton(R.string.dialog_confirm, dialog -> {
                dialog.dismiss();
                clearAllReplies(activityId3);
            }, null)
            .show(getSupportFragmentManager(), "delete_all_msg_dialog"));
    }

    private void clearAllReplies(String activityId3) {
        GrowthRecordFacade.getInstance().clearReplyNotifications(activityId3).subscribeValue(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override public void onValue(BooleanResponse response) {
                // On failure, the server's message is shown when it has non-blank text, otherwise
                // the network-unavailable string.
                if (!response.isSuccessful()) {
                    String resp = response.getMessage();
                    if (StringHelper.isNotBlank(resp)) {
                        ToastHelper.show(resp);
                    } else {
                        ToastHelper.show(R.string.network_unavailable);
                    }
                } else {
                    // On success, the list is hidden, the blank view is shown and the clear button
                    // is hidden, so no second clear can be started.
                    listView.setVisibility(View.GONE);
                    blankView.setVisibility(View.VISIBLE);
                    getTitleView().getRightTextBtn().setVisibility(View.GONE);
                }
            }
        });
    }
}
