/*
 * Shows a paged list of comment and reply notices for one topic. onCreate reads the topic id, chat
 * message id, teacher flag and message id that start put in the intent. It then loads the first
 * page of unread notices and subscribes to the classroom user list. Both callbacks change the
 * shared replyMessages list and then notify the adapter. The footer pages through read notices
 * using lastTimestamp as a cursor, a tapped row fetches the full topic message and opens
 * ChatSpeechDetailsActivity, and the title's clear button empties the topic after a confirm
 * dialog.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.chathelper.SenderBinder;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.TopicMessageManager;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentMsgListResponse;
import com.ixravel.logic.model.punch.CommentReplyMessage;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.features.message.topic.adapter.CommentReplyAdapter;

/**
 * Lists the comment and reply notices of a topic.
 */
public class TopicNoticeMsgActivity extends PagerActivity<CommentMsgListResponse> {
    /**
     * Intent extra keys written by start and read back in initViews; the topic id instead uses the
     * literal key "topicId" on both sides.
     */
    private static String messageIdKey = "MESSAGE_ID";
    private static String chatMessageIdKey = "chat_message_id_key";
    private static String classroomTeacherKey = "IS_CLASSROOM_TEACHER";

    private ListView listView;
    private TextView footerText;
    private BlankFillView blankFillView;

    private CommentReplyAdapter adapter;
    /**
     * Given to CommentReplyAdapter at creation; the loaders and sender binding clear or append to
     * this same instance and then notify the adapter, and never replace it.
     */
    private List<CommentReplyMessage> replyMessages = new ArrayList<>();
    private String topicId, chatMessageId, messageId;
    /**
     * Paging cursor, set from each loaded page's getLastTimestamp and passed to fetchReadMessages;
     * it stays 0 if the footer is tapped before the first page arrives.
     */
    private long lastTimestamp = 0;
    private boolean isClassroomTeacher;


    /**
     * Puts the four arguments into extras under the keys initViews reads; a missing teacher flag
     * reads back as false.
     */
    public static void start(Activity activity, String topicId, String chatMessageId, boolean isClassroomTeacher, String messageId){
        Intent intent = new Intent(activity, TopicNoticeMsgActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra(chatMessageIdKey, chatMessageId);
        intent.putExtra(classroomTeacherKey, isClassroomTeacher);
        intent.putExtra(messageIdKey, messageId);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_reply);
        initToolbar();
        // Must run before loadFirstPage: it fills topicId from the intent and creates the adapter
        // that the page callback notifies.
        initViews();
        loadFirstPage(topicId);
        loadUsers();
    }

    /**
     * On each emission of the classroom user list, SenderBinder.bindSenders runs over the current
     * notices; the list is redrawn only when that call returns true.
     */
    private void loadUsers() {
        addDisposable(ClassroomUserFacade.getInstance().observeUsers()
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onUsersLoaded((List) o);
                    }

                    public void onUsersLoaded(List<User> users) {
                        boolean b = SenderBinder.bindSenders(replyMessages, users);
                        if (b && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void initViews() {
        chatMessageId = getIntent().getStringExtra(chatMessageIdKey);
        topicId = getIntent().getStringExtra("topicId");
        isClassroomTeacher = getIntent().getBooleanExtra(classroomTeacherKey, false);
        messageId = getIntent().getStringExtra(messageIdKey);

        listView = (ListView) findViewById(R.id.growth_reply_list_view);
        blankFillView = (BlankFillView) findViewById(R.id.bfv);
        blankFillView.setContentText(getString(R.string.empty_comment_and_reply))
                .setImageResource(R.drawable.ic_blank_message);

        listView.setOnItemClickListener(new TopicNoticeItemClickListener(this));

        // Inflated with no parent, so the footer root gets no layout params from a container; its
        // text view starts as the "show more" trigger.
        ViewGroup footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.new_reply_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.new_reply_footer_view_text);
        footerText.setText(R.string.click_to_show_more);
        footerText.setOnClickListener(new TopicNoticeFooterClickListener(this));

        // Added before setAdapter, because older ListView implementations reject addFooterView
        // once an adapter is set.
        listView.addFooterView(footerView);

        adapter = new CommentReplyAdapter(this, replyMessages);
        listView.setAdapter(adapter);
    }

    /**
     * The footer row also reaches this callback, at index replyMessages.size(), and the bound
     * check ignores it. With 3 notices, positions 0 to 2 open details and position 3 does nothing.
     */
    final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position < replyMessages.size()) {
            CommentReplyMessage message = replyMessages.get(position);
            // Passes only the notice's message id; openDetail fetches the full TopicMessage before
            // anything opens.
            openDetail(message.getMessageId());
        }
    }

    final void onFooterClick(View view) {
        // The cursor comes from whichever page loaded last, first or next, so repeated taps move
        // forward one page at a time.
        loadNextPage(topicId, lastTimestamp);
    }

    private void initToolbar() {
        getTitleView().setTitleText(R.string.topic_notice_title);
        // Only the confirm button calls clearReplies; both buttons dismiss the dialog themselves.
        getTitleView().setRightTextBtn(R.string.clear, view -> {
            ((CommonDialog.Builder) CommonDialogService.getInstance()
                    .createDialog(TopicNoticeMsgActivity.this)
                    .setTitle(R.string.confirm_clear))
                    .setMessage(R.string.clear_reply_tips)
                    .addButton(R.string.dialog_cancel, dialog -> dialog.dismiss(), null)
                    .addButton(R.string.dialog_confirm, dialog -> {
                        clearReplies(topicId);
                        dialog.dismiss();
                    }, null)
                    .show(getSupportFragmentManager(), "clear_topic_msg_dialog");
        });
    }

    /**
     * A null page returns early and keeps the cursor. Otherwise the cursor is always updated, and
     * only a non-empty list replaces the current notices; an empty one leaves them on screen.
     * showEmpty2 is attached as an extra observer of the same request.
     */
    private void loadFirstPage(String topicId) {
        addDisposable(TopicMessageManager.getInstance()
                .fetchUnreadMessages(topicId)
                .addObserver(showEmpty2())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onPageLoaded((CommentMsgListResponse) o);
                    }

                    public void onPageLoaded(CommentMsgListResponse page) {
                        if (page == null) return;

                        lastTimestamp = page.getLastTimestamp();
                        if (page.getList() != null && !page.getList().isEmpty()) {
                            replyMessages.clear();
                            replyMessages.addAll(page.getList());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Appends read notices after the current ones. When the page reports no more data, the footer
     * turns into a plain label with a 14sp text size and the skin's color, and it is no longer
     * clickable.
     */
    private void loadNextPage(String topicId, long lastTimestamp) {
        addDisposable(TopicMessageManager.getInstance()
                .fetchReadMessages(topicId, lastTimestamp)
                .addObserver(showEmpty2())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onPageLoaded((CommentMsgListResponse) o);
                    }

                    public void onPageLoaded(CommentMsgListResponse page) {
                        if (page == null) return;

                        // Qualified because the lastTimestamp parameter hides the field; assigning
                        // the bare name would update only the local copy and leave the cursor
                        // unchanged.
                        TopicNoticeMsgActivity.this.lastTimestamp = page.getLastTimestamp();
                        if (page.getList() != null && !page.getList().isEmpty()) {
                            replyMessages.addAll(page.getList());
                        }
                        if (!page.isHasMore()) {
                            footerText.setText(R.string.growth_no_data);
                            footerText.setTextSize(14);
                            footerText.setTextColor(SkinResources.getInstance().getColor(R.color.bottom_all_text_color));
                            // Removing the listener stops further page requests until
                            // finishRefresh sets a new one.
                            footerText.setOnClickListener(null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Fetches the full message by id within the current topic; a null result opens nothing. Inside
     * the callback, messageId is this method's parameter, the tapped notice's id, because it hides
     * the field of the same name, while chatMessageId is read from the activity explicitly.
     */
    private void openDetail(String messageId) {
        addDisposable(TopicMessageManager.getInstance()
                .fetchMessage(messageId, this.topicId)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onMessageLoaded((TopicMessage) o);
                    }

                    public void onMessageLoaded(TopicMessage message) {
                        if (message != null) {
                            ChatSpeechDetailsActivity.start(TopicNoticeMsgActivity.this, message,
                                    TopicNoticeMsgActivity.this.chatMessageId, isClassroomTeacher, messageId);
                        }
                    }
                }));
    }

    /**
     * Asks TopicMessageManager to clear the topic. Only a successful BooleanResponse swaps the
     * list for the empty placeholder and hides the clear button.
     */
    private void clearReplies(String topicId) {
        addDisposable(TopicMessageManager.getInstance()
                .clearMessages(topicId)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onBooleanResult((BooleanResponse) o);
                    }

                    public void onBooleanResult(BooleanResponse b) {
                        if (b.isSuccessful()) {
                            listView.setVisibility(View.GONE);
                            blankFillView.setVisibility(View.VISIBLE);
                            getTitleView().getRightTextBtn().setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * Refresh hook: restores the footer's label and click listener, which loadNextPage may have
     * removed, then reloads the first page. That reload replaces the list only if the page is not
     * empty.
     */
    @Override
    public void finishRefresh() {
        super.finishRefresh();
        footerText.setText(R.string.click_to_show_more);
        footerText.setOnClickListener(new TopicNoticeFooterClickListener(this));
        loadFirstPage(topicId);
    }

}
