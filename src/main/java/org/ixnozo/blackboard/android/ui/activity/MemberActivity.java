/*
 * Lists the members tied to a survey or topic passed in the intent, and lets the user tap a
 * member's mobile number to get a bottom-anchored dialog of notice options. initContent inflates
 * the layout, finds the views, reads the "survey", "topic" and "message" extras and starts the
 * matching member task for each one present. It then wires the back button and, if the adapter
 * already exists, the mobile-click listener. The mode field, compared against the four mode
 * constants, decides what showSendDialog displays. Two builders turn the message id plus one or
 * all mobiles into a voice or SMS notice request.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.adapter.MemberListAdapter;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmDialog2;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmSendDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.model.TopicView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

public class MemberActivity extends BaseActivity {

    ListView listView = null;
    TitleView titleView;
    SurveyView survey = null;
    TopicView topic = null;
    /**
     * Mobile numbers used by createBatchNoticeRequest for a notice to many members.
     */
    ArrayList<String> mobiles = new ArrayList<String>();
    /**
     * Compared with the four mode fields below; -1 matches none of them, so showSendDialog then
     * shows only its fixed texts.
     */
    int mode = -1;

    int topicMode = 1;
    int surveyMode = 2;
    int messageMode = 3;
    int memberMode = 4;

    private MessageView message = null;
    MemberListAdapter adapter = null;

    List<UserView> members = new ArrayList<UserView>();
    List<UserView> selectedUsers = new ArrayList<UserView>();

    // 用于短信通知和语音提醒的请求创建
    private BatchNoticeVoiceOrMessageRequest createSingleNoticeRequest(String mobile,
            Boolean noticeVoice) {

        // Needs message to be non-null, because its id is read first. Exactly one flag is set:
        // voice when noticeVoice is true, SMS otherwise. A null noticeVoice throws on unboxing.
        BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
        request.setMessageId(message.getId());

        if (noticeVoice) {
            request.setNoticeVoice(true);
        } else {
            request.setSms(true);
        }
        // This local list shadows the mobiles field, so the request carries only this one number
        // and the field is left untouched.
        ArrayList<String> mobiles = new ArrayList<String>();
        mobiles.add(mobile);
        request.setMobiles(mobiles);
        return request;
    }

    // 选中某个没参与或者任务等通知的时候
    private void showSendDialog(final String mobile, String content) {
        // The dialog's body depends on mode: survey mode shows the count of unvoted users, member
        // mode the member count, and topic or message mode a shortened text.
        final ConfirmSendDialog dialog = new ConfirmSendDialog(context,
                R.style.generalDialogStyle);
        dialog.setTitle(R.string.dialog_prompt);

        if (mode == surveyMode) {
            // Survey mode needs survey to be non-null here.
            dialog.setCount(survey.getUnvoted().size(), dialog.surveyType);
        }
        if (mode == topicMode) {
            String dialogTitle = content;
            // Text longer than 8 characters is cut to its first 8 plus "...", so a 10-character
            // text becomes 8 characters and "..."; 8 or fewer, or an empty string, stay as they
            // are.
            if (StringUtils.isNotEmpty(content) && content.length() > 8) {
                dialogTitle = content.substring(0, 8) + "...";
            }

            dialog.setMessageText(dialogTitle);
        }
        if (mode == memberMode) {
            dialog.setCount(members.size(), dialog.memberType);
        }
        if (mode == messageMode) {
            String dialogTitle = content;
            if (StringUtils.isNotEmpty(content) && content.length() > 8) {
                dialogTitle = content.substring(0, 8) + "...";
            }

            dialog.setMessageText(dialogTitle);
        }
        // 显示在底部
        Display d = getWindowManager().getDefaultDisplay();
        // The dialog's window sits at the bottom of the screen with its own animation style.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        dialog.setVoiceText(R.string.xiaodingdang_notification);
        dialog.setSmsText(R.string.sms_notification);
        dialog.setCancelText(R.string.member_remove_cancel);
        dialog.setOnSelectItemListener(new ConfirmSendDialog.OnSelectItemListener() {

            @Override
            public void selectItem(int position) {
                // Only position 0 leads on, to a confirmation prompt; positions 1 and 2 just close
                // the sheet.
                if (position == 0) {
                    // 发送语音通知
                    showConfirmDialog("是否确定给此人发送识读/参与\n的语音提醒短信？\n");
                    dialog.dismiss();
                } else if (position == 1) {
                    dialog.dismiss();
                } else if (position == 2) {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
        // After show, the window is stretched to the full display width (the factor 1.0 keeps it
        // unchanged) and made slightly transparent at alpha 0.9.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = (int) (d.getWidth() * 1.0);
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
    }

    // 创建批量通知的请求
    private BatchNoticeVoiceOrMessageRequest createBatchNoticeRequest(boolean noticeSms) {
        // Like createSingleNoticeRequest but sends to every number in the field. Here true sets
        // the voice flag and false the SMS flag.
        BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
        request.setMessageId(message.getId());

        // The field starts as an empty list, so the request normally gets a list, possibly empty.
        if (mobiles != null) {
            request.setMobiles(mobiles);
        }

        if (noticeSms) {
            request.setNoticeVoice(true);
        } else {
            request.setSms(true);
        }
        return request;
    }

    /**
     * A prompt with one button configured and a cancel text; both choices only dismiss it.
     */
    private void showConfirmDialog(String content) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(context,
                R.style.generalDialogStyle);

        String title = getResources().getString(R.string.dialog_prompt);
        dialog.setTitleText(title);

        dialog.setButtonCount(1);

        dialog.setContent(content);

        String sure = getResources().getString(R.string.worktime_setting_submit);
        dialog.setConfirmText(sure);

        String cancel = getResources().getString(R.string.comment_reply_cancel);
        dialog.setCancelText(cancel);

        dialog.setOnSelectItemListener(new ConfirmDialog2.OnSelectItemListener() {
            @Override
            public void selectItem(int position) {
                if (position == 0) {
                    dialog.dismiss();
                    // 确定按钮
                } else {
                    dialog.dismiss();
                    // 取消按钮
                }
            }
        });
        dialog.show();
    }

    // The member tasks call this again once they have made the adapter, which does not exist yet
    // when initContent first calls it.
    void setupAdapter() {
        // Each tap on a mobile opens the send dialog with empty content, so topic and message
        // modes show an empty text.
        if (adapter != null) {
            adapter.setOnMobileClickListener(new MemberListAdapter.OnMobileClickListener() {
                @Override
                public void onClick(String mobile) {

                    showSendDialog(mobile, "");
                }
            });
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        titleView = (TitleView) findViewById(R.id.title_view);
    }

    private void loadSurvey() {
        // Both loaders read the same "message" extra. If the intent holds both a survey and a
        // topic, both tasks start; if it holds neither, no task starts.
        survey = (SurveyView) getIntent().getSerializableExtra("survey");
        message = (MessageView) getIntent().getSerializableExtra("message");
        if (survey != null) {
            executeTask(new SurveyMemberTask(this, survey.getId()));
        }
    }

    private void loadTopic() {
        topic = (TopicView) getIntent().getSerializableExtra("topic");
        message = (MessageView) getIntent().getSerializableExtra("message");
        if (topic != null) {
            executeTask(new TopicMemberTask(this, topic.getId()));
        }
    }

    private void setupTitle() {
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setLeftLayoutOnClicker(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initContent() {
        // Views are looked up before the loaders start their tasks, and setupAdapter runs last.
        setContentView(R.layout.member_list_activity);
        initViews();
        loadSurvey();
        loadTopic();
        setupTitle();
        setupAdapter();
    }

}
