/*
 * Shows a paged list of system notifications with pull-to-refresh, load-more and a clear-all
 * action. Each fetch goes through loadNotices, which takes a timestamp cursor: 0 for the first
 * page, or the lastTimestamp saved from the previous non-empty response for the next page. The
 * response handler replaces or extends the notices list that the adapter renders, then chooses
 * between the empty view, an end-of-list footer, or leaving load-more enabled. Clearing asks for
 * confirmation and, on success, empties the same list.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.SystemNotificationResponse;
import com.ixravel.logic.model.SystemNotification;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.features.user.adapter.NotificationAdapter;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.SessionCache;

public class SystemNotificationActivity extends PagerActivity<SystemNotificationResponse>
        implements OnLoadMoreListener, OnRefreshListener {
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private BlankFillView emptyView;
    private NotificationAdapter adapter;
    /**
     * The adapter is given this same list, so changing it and then calling notifyDataSetChanged is
     * what updates the screen.
     */
    private List<SystemNotification> notices = new ArrayList<SystemNotification>();
    private CommonDialog.Builder clearDialog;
    private TextView footerView;
    /**
     * Paging cursor, taken only from a response that carried notices and passed to the next
     * load-more request.
     */
    private long lastTimestamp;

    public static void start(Context context) {
        Intent i = new Intent(context, SystemNotificationActivity.class);
        context.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);
        initViews();

        // Starts from the first page, and load-more stays off until a response turns it back on.
        loadNotices(0L, false);
    }

    private void loadNotices(long timestamp, final boolean more) {
        // Removes any end-of-list footer from an earlier load and re-enables load-more when the
        // network is up, so each request starts in the state where more may follow.
        hideFooter();

        addDisposable(MiscFacade.getInstance().fetchSystemNotices(timestamp)
                .with(showEmpty2())
                .subscribe(new ValueListener.ValueListenerBase<SystemNotificationResponse>() {
                    @Override
                    public void onValue(SystemNotificationResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(SystemNotificationResponse response) {
                        // Both indicators are stopped because this handler serves refresh and
                        // load-more alike.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        if (response != null && response.getSystemNotices() != null
                                && !response.getSystemNotices().isEmpty()) {
                            lastTimestamp = response.getLastTimestamp();
                            // A refresh replaces the list, and load-more appends only when a first
                            // page is already present. For example, 20 notices followed by a
                            // load-more returning 5 gives 25, with lastTimestamp taken from the
                            // second response.
                            if (!more) {
                                notices.clear();
                                notices.addAll(response.getSystemNotices());
                            } else if (!notices.isEmpty()) {
                                notices.addAll(response.getSystemNotices());
                            }
                        }
                        // A null response falls to the else branch, as does one that reports more
                        // pages.
                        if (response != null && !response.isHasMore()) {
                            if (notices.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                getTitleView().getRightTextBtn().setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                getTitleView().getRightTextBtn().setVisibility(View.VISIBLE);
                                // The false argument makes the footer not selectable.
                                listView.addFooterView(footerView, null, false);
                            }
                            // With no more pages, load-more stays off until hideFooter turns it
                            // back on at the next request.
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            hideFooter();
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
        );
    }

    private void initViews() {
        getTitleView().setTitleText(R.string.me_setting_notification);
        getTitleView().setRightTextBtn(R.string.clear, v -> showClearDialog());

        emptyView = findViewById(R.id.piv_state_loading);
        emptyView.setContentText(getString(R.string.no_system_message_yet));
        emptyView.setImageResource(R.drawable.img_100px_ring);

        listView = findViewById(R.id.can_content_view);
        adapter = new NotificationAdapter(this, R.layout.item_system_notification, notices);

        refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        footerView = new TextView(this);
        footerView.setSingleLine();
        footerView.setGravity(Gravity.CENTER);
        // The footer is 56dp tall, converted to pixels for the list's layout params. It is built
        // once here and attached only when the last page arrives.
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 56.0F)));
        footerView.setText(R.string.all_load_compeleted);
        footerView.setTextSize(12);
        footerView.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
        // Disabled until the first response's path through hideFooter decides whether more can
        // load.
        refreshLayout.setEnableLoadMore(false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionCache.getInstance().setPrimaryId(0);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Without a first page there is no cursor, so the load-more indicator is just stopped.
        if (notices == null || notices.isEmpty()) {
            refreshLayout.finishLoadMore();
        } else {
            loadNotices(lastTimestamp, true);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadNotices(0, false);
    }

    @Override
    public void finishRefresh() {
        // After the base class's refresh handling, the first page is fetched again.
        super.finishRefresh();
        loadNotices(0, false);
    }

    private void hideFooter() {
        if (footerView != null) {
            listView.removeFooterView(footerView);
            // Load-more is re-enabled only with network access; otherwise it keeps its current
            // state.
            if (NetworkUtils.isNetworkAvailable(this)) {
                refreshLayout.setEnableLoadMore(true);
            }
        }
    }

    private void showClearDialog() {
        // The dialog builder is built on the first tap and reused for later ones.
        if (clearDialog == null) {
            clearDialog = ((CommonDialog.Builder) CommonDialogService.getInstance().newDialog(this).setTitle(R.string.confirm_clear))
                    .setMessage(R.string.clear_system_notice_tips)
                    .addButton(getString(R.string.dialog_cancel), CommonDialog::close, null)
                    .addButton(getString(R.string.dialog_confirm), dialog -> {
                        // The clear request runs while the dialog is closed at once below, without
                        // waiting for the result, and a response that is not successful leaves the
                        // screen unchanged.
                        MiscFacade.getInstance().clearSystemNotices().subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                            @Override
                            public void onValue(BooleanResponse response) {
                                handleResponse(response);
                            }

                            public void handleResponse(BooleanResponse response) {
                                if (response.isSuccessful()) {
                                    // On success the screen is put in the same state as an empty
                                    // final page: list emptied, footer removed, empty view shown
                                    // and the clear button hidden.
                                    notices.clear();
                                    adapter.notifyDataSetChanged();
                                    listView.removeFooterView(footerView);
                                    emptyView.setVisibility(View.VISIBLE);
                                    getTitleView().getRightTextBtn().setVisibility(View.GONE);
                                    ToastHelper.show(R.string.common_success);
                                }
                            }
                        });
                        dialog.close();
                    }, null);
        }
        clearDialog.show(getSupportFragmentManager(), "ClearNotificationDialog");
    }
}
