/*
 * Counts unread replies and praises from a GrowthHistoryPresenter in two counters, shows their sum
 * on the reply bar and clears both when the bar is tapped. The record list is a child
 * SearchGrowthFragment that showRecords swaps in fl_growth_list, first for all classes and then as
 * onFilterChanged chooses. The host sets callback and sendListener. The add button only forwards
 * to sendListener, and results delivered to this fragment are passed on to its children.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseFragment;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest;
import com.ixravel.logic.model.growth.GrowthRecordComment;
import com.ixravel.logic.present.CommentBundle;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthRecordActivity;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthReplyActivity;
import org.ixnozo.blackboard.android.features.growth.callback.LoadingView;
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthHistoryPresenter;
import org.ixnozo.blackboard.android.model.ContactItem;

/**
 * The growth record list of GrowthRecordActivity: a bar with the count of new replies (opens
 * GrowthReplyActivity), the records of the chosen class or of all classes (a SearchGrowthFragment
 * child) and the add button. The host learns the filter state through its LoadingView.
 */
public class GrowthRecordFragment extends BaseFragment {

    /**
     * The host sets these and either may be null; each use checks first.
     */
    private LoadingView callback;
    private GrowthRecordActivity.AddRecordListener sendListener;
    private GrowthHistoryPresenter presenter;
    private TextView replyView;
    /**
     * These hold the sizes of the last comments and rewards lists. Each observer overwrites only
     * its own counter, so the bar shows their sum.
     */
    private int unreadComments;
    private int unreadRewards;

    public static GrowthRecordFragment newInstance() {
        return new GrowthRecordFragment();
    }

    public void setCallback(LoadingView callback) {
        this.callback = callback;
    }

    public void setSendListener(GrowthRecordActivity.AddRecordListener sendListener) {
        this.sendListener = sendListener;
    }

    /** New replies and praises not yet opened. */
    public int getUnreadCount() {
        return unreadComments + unreadRewards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_growth_record, container, false);
        replyView = view.findViewById(R.id.tv_growth_reply);
        replyView.setOnClickListener(new GrowthRecordOptionClickListener(this));
        view.findViewById(R.id.iv_growth_send).setOnClickListener(new GrowthRecordViewClickListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new GrowthHistoryPresenter();
        presenter.getComments().observe(getViewLifecycleOwner(), this::onComments);
        presenter.getRewards().observe(getViewLifecycleOwner(), this::onRewards);
        // This runs on each new view, so a recreated view starts again from all classes, whatever
        // filter was chosen before.
        showRecords(GrowthGetListRequest.createRequestByAll(Myself.get().getUserId()));
    }

    private void onComments(List<GrowthRecordComment> comments) {
        // A null list counts as zero. showUnread runs after each update, so the bar follows
        // whichever list changed last.
        unreadComments = comments == null ? 0 : comments.size();
        showUnread();
    }

    private void onRewards(List<CommentBundle.UserMessage> rewards) {
        unreadRewards = rewards == null ? 0 : rewards.size();
        showUnread();
    }

    private void showUnread() {
        int count = getUnreadCount();
        // The bar hides at zero but its text is still set. For example, 2 comments plus 1 praise
        // put 3 into growth_new_reply_count.
        replyView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        replyView.setText(getString(R.string.growth_new_reply_count, count));
    }

    private void showRecords(GrowthGetListRequest request) {
        // replace removes the previous list fragment, so the container holds one list at a time.
        // commitAllowingStateLoss lets a filter change after onSaveInstanceState go through, but
        // that change is not saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_growth_list,
                        SearchGrowthFragment.newInstance(request, GrowthGetListRequest.RequestMode.GROWTH_QUERY))
                .commitAllowingStateLoss();
    }

    /**
     * items[0] is the chosen class (or the "all classes" item), items[1] its source. A class
     * narrows the list to it and shows its name as the title; "all" restores the full list.
     */
    public void onFilterChanged(ContactItem[] items) {
        // An empty array means no choice and falls back to all classes. Only an item of type
        // CLASSROOM narrows the list.
        ContactItem item = items.length > 0 ? items[0] : null;
        String myId = Myself.get().getUserId();
        boolean filtered = item != null && item.getType() == ContactItem.CLASSROOM;
        if (callback != null) {
            // With a class, the loading flag is set, the error-code view shown and the class name
            // sent as the message. Otherwise the flag is cleared, that view hidden and showLoading
            // called.
            callback.setLoading(filtered);
            callback.showErrorCode(filtered ? View.VISIBLE : View.GONE);
            if (filtered) {
                callback.showMessage(item.getName());
            } else {
                callback.showLoading();
            }
        }
        // For example, a classroom item with id "c1" requests that class's records with my id. The
        // all-classes entry or any other type requests all records.
        showRecords(filtered ? GrowthGetListRequest.createRequestByClass(item.getId(), myId)
                : GrowthGetListRequest.createRequestByAll(myId));
    }

    /** Opens the replies to my records; they count as read from then on. */
    void onReplyClick(View view) {
        // The counters are cleared locally at once, before the reply screen reports anything. A
        // later presenter emission can raise them again.
        startActivity(new Intent(view.getContext(), GrowthReplyActivity.class));
        unreadComments = 0;
        unreadRewards = 0;
        showUnread();
    }

    void showSendDialog(View view) {
        // With no listener set, the tap does nothing.
        if (sendListener != null) {
            sendListener.onAddClicked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded to every child fragment, so the SearchGrowthFragment list also
        // sees results that arrive here.
        for (androidx.fragment.app.Fragment child : getChildFragmentManager().getFragments()) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released with the view, matching its creation in onViewCreated; the
        // next view builds a new one.
        if (presenter != null) {
            presenter.release();
        }
    }
}
