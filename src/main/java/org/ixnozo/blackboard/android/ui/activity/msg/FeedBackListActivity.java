/*
 * Lists who has and has not responded to a message and lets the sender remind those who have not.
 * initContent reads the message from the intent extras and starts a LoadReceiptTask for its id.
 * initList, initTitle and showFeedbackDialog read the receipt, titleView and currentType fields,
 * so these must hold values before those methods run. Reminders are built as
 * BatchNoticeVoiceOrMessageRequest objects, either for every non-responder's mobile or for a
 * single number.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.MessageReceipt;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.FeedbackListAdapter;
import org.ixnozo.blackboard.android.ui.dialog.NoticeChoiceDialog;
import org.ixnozo.blackboard.android.ui.dialog.PromptDialog;
import org.ixnozo.blackboard.android.ui.model.ReadMsg;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

public class FeedBackListActivity extends BaseActivity {
    TitleView titleView;
    private ListView listView;
    private FeedbackListAdapter adapter;
    
    MessageView message;
    MessageReceipt receipt;
    private List<ReadMsg> readMsgs = null;
    /**
     * initList fills this with each non-responder's mobile in receipt order, and
     * createBatchNoticeRequest sends to this list.
     */
    private ArrayList<String> mobiles = new ArrayList<String>();
    
    /**
     * typeUnfeedback and typeOkay are the values showFeedbackDialog compares currentType against;
     * currentType starts at -1, which matches neither.
     */
    int typeUnfeedback = 1;
    int typeOkay = 2;
    int currentType = -1;

    @Override
    protected void initContent() {
    	setContentView(R.layout.feed_back_list_activity);
    	Bundle extras = getIntent().getExtras();
		if(extras != null) {
			message = (MessageView) extras.getSerializable("message");
			// Without extras, no receipt is requested and message stays null.
			executeTask(new LoadReceiptTask(this, message.getId()));
		}
    }
    
    /**
	 * 初始化列表
	 */
	final void initList() {
		listView = (ListView) findViewById(R.id.list_view);
		readMsgs = new ArrayList<ReadMsg>();
		// Rows go in a fixed order: non-responders first, then approved, doubted and okay users.
		// Only non-responders use the three-argument ReadMsg constructor and add a mobile.
		for(UserView uv:receipt.getUnfeedback()){
			readMsgs.add(new ReadMsg(0,true,uv));
		    mobiles.add(uv.getMobile());
		}
		for (UserView uv : receipt.getApproved()) {
			readMsgs.add(new ReadMsg(4,uv));
		}
		for (UserView uv : receipt.getDoubted()) {
			readMsgs.add(new ReadMsg(3,uv));
		}
		for (UserView uv : receipt.getOkays()){
			readMsgs.add(new ReadMsg(2,uv));
		}
		
		// The title counts non-responders over all rows; for example, 3 unfeedback out of 10 rows
		// gives 3/10人未反馈.
		titleView.setMiddleText(new StringBuilder().append(receipt.getUnfeedback().size()).append("/").append(readMsgs.size()).append("人未反馈").toString());
		
		adapter = new FeedbackListAdapter(context, readMsgs);
		listView.setAdapter(adapter);
		
		adapter.setItemListener(new FeedbackItemListener(this));
	}
	
	/**
	 * 初始化标题栏
	 */
	final void initTitle() {
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		// The right text gets the reminder label only when someone has not responded, but its
		// click listener is attached in every case.
		if(receipt.getUnfeedback().size()>0)
		{
			titleView.setRightBtnText1(getResources().getString(R.string.alert_feedback));
		}
		titleView.getRightBtnText1().setOnClickListener(new AlertFeedbackClickListener(this));
		
		titleView.setLeftLayoutOnClicker(new FeedbackBackClickListener(this));
	}
	 
	/**
	 * 创建发给所有未反馈者的通知请求
	 * @param voiceOnly true为语音通知，否则为短信通知
	 * @return 通知请求
	 */
	BatchNoticeVoiceOrMessageRequest createBatchNoticeRequest(boolean voiceOnly){
		BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
		request.setMessageId(message.getId());
		if(mobiles != null){
	    	request.setMobiles(mobiles);
	    }
		// Each request flags exactly one channel: voice when voiceOnly is true, otherwise SMS.
		if(voiceOnly){
	    	request.setNoticeVoice(true);
		}
		else{
			request.setSms(true);
		}				
		return request;
	}
	 
	BatchNoticeVoiceOrMessageRequest createSingleNoticeRequest(String mobile,Boolean voiceOnly){
		BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
		request.setMessageId(message.getId());
		// voiceOnly is a Boolean and is unboxed here, so passing null throws NullPointerException.
		if(voiceOnly){
	    	request.setNoticeVoice(true);
		}
		else{
			request.setSms(true);
		}
		ArrayList<String> m = new ArrayList<String>();
		m.add(mobile);
	    request.setMobiles(m);			    
		return request;
	}
	
    /**
     * 显示反馈通知的窗口
     */
    void showFeedbackDialog(ReadMsg readMsg){
    	NoticeChoiceDialog mDialog = new NoticeChoiceDialog(context, R.style.generalDialogStyle);
		mDialog.setTitle(R.string.dialog_prompt);
		// The count line appears only for the unfeedback type and the name only for the okay type;
		// while currentType is still -1, neither is set.
		if(currentType == typeUnfeedback){
			mDialog.setCount(receipt.getUnfeedback().size(), mDialog.countText);
		}
		
		if(currentType == typeOkay)
		{
			String name = readMsg.getUser().getDisplayName();
			if(StringUtils.isNotEmpty(name)){
				// Names longer than 8 characters are cut to 8 plus an ellipsis, so a 10-character
				// name becomes 11 characters ending in "...".
				if(name.length()>8){
					name = new StringBuilder().append(name.substring(0, 8)).append("...").toString();
				}
				mDialog.setName(name);
			}
		}
		
		Display display = getWindowManager().getDefaultDisplay();		
		Window window = mDialog.getWindow();		
		window.setWindowAnimations(R.style.dialogstyle);
		window.setGravity(Gravity.BOTTOM);
		
		mDialog.setVoiceButtonText(R.string.xiaodingdang_notification);
		mDialog.setSmsButtonText(R.string.sms_notification);
		mDialog.setCancelButtonText(R.string.member_remove_cancel);
		
		mDialog.setOnChoiceListener(new NoticeChoiceListener(this, readMsg, mDialog));
		mDialog.show();
		
		// The window attributes are changed after show(): the dialog spans the full display width,
		// sits at the bottom with no offset, and is drawn at 0.9 opacity.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) (display.getWidth() * 1.0);
		lp.alpha = 0.9f;
		window.setAttributes(lp);
    }
    
    void showNoticeDialog(final String mobile) {
        PromptDialog mDialog = new PromptDialog(context, R.style.generalDialogStyle);
        mDialog.setTitleText(getResources().getString(R.string.dialog_prompt));
        mDialog.setType(1);
        // The mobile number itself is shown as the dialog body.
        mDialog.setMessage(mobile);
        mDialog.setConfirmText(getResources().getString(R.string.worktime_setting_submit));
        mDialog.setCancelText(getResources().getString(R.string.comment_reply_cancel));
        
        mDialog.setOnConfirmListener(new NoticeConfirmListener(this, mDialog));
        mDialog.show();
    }
    
    @Override
    protected void bindEvents() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void refreshData() {

    }
}
