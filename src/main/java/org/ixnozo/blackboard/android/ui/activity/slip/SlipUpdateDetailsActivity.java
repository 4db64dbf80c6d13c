/*
 * Lets the user edit one name, either a remark name or a class name, and submit it as a
 * SetFriendNameRequest. initContent sets the layout, then readIntentExtras binds the input and
 * copies the intent extras into fields, then initTitleView picks a title from which extras were
 * present. That order matters because the title choice reads slip, classNameInfo and messageList.
 * The stored classroomId, user and input text are read later by submitFriendName, which the title
 * bar's right button reaches through ConfirmClickListener.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.SetFriendNameRequest;

public class SlipUpdateDetailsActivity extends BaseActivity2{
	
	//EditText
	EditText nameInput;
	//班级对象
	private ClassroomView classroom = null;
	//备注名称
	private String remarkName = null;
	//班级名称
	String classNameInfo = null ;
	/**
	 * Tested for null in initTitleView to choose the title.
	 */
	private String slip = null;
	private String messageList = null; 
	// 选择的用户视图
	private UserView user;
	//班级id
	String classroomId;
	
	@Override
	protected boolean isCropEnabled() {
		return false;
	}
	
	@Override
	protected void initContent() {
		this.setContentView(R.layout.slip_update_details_activity);
		readIntentExtras();
		//初始化标题
		initTitleView();
	}
	
	/**
     * 读取传递参数
     */
    private void readIntentExtras() {
    	// The input must be bound before the extras are read, because the prefill below writes
    	// into it.
    	nameInput = (EditText) findViewById(R.id.et_details_name);
    	super.initEditText(nameInput);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			messageList = extras.getString("messageList");
			slip = extras.getString("slip");
			user = (UserView) extras.getSerializable("user");
			classroom = (ClassroomView) extras.getSerializable("classRoom");
			/*备注名*/
			remarkName = extras.getString("remarkname");
			/*班级名称*/
			classNameInfo = extras.getString("class_name_info");
			// The class name is written first and is then overwritten by the remark name or the
			// user's display name when either is present. With class_name_info "A" and remarkname
			// "B", the field ends showing "B". setSelection puts the cursor at the end of the
			// text.
			if(StringUtils.isNotEmpty(classNameInfo)){
				nameInput.setText(classNameInfo);
				nameInput.setSelection(classNameInfo.length());
			}
			
			if(remarkName != null){
				nameInput.setText(remarkName);
				nameInput.setSelection(remarkName.length());
			}else if(user != null){
				nameInput.setText(user.getDisplayName());
				nameInput.setSelection(user.getDisplayName().length());
			}
			// Without a classRoom extra, classroomId stays null, so submitFriendName leaves the
			// request's classroom id unset.
			if(classroom!=null){
				classroomId=classroom.getId();
			}
		}
    }
	
	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {
		
	}

	@Override
	protected void onFileResult(int requestCode, File file) {
		
	}
	
	/*标题*/
	private void initTitleView() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		// The title is chosen in this order: slip, then classNameInfo, then messageList, then the
		// default. If slip and a class name are both present, the remarks title wins.
		titleView.setMiddleText(slip != null ? getResources().getString(R.string.update_modify_remarks) :
				classNameInfo != null ? getResources().getString(R.string.class_update_name) : 
					messageList != null ? getResources().getString(R.string.update_modify_remarks):
						getResources().getString(R.string.slip_update_details));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnText(getResources().getString(R.string.slip_confirm));
		titleView.setLeftLayoutOnClicker(new BackClickListener(this));
		//确认按钮
		titleView.getRightTextBtn().setOnClickListener(new ConfirmClickListener(this));
	}
	
	/**
	 * Each request field is set only when its source is present. An empty classroomId, empty input
	 * text or null user leaves that field unset. The request is then handed to
	 * SubmitFriendNameTask through executeTask. The method is package-private so the listener
	 * classes can call it.
	 */
	final void submitFriendName() {
		SetFriendNameRequest request = new SetFriendNameRequest();
		/*班级id*/
		if(StringUtils.isNotEmpty(classroomId)){
			request.setClassroomId(classroomId);
		}
		if(!TextUtils.isEmpty(nameInput.getText())){
			/*姓名*/
			request.setDisplayName(nameInput.getText().toString());
		}
		if(user != null){
			/*朋友id*/
			request.setFriendId(user.getId());
		}
		
		executeTask(new SubmitFriendNameTask(this, request));
	}
}
