/*
 * Edits the settings of one chat topic. initContent finds the views first, because
 * loadTopicFromIntent and bindClickListeners both use them. loadTopicFromIntent reads the topic,
 * an availability flag, a message and a status string from the launching Intent, fills the end
 * time, the open checkbox and the stop/open label, and shows the function rows only to the topic's
 * manager. Each row click and the timer selector's cancel/save buttons go to a separate listener
 * object built with this activity. showStopChatDialog and submitTopicUpdate are package-visible so
 * those listeners can call them. submitTopicUpdate sends the topic plus the current view state as
 * an UpdateTopicRequest.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;
import org.ixnozo.blackboard.android.ui.view.MyGridView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView;
import org.ixnozo.blackboard.android.util.DateUtils;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.TopicView;
import org.ixnozo.blackboard.protocol.request.UpdateTopicRequest;

public class ChatEditActivity extends BaseActivity2{

    TitleView titleView;

    private RelativeLayout  deleteChatRow;

    private RelativeLayout endTimeRow;
    TextView endTimeText;
    PublicTimerSelectorView timerSelector;

    private RelativeLayout participantRow;
    TextView fullDiscussionStaffText;
    MyGridView noSpeakerGrid;

    private RelativeLayout stopChatRow;
    private TextView stopChatText;

    private CheckBox openCheckBox;

    private LinearLayout functionLayout;

    /**
     * Stays null until loadTopicFromIntent reads the "topic" extra; almost every later method
     * dereferences it, so they depend on that load having run.
     */
    TopicView topic = null;
    List<File> images;
    private RecordManager chatTaskHandle;

    int statusOpen = 1;
    int statusClosed = 2;
    int statusPending = 3;
    int statusNone = 0;
    String pendingText;

    /**
     * 是否可用，可用为true，不可用为false
     */
    boolean available;

    /**
     * Read from the "status" extra. It is consulted only when the availability extra is false, and
     * only the exact value "on" counts as a running topic.
     */
    String status = null;
    MessageView message = null;
    String titleText = null;
    boolean submitted = false;

    @Override
    protected boolean isCropEnabled() {
        return false;
    }

    @Override
    protected void initContent() {
        // Order matters: findViews assigns the rows, texts and checkbox that loadTopicFromIntent
        // fills and bindClickListeners attaches to.
        setContentView(R.layout.chat_edit_activity);
        initTitleBar();
        findViews();
        loadTopicFromIntent();
        bindClickListeners();
    }

    private void bindClickListeners() {
        participantRow.setOnClickListener(new ParticipantClick(this));

        stopChatRow.setOnClickListener(new StopChatClick(this));

        openCheckBox.setOnClickListener(new OpenCheckChange(this));

        timerSelector.getTvCancel().setOnClickListener(new CancelClick(this));

        timerSelector.getTvSave().setOnClickListener(new SaveClick(this));

        endTimeText.setOnClickListener(new EndTimeTextClick(this));

        deleteChatRow.setOnClickListener(new DeleteChatClick(this));

        endTimeRow.setOnClickListener(new EndTimeRowClick(this));
    }

    /**
     * Picks the prompt the same way loadTopicFromIntent picks the label. With the availability
     * flag set, topic.isAvailable() decides between the stop and open prompts. Otherwise status
     * "on" gives the stop prompt and any other non-empty status gives the open prompt. A null or
     * empty status sets no message at all. StopDialogListener receives the dialog so it can handle
     * confirmation.
     */
    final void showStopChatDialog() {
        final GeneralDialog2 generalDialog = new GeneralDialog2(context, R.style.generalDialogStyle);

        Display display = getWindowManager().getDefaultDisplay();

        if (available) {
            //此处判断话题是否可用
            if (topic.isAvailable()) {
                generalDialog.setMessage(R.string.stop_chat_prompt);
            } else {
                generalDialog.setMessage(R.string.open_chat_prompt);
            }
        }else {
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("on")) {
                    //生成确认提示框
                    generalDialog.setMessage(R.string.stop_chat_prompt);
                }else {
                    //说明话题已经关闭，这个页面显示点击打开话题
                    generalDialog.setMessage(R.string.open_chat_prompt);
                }
            }
        }

        generalDialog.setOnConfirmListener(new StopDialogListener(this, generalDialog));

        Window window = generalDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle); // 添加动画

        generalDialog.show();

        // Attributes are edited on the window after show(). Width is the display width times 1.0,
        // so a 1080 px display gives 1080, with x/y offsets zero and 0.9 alpha. It sits at the
        // bottom through the gravity set above.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = (int) (display.getWidth() * 1.0);
        lp.alpha = 0.9f; // 透明度
        window.setAttributes(lp);
    }

    /**
     * Title and content are copied only when non-empty, so empty ones stay unset in the request
     * rather than being sent as blanks.
     */
    final void submitTopicUpdate() {
        UpdateTopicRequest requestBody = new UpdateTopicRequest();
        if (!TextUtils.isEmpty(topic.getTitle())) {
            requestBody.setTitle(topic.getTitle());
        }
        if (!TextUtils.isEmpty(topic.getContent())) {
            requestBody.setContent(topic.getContent());
        }

        // The expire time comes from the visible end-time text, not from topic.getExpireTime(). A
        // blank text leaves the expire time unset.
        if (!StringUtils.isBlank(endTimeText.getText().toString().trim()))
            requestBody.setExpireTime(StringUtils.parseTime(endTimeText.getText().toString().trim()));

        requestBody.setTopicId(topic.getId());
        requestBody.setImages(topic.getImages());
        requestBody.setAudio(topic.getAudio());

        // Open comes from the user's current checkbox state, while available is taken from the
        // topic object as it stands.
        requestBody.setOpen(openCheckBox.isChecked());
        requestBody.setAvailable(topic.isAvailable());
        executeTask(new UpdateTopicTask(this, requestBody));
    }

    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.title_view);

        titleText = getResources().getString(R.string.chat_edit);
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setLeftLayoutOnClicker(new BackClick(this));
    }

    /**
     * The test is inverted relative to the argument: passing View.INVISIBLE makes the selector
     * VISIBLE, and any other value, View.VISIBLE included, makes it GONE.
     */
    private void setTimerVisible(int i) {

        timerSelector.setVisibility(i == View.INVISIBLE ? View.VISIBLE : View.GONE);

        // A clickable view consumes the touches it receives, so taps on the selector are handled
        // by it.
        timerSelector.setClickable(true);
    }

    private void loadTopicFromIntent() {
        // The availability flag is read under the key "avaliable", spelled as it stands. It
        // defaults to false, which routes the label logic through the status string.
        topic = (TopicView) getIntent().getSerializableExtra("topic");
        available = getIntent().getBooleanExtra("avaliable", false);

        message = (MessageView) getIntent().getSerializableExtra("message");
        status = getIntent().getStringExtra("status");

        if (null != topic) {
            // LoadTopicTask is started with the topic id, but the fields below are filled from the
            // Intent's copy of the topic.
            executeTask(new LoadTopicTask(this, topic.getId()));
        }
        // Only a positive expire time is formatted. Zero leaves the end-time text as the layout
        // defines it.
        if (topic.getExpireTime() > 0) {
            endTimeText.setText(DateUtils.formatTime(topic.getExpireTime(), null));
        }

        openCheckBox.setChecked(topic.isOpen());

        // The label is empty when the topic is running and shows chat_close when it is closed.
        // With the flag false and an empty status, the label is left untouched.
        if (available) {
            //此处判断话题是否可用
            if (topic.isAvailable()) {
                stopChatText.setText("");
            } else {
                stopChatText.setText(getResources().getString(R.string.chat_close));
            }
        } else {
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("on")) {
                    stopChatText.setText("");
                } else {
                    //说明话题已经关闭，这个页面显示点击打开话题
                    stopChatText.setText(getResources().getString(R.string.chat_close));
                }
            }
        }

        // 只有话题的创建者才能编辑话题
        if (getAccount().getUserId().equals(topic.getManager().getId())) {
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            functionLayout.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        // The handler is kept in a field so onPause can stop it.
        chatTaskHandle = new ChatTaskHandler(this);

        endTimeText = (TextView) findViewById(R.id.tv_chat_end_time);
        timerSelector = (PublicTimerSelectorView) findViewById(R.id.public_timer);
        timerSelector.setViewType(1);

        deleteChatRow = (RelativeLayout)findViewById(R.id.rl_delete_chat);

        endTimeRow = (RelativeLayout)findViewById(R.id.rl_chat_end_time);

        participantRow = (RelativeLayout)findViewById(R.id.rl_participant);
        openCheckBox = (CheckBox)findViewById(R.id.cb_chat_open);

        stopChatRow = (RelativeLayout) findViewById(R.id.rl_stop_chat);
        fullDiscussionStaffText = (TextView) findViewById(R.id.tv_full_discussion_staff);
        noSpeakerGrid = (MyGridView) findViewById(R.id.gv_no_speaker);
        stopChatText = (TextView) findViewById(R.id.tv_stop_chat);

        functionLayout = (LinearLayout) findViewById(R.id.ll_function);
    }

    @Override
    protected void onFileResult(int requestCode, File avatar) {
    }

    @Override
    protected void onBitmapResult(int requestCode, Bitmap bitmap) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. The method returns false for every key, back included, so no
        // key event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Stops the chat task handler whenever the screen is paused, before the superclass pause
        // runs.
        if (null != chatTaskHandle) {
            chatTaskHandle.stop();
        }
        super.onPause();
    }

}
