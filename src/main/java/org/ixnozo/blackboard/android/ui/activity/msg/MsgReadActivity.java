/*
 * Shows who has and has not opened a message and builds SMS or voice reminder requests.
 * initContent reads the message extra, installs an empty list adapter and queues a ReadMsgTask for
 * the message id. loadReceipts rebuilds the rows from receipt, placing unreceipted users first,
 * and collects their mobile numbers in mobiles, which createBatchRequest then sends.
 * createSingleRequest targets one number.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.MessageReceipt;
import org.ixnozo.blackboard.android.ui.adapter.ReadListAdapter;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmDialog2;
import org.ixnozo.blackboard.android.ui.model.ReadMsg;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

/**
 * 查看消息阅读状态页
 *
 */
public class MsgReadActivity extends BaseActivity {

	private TitleView titleView;
	private ListView listView;
    private ImageView phoneIcon;
	
    MessageView message;
    
	ReadListAdapter adapter;
	MessageReceipt receipt;
	
	/**
	 * Reused across calls to loadReceipts: it is cleared rather than replaced, so references
	 * handed out earlier see the new rows.
	 */
	private List<ReadMsg> readMsgs = null;
	
	private ArrayList<String> mobiles = new ArrayList<String>();
	
	/**
	 * isNoticeVoice is unboxed, so it must be non-null. Exactly one of voice or SMS is set, and
	 * the local list shadows the field so only the given number is sent.
	 */
	BatchNoticeVoiceOrMessageRequest createSingleRequest(String mobile,Boolean isNoticeVoice){
		BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
		request.setMessageId(message.getId());
        if (isNoticeVoice) {
            request.setNoticeVoice(true);
        } else {
            request.setSms(true);
        }
		ArrayList<String> mobiles = new ArrayList<String>();
		mobiles.add(mobile);
		request.setMobiles(mobiles);
		return request;
	}
	
	/**
	 * Sends every mobile gathered by loadReceipts from the unreceipted users, marked for either
	 * voice or SMS but never both.
	 */
	BatchNoticeVoiceOrMessageRequest createBatchRequest(boolean isNoticeVoice){
		BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
		request.setMessageId(message.getId());
		if(mobiles != null){
			request.setMobiles(mobiles);
		}
        if (isNoticeVoice) {
            request.setNoticeVoice(true);
        } else {
            request.setSms(true);
        }
		return request;
	}
	
	/**
	 * Confirmation is handled by ReminderDialogListener, which is given the dialog itself.
	 */
	void showReminderDialog(String msg) {
		ConfirmDialog2 confirm = new ConfirmDialog2(context, R.style.generalDialogStyle);
		confirm.setTitle(this.getResources().getString(R.string.dialog_prompt));
		confirm.setLayoutType(1);
		confirm.setMessage(msg);
		confirm.setPositiveText(this.getResources().getString(R.string.worktime_setting_submit));
		confirm.setNegativeText(this.getResources().getString(R.string.comment_reply_cancel));
		confirm.setOnConfirmListener(new ReminderDialogListener(this, confirm));
		confirm.show();
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.msg_read_activity);
		phoneIcon = (ImageView) findViewById(R.id.iv_phone);
		Bundle bundle = this.getIntent().getExtras();
		initListView();
		if (bundle != null) {
			message = (MessageView) bundle.getSerializable("message");
			executeTask(new ReadMsgTask(this, message.getId()));
		}
		initTitle();
	}

	@Override
	protected void bindEvents() {
	}

	@Override
	protected void loadData() {
	}
	
	/**
	 * receipt must be set before this runs. Unreceipted users become rows (0, false) and receipted
	 * users (1, true).
	 */
	final List<ReadMsg> loadReceipts() {

		if (readMsgs == null) {
			this.readMsgs = new ArrayList<ReadMsg>();
		} else {
			readMsgs.clear();
		}

		List<UserView> unReceiptUsers = receipt.getUnreceipted();
		for (UserView user : unReceiptUsers) {
			this.readMsgs.add(new ReadMsg(0, false, user));
			mobiles.add(user.getMobile());
		}
		List<UserView> receiptedUsers = receipt.getReceipted();
		for (UserView user : receiptedUsers) {
			this.readMsgs.add(new ReadMsg(1, true, user));
		}
		// The reminder text button only gets a label when someone has not read the message,
		// although its click handler is always attached.
		if (receipt.getUnreceipted().size() > 0){
			titleView.setRightBtnText1(this.getResources().getString(R.string.reminder_view));
		}
		// The count is unreceipted over all rows; e.g. 3 unreceipted and 7 receipted gives
		// "3/10人未查看".
		titleView.setMiddleText(receipt.getUnreceipted().size() + "/" + readMsgs.size() + "人"
				+ "未查看");
		return readMsgs;
	}
	
	/**
	 * Starts empty so the list can show before ReadMsgTask returns.
	 */
	private void initListView() {
		List<ReadMsg> invitedChildrenList = new ArrayList<ReadMsg>();

		adapter = new ReadListAdapter(context, invitedChildrenList);
		listView = (ListView) this.findViewById(R.id.list_view);
		listView.setAdapter(adapter);// 为ListView控件传入适配器

		adapter.setOnAudioClickListener(new AudioClickListener2(this));
	}

	@Override
	protected void onDestroyHook() {

	}
	
	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText("查看消息");
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);

		titleView.getRightBtnText1().setOnClickListener(new ReminderClickListener(this));
		titleView.setLeftLayoutOnClicker(new BackClickListener(this));
	}
	
}
