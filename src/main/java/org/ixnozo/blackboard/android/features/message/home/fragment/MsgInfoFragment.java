/*
 * Runs the home message list, which has a top-message header row that shows the pinned-message
 * count and opens TopMessageActivity. onLazyInitView subscribes to bus events that redraw rows,
 * mark them read, refresh, scroll, or update joined state, and also observes the top-message
 * count. Teacher and parent guide dialogs are posted on a main-thread handler 300 ms after their
 * checks pass. Each guide needs the fragment to be visible, currentTab to be set with zero items
 * and the first row to be fully visible. Each guide is recorded per user in SharedPreferences so
 * it is shown once, and onDestroy cancels any pending post.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.rx.RxBusUtils;
import com.ding.statusbarlib.e;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.facade.SpokenMessageFacade;
import com.ixravel.logic.model.Message;

import java.util.List;

import org.json.JSONObject;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.common.activity.TopMessageActivity;
import org.ixnozo.blackboard.android.features.message.common.fragment.TopMessageDialogFragment;
import org.ixnozo.blackboard.android.features.message.home.callback.ItemCounter;
import org.ixnozo.blackboard.android.features.message.home.presenter.MessageHomePresenter;
import org.ixnozo.blackboard.android.mvp.BasePresenter;

public class MsgInfoFragment extends BaseMsgInfoFragment {

    /**
     * Bound to the main looper rather than the view lifecycle, so onDestroy must remove pending
     * guide posts itself.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Changed only by setVisibleToUser; while false, both schedule methods return at once.
     */
    private boolean visibleToUser = false;
    /**
     * Created lazily and reused, so removeCallbacks can cancel an earlier pending post of the same
     * instance.
     */
    private ParentGuideRunnable parentGuideTask;
    private TeacherGuideRunnable teacherGuideTask;

    /**
     * These three header views stay null until ensureTopMessageView inflates them;
     * updateTopMessageCount does nothing while the container is null.
     */
    private View topMessageView;
    private TextView topMessageContent;
    private View topMessageContainer;

    /**
     * Both guides check that this is non-null with zero items, at scheduling time and again just
     * before showing; while it is null, no guide is shown.
     */
    private ItemCounter currentTab;

    public void setCurrentTab(ItemCounter currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    protected BasePresenter createPresenter() {
        return updateHintVisibility();
    }

    /**
     * The type goes into the arguments under "type_from_key"; none of the code here reads it back.
     */
    public static MsgInfoFragment newInstance(int type) {

        final Bundle args = new Bundle();
        args.putInt("type_from_key", type);

        final MsgInfoFragment fragment = new MsgInfoFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, passing true with the refresh layout.
        loadData(refreshLayout, true);
    }

    public void setRefreshEnabled(boolean b) {
        refreshLayout.setEnableRefresh(b);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        refreshDraftIcon();
    }

    private void refreshDraftIcon() {
        // The header at adapter index 0 shifts every row, so positions get the header count added:
        // position 2 with one header redraws adapter row 3.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM_POSITION", Integer.class)
                .subscribe(position -> {
                    getAdapter().notifyItemChanged(position + getAdapter().getHeaderLayoutCount());
                    updateUnreadDots();
                }));
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM", Message.class)
                .subscribe(userMessage -> {
                    // contains and indexOf rely on Message equality; a message not in the list is
                    // ignored.
                    if (getAdapter() != null && getAdapter().getData().contains(userMessage)) {
                        getAdapter().notifyItemChanged(getAdapter().getData().indexOf(userMessage) + getAdapter().getHeaderLayoutCount());
                        updateUnreadDots();
                    }
                }));
        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_MAIN_FRAGMENT_ITEM_READ", String.class).subscribe(msgId -> {
            // Finds the first row whose id matches, clears its unread count, redraws it with the
            // header offset, updates the dots and stops; an unknown id changes nothing.
            final List<Message> data = getAdapter().getData();

            for (int i = 0; i < data.size(); i++) {
                final Message message = data.get(i);
                if (message.getId().equals(msgId)) {
                    message.setUnreadCount(0);
                    getAdapter().notifyItemChanged(i + getAdapter().getHeaderLayoutCount());
                    updateUnreadDots();
                    break;
                }
            }
        }));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "REFRESH_TAB_DATA", Integer.class).subscribe(integer -> {
            // Only the value 0 triggers a refresh; any other value is ignored.
            if (integer.intValue() == 0) {
                refreshList();
            }
        }));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "MOVE_TO_TOP", String.class).subscribe(realReadTime -> scrollToTop()));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "CLASS_OUT", String.class).subscribe(realReadTime -> onRefresh(refreshLayout)));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "submitAITaskSuccess", String.class).subscribe(this::onAiTaskSubmitted));
        addDisposable(RxBusUtils.getOrCreateSubject(this, "revokeHomework", String.class).subscribe(this::onHomeworkRevoked));

        // Keeps the header in step with later count changes, and the call below applies the
        // current count at once.
        addDisposable(MessageFacade.getInstance().observeTopCount().subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                onCount((Integer) value);
            }

            public void onCount(Integer count) {
                updateTopMessageCount(count);
            }
        }));

        updateTopMessageCount(MessageFacade.getInstance().getTopMessageCount());
    }

    /**
     * Only a payload that has a "homeworkId" key marks that message as joined; any other payload
     * is ignored.
     */
    private void onAiTaskSubmitted(String topicIdsJson) {
        JSONObject jsonObject = SafeJson.parseObject(topicIdsJson);
        if (SafeJson.hasKey(jsonObject, "homeworkId")) {
            String msgId = jsonObject.optString("homeworkId");
            SpokenMessageFacade.getInstance().markJoined(msgId);
        }
    }

    /**
     * Same check as onAiTaskSubmitted, but it marks the homework message as unjoined.
     */
    private void onHomeworkRevoked(String json) {
        JSONObject jsonObject = SafeJson.parseObject(json);
        if (SafeJson.hasKey(jsonObject, "homeworkId")) {
            String msgId = jsonObject.optString("homeworkId");
            SpokenMessageFacade.getInstance().markUnjoined(msgId);
        }

    }

    /**
     * Does nothing before the header exists. A count of 3 shows the header with 3 formatted into
     * the text and tries the parent guide, while a count of zero or less hides it.
     */
    private void updateTopMessageCount(int count) {
        if (topMessageContainer != null) {
            if (count > 0) {
                this.topMessageContainer.setVisibility(View.VISIBLE);
                this.topMessageContent.setText(getResources().getString(R.string.top_message_head_content, count));
                scheduleParentGuide();
            } else {
                this.topMessageContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Beyond the shared checks, the newest message must exist and have been sent by the current
     * user, and the teacher guide must not be recorded as shown yet.
     */
    private void scheduleTeacherGuide() {
        if (!visibleToUser) {
            return;
        }

        if (currentTab != null && currentTab.getItemCount() == 0) {
            if (isFirstItemVisible()) {

                List<Message> messages = getAdapter().getData();
                if (!messages.isEmpty()) {
                    Message message = messages.get(0);
                    // Only when the newest message was sent by the current user
                    if (Myself.get().getUserId().equals(message.getSenderId()) && !isTeacherGuideShown()) {
                        if (teacherGuideTask == null) {
                            teacherGuideTask = new TeacherGuideRunnable();
                        }
                        // Removing before posting turns repeated calls within 300 ms into one
                        // pending show.
                        handler.removeCallbacks(teacherGuideTask);
                        handler.postDelayed(teacherGuideTask, 300L);
                    }

                }
            }
        }
    }

    /**
     * Non-teachers always get true, so they never see the teacher guide; for teachers the key is
     * the fixed prefix joined with the user id.
     */
    private boolean isTeacherGuideShown() {
        if (Myself.get().isTeacher()) {
            SharedPreferences prefs = MainApplication.installExceptionHandler().getSharedPreferences("FIRST_SHOW_GUIDE", Context.MODE_PRIVATE);
            return prefs.getBoolean("FIRST_SHOW_GUIDE_TEACHER".concat(Myself.get().getUserId()), false);
        }
        return true;
    }

    private class TeacherGuideRunnable implements Runnable {

        @Override
        public void run() {
            showTeacherGuideDialog();
        }
    }

    private void showTeacherGuideDialog() {

        TopMessageDialogFragment fragment = TopMessageDialogFragment.newInstance();

        // Starts from dimension defaults; if at least two children are laid out, the second one
        // moves the margin down by its top and sets the height. It turns isTopVisible on when that
        // height is greater than space_large_384.
        int topMargin = (int) getResources().getDimension(R.dimen.space_large_44);
        int guideHeight = (int) getResources().getDimension(R.dimen.space_large_384);
        boolean isTopVisible = false;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            if (layoutManager.getChildCount() > 1) {
                View child = layoutManager.getChildAt(1);
                if (child != null) {
                    topMargin += child.getTop();
                    guideHeight = child.getMeasuredHeight();
                    if (guideHeight > (int) getResources().getDimension(R.dimen.space_large_384)) {
                        isTopVisible = true;
                    } else {
                        isTopVisible = false;
                    }
                }
            }
        }
        fragment.setTopContentVisible(isTopVisible);
        fragment.setTopMargin(topMargin);
        fragment.setGuideHeight(guideHeight);
        fragment.setContentText(getResources().getString(R.string.top_message_long_press_this_message_whole_class_top));
        // The guide is shown only once per user
        SharedPreferences prefs = MainApplication.installExceptionHandler().getSharedPreferences("FIRST_SHOW_GUIDE", Context.MODE_PRIVATE);
        // The flag is committed before the item-count check, so a guide skipped because the tab
        // count changed during the delay still counts as shown.
        prefs.edit().putBoolean("FIRST_SHOW_GUIDE_TEACHER".concat(Myself.get().getUserId()), true).commit();
        if (currentTab != null && currentTab.getItemCount() == 0) {
            fragment.show(getChildFragmentManager(), "TopMessageDialogFragment");
        }
    }


    /**
     * Beyond the shared checks, the top-message count must be above zero and the parent guide must
     * not be recorded as shown yet.
     */
    private void scheduleParentGuide() {
        if (!visibleToUser) {
            return;
        }

        if (currentTab != null && currentTab.getItemCount() == 0) {
            if (isFirstItemVisible()) {

                if (MessageFacade.getInstance().getTopMessageCount() > 0) {
                    if (!isParentGuideShown()) {
                        if (parentGuideTask == null) {
                            parentGuideTask = new ParentGuideRunnable();
                        }
                        handler.removeCallbacks(parentGuideTask);
                        handler.postDelayed(parentGuideTask, 300L);
                    }
                }

            }
        }
    }

    /**
     * Each visibility change re-runs both schedule checks, so a guide whose conditions were met
     * while hidden can be posted once the fragment is shown.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        scheduleParentGuide();
        scheduleTeacherGuide();
    }

    /**
     * Teachers always get true, so only non-teachers can see the parent guide.
     */
    private boolean isParentGuideShown() {
        if (!Myself.get().isTeacher()) {
            SharedPreferences prefs = MainApplication.installExceptionHandler().getSharedPreferences("FIRST_SHOW_GUIDE", Context.MODE_PRIVATE);
            return prefs.getBoolean("FIRST_SHOW_GUIDE_PARENT".concat(Myself.get().getUserId()), false);
        }
        return true;
    }

    private class ParentGuideRunnable implements Runnable {

        @Override
        public void run() {
            showParentGuideDialog();
        }
    }

    private void showParentGuideDialog() {
        TopMessageDialogFragment fragment = TopMessageDialogFragment.newInstance();
        int[] location = new int[2];
        topMessageContainer.getLocationOnScreen(location);

        // Places the guide over the header by taking its on-screen y minus the value from e.a,
        // with the header's measured height as the guide height.
        int topMargin = location[1] - e.a(getContext());
        int guideHeight = topMessageContainer.getMeasuredHeight();
        fragment.setTopMargin(topMargin);
        fragment.setGuideHeight(guideHeight);
        fragment.setContentText(getResources().getString(R.string.top_message_posted_or_cancelled_by_class_teacher));
        SharedPreferences prefs = MainApplication.installExceptionHandler().getSharedPreferences("FIRST_SHOW_GUIDE", Context.MODE_PRIVATE);
        // As with the teacher guide, the flag is written whether or not the dialog ends up shown.
        prefs.edit().putBoolean("FIRST_SHOW_GUIDE_PARENT".concat(Myself.get().getUserId()), true).commit();
        if (currentTab != null && currentTab.getItemCount() == 0) {
            fragment.show(getChildFragmentManager(), "TopMessageDialogFragment");
        }
    }

    /**
     * Adapter position 0 is the top-message header, so this is true only when the header is fully
     * on screen; any layout manager other than LinearLayoutManager gives false.
     */
    private boolean isFirstItemVisible() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            return position == 0;
        }
        return false;
    }

    /**
     * Inflates the header only once and adds it to the adapter; it wires clicks on the container
     * to onTopMessageClick.
     */
    private void ensureTopMessageView() {
        if (topMessageView == null) {
            LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
            topMessageView = inflater.inflate(R.layout.layout_top_msg, recyclerView, false);
            topMessageContainer = topMessageView.findViewById(R.id.headTopMessageCl);
            topMessageContent = topMessageView.findViewById(R.id.headContentTv);
            topMessageContainer.setOnClickListener(new MsgInfoClickListener(this));
            this.getAdapter().addHeaderView(topMessageView);
        }
    }

    final void onTopMessageClick(View view) {
        // A detached fragment has no activity, and the click is then ignored.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TopMessageActivity.launch(activity);
        }
    }

    @Override
    protected void initRecyclerView(View contentView) {
        super.initRecyclerView(contentView);
        // The header is added after super has set up the recycler view and adapter that it needs.
        ensureTopMessageView();
    }

    @Override
    public void showData(List data) {
        // Data that arrives after the view is gone is dropped before it reaches the adapter.
        if (isViewDestroyed()) {
            return;
        }
        super.showData(data);
        updateUnreadDots();
        // New data can change the newest sender, so the teacher guide is checked again.
        scheduleTeacherGuide();
    }


    /**
     * tryRead is ignored here; a page is loaded with the constant 18 and the fromCache flag.
     */
    @Override
    void loadList(boolean tryRead, boolean fromCache) {
        ((MessageHomePresenter) presenter).loadPage(18, fromCache);
    }

    protected MessageHomePresenter updateHintVisibility() {
        return new MessageHomePresenter(this);
    }

    @Override
    public void onDestroy() {
        // Cancels guide posts that are still pending so they cannot open dialogs after the
        // fragment is destroyed.
        if (parentGuideTask != null) {
            handler.removeCallbacks(parentGuideTask);
        }

        if (teacherGuideTask != null) {
            handler.removeCallbacks(teacherGuideTask);
        }
        super.onDestroy();
    }
}
