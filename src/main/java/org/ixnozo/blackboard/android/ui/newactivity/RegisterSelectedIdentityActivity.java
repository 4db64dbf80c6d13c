/*
 * Lets the user pick student, parent or teacher before registering, then routes the next-step
 * button to match. initContent inflates the layout and then runs initTitleBar, initViews and
 * setListeners in that order, because the listeners use the views that initViews looks up. Each
 * identity image calls selectIdentity. It records the choice in selectedRole, restyles the three
 * images and labels, and shows the invitation-code field only for teacher. The next-step handler
 * reads selectedRole at click time: teacher goes to SchoolSetActivity once the code passes
 * isInvitationCodeValid, and the other roles go to RegisterCreateAccountActivity with the role as
 * the user_role extra.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.activity.SchoolSetActivity;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.ExperieceTrainingView;
import org.ixnozo.blackboard.android.util.PasswordValidator;

/**
 * 类描述：选择是注册身份信息
 */
public class RegisterSelectedIdentityActivity extends BaseActivity {

	private LinearLayout rootLayout;
	
	private ExperieceTrainingView experienceTrainingView;
	
	private ImageView studentImage,parentImage,teacherImage; 
	
	private TextView studentText,parentText,teacherText;
	
	private TextView obtainVerificationText;
	
	private Button nextStepButton;
	
	/**
	 * Role code passed on to account creation: 0 for teacher, 1 for the parent image, 2 for the
	 * student image (see selectIdentity). It starts at 1, but this class gives the next button no
	 * listener until an identity is tapped.
	 */
	int selectedRole = 1;
	
	EditText invitationCodeEdit;
	String invitationCode;
	
	/**
	 * Set by isInvitationCodeValid when it fails, and shown as a toast by the next-step handler.
	 */
	String errorMessage;
	
	@Override
	protected void initContent() {
		setContentView(R.layout.register_selected_identity_activity);
		initTitleBar();
		initViews();
		setListeners();
	}
	
	/**
	 * 
	 * 方法名称 ：setNextButtonEnabled
	 * 详要描述 ：设置按钮的可用或不可用状态
	 * 参数 ：@param bl
	 * 返回类型 ：void
	 */
	private void setNextButtonEnabled(boolean bl){
		// Only the background and text colour change here. No setEnabled call is made, so what a
		// click does is decided by the listener set in selectIdentity.
		if (bl){
			nextStepButton.setBackgroundResource(R.drawable.bg_blue_button);
			nextStepButton.setTextColor(getResources().getColor(R.color.white));
		}else {
			nextStepButton.setBackgroundResource(R.drawable.bg_black_view);
			nextStepButton.setTextColor(getResources().getColor(R.color.dark_gray));
		}
	}

    /**
     * 
     * 方法名称 ：isInvitationCodeValid
     * 详要描述 ：校验邀请码
     * 参数 ：@return
     * 返回类型 ：boolean
     */
    final boolean isInvitationCodeValid (){
    	
    	// Copies the field into invitationCode. A blank entry (empty or whitespace only) fails
    	// first with the not-null message; anything else must pass
    	// PasswordValidator.isInvitationCode.
    	invitationCode = invitationCodeEdit.getText().toString();
    	
		if (org.apache.commons.lang3.StringUtils.isBlank(invitationCode)){
			errorMessage = getResources().getString(R.string.Invitation_code_not_null);
			 return false;
		}else if (!PasswordValidator.isInvitationCode(invitationCode)){
			errorMessage = getResources().getString(R.string.enter_the_correct_invitation_code);
			 return false;
		}
		return  true;
	}
	
	private void initTitleBar(){
		 TitleView viewTitle = (TitleView)findViewById(R.id.title_view);
		 viewTitle.setTitleBackground(R.color.near_black);
		 viewTitle.setMiddleText("注册");
		 viewTitle.setLeftBtnImage(R.drawable.btn_back);
		 viewTitle.setLeftLayoutOnClicker(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		 });
	}

	public void initViews() {
		
		rootLayout = (LinearLayout)findViewById(R.id.ll_root);
		
		experienceTrainingView = (ExperieceTrainingView)findViewById(R.id.rl_expericetraining); 
		
		studentImage = (ImageView)findViewById(R.id.iv_student);
		parentImage = (ImageView)findViewById(R.id.iv_parent);
		teacherImage = (ImageView)findViewById(R.id.iv_teacher);
		
		
		invitationCodeEdit = (EditText)findViewById(R.id.et_invitation_code);
		
		obtainVerificationText = (TextView)findViewById(R.id.tv_obtain_verification);
		
		studentText = (TextView)findViewById(R.id.tv_student);
		parentText = (TextView)findViewById(R.id.tv_parent);
		teacherText = (TextView)findViewById(R.id.tv_teacher);
		
		nextStepButton = (Button)findViewById(R.id.bt_next_step);
		
	}

	public void setListeners() {
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space in the root layout hides the keyboard, but only while the
                // invitation-code field has focus.
                if (invitationCodeEdit.isFocused()){
                    // 软键盘隐藏
                    hideSoftInput(invitationCodeEdit);
                }
            }
        });
		invitationCodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of whitespace counts as empty and styles the button as off.
				if (s!=null && s.toString().trim().length() > 0) {
					setNextButtonEnabled(true);
				} else {
					setNextButtonEnabled(false);
				}
			}
		});
		
		studentImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectIdentity(1);
			}
		});
		
		parentImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectIdentity(2);
			}
		});
		
		teacherImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectIdentity(3);
			}
		});
		
		obtainVerificationText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterSelectedIdentityActivity.this,GetInvitationCodeActivity.class);
				startActivity(intent);
			   
			}
		});
	}
	
	private void selectIdentity(int seleted) {
		// Any non-teacher choice hides the keyboard and further down clears the code field,
		// because the field is then hidden.
		if (seleted != 3)hideSoftInput(invitationCodeEdit);
		
		// Each selection replaces the previous listener with a new one. It reads selectedRole when
		// clicked, so it always acts on the latest choice.
		nextStepButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果选择教师 检查邀请码是否正确
				if (selectedRole==0){
					if (isInvitationCodeValid()){
						Intent intent = new Intent(RegisterSelectedIdentityActivity.this,SchoolSetActivity.class);
						startActivity(intent);
					}else {
						Toast.makeText(RegisterSelectedIdentityActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				}else {
					Intent intent = new Intent(RegisterSelectedIdentityActivity.this,RegisterCreateAccountActivity.class);
					intent.putExtra("user_role", selectedRole);
					startActivity(intent);
				}
			}
		});
		// Clearing the text fires afterTextChanged, which styles the button as off. The
		// setNextButtonEnabled(true) call below runs afterwards, so non-teacher choices end up
		// styled on; moving this clear below that call would leave them grey.
		if (seleted != 3)invitationCodeEdit.setText("");
		
		// Maps the tapped image to a role code. For example, the student image calls
		// selectIdentity(1), which sets selectedRole to 2, and a later next-step click starts
		// RegisterCreateAccountActivity with user_role 2.
		if (seleted == 1){
			selectedRole = 2;
		}else if (seleted == 2){
			selectedRole = 1;
		}else if(seleted == 3){
			selectedRole = 0;
		}
		
		// Teacher starts styled off until a code is typed, when the text watcher restyles it. The
		// code field is not cleared for teacher, so earlier text stays in it.
		if (seleted == 3){
			setNextButtonEnabled(false);
		}else {
			setNextButtonEnabled(true);
		}
		invitationCodeEdit.setVisibility(seleted == 3 ? View.VISIBLE : View.GONE);
		
		// Only the selected image gets its filled drawable and only its label turns white; the
		// other two revert to outline drawables and dark grey text.
		studentImage.setBackgroundResource(seleted == 1 ? R.drawable.reg_btn_student_graph : R.drawable.reg_btn_student_line);
		parentImage.setBackgroundResource(seleted == 2 ? R.drawable.reg_btn_teacher_graph : R.drawable.reg_btn_parent_line);
		teacherImage.setBackgroundResource(seleted == 3 ? R.drawable.reg_btn_teacher_graphs : R.drawable.reg_btn_teacher_line);
		
		studentText.setTextColor(seleted == 1 ? getResources().getColor(R.color.white) :getResources().getColor(R.color.dark_gray));
		parentText.setTextColor(seleted == 2 ? getResources().getColor(R.color.white) :getResources().getColor(R.color.dark_gray));	
		teacherText.setTextColor(seleted == 3 ? getResources().getColor(R.color.white) :getResources().getColor(R.color.dark_gray));
	}

}
