/*
 * Lets a member apply to leave the classroom passed in the intent. It shows the class name, code,
 * teacher, member count and badge, takes a written reason, and submits a quit request. initContent
 * sets the layout, then the title bar with its submit and back listeners, then binds the views
 * from the classroom extra. submitQuit checks the reason and hands a QuitClassroomRequest to
 * executeTask. showQuitDialog opens a bottom confirmation dialog whose confirm listener carries
 * the reason and the dialog.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.ImageLoader2;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.ClassroomView.BadgeType;
import org.ixnozo.blackboard.protocol.request.QuitClassroomRequest;

public class ClassQuitActivity extends BaseActivity{
	
	private TitleView titleView = null;			// 标题栏
	/**
	 * Read from the "classroom" serializable extra in bindViews; when it is null, bindViews leaves
	 * the class views unfilled.
	 */
	ClassroomView classroom = null;
	private ImageView badgeView;					// 班级头像
	private TextView nameView,classNumView,		// 班级名字、班级号
					teacherView,peopleView;		// 班主任、人数
	EditText reasonEdit;				// 说明
	
	/**
	 * 提交申请
	 */
	void submitQuit(String reason){
		// Checks run in order: an empty reason shows one toast, a reason shorter than 6 characters
		// shows another, and only a reason of 6 or more characters fills the request and runs it.
		// For example, "abcde" (5 characters) is rejected and "abcdef" passes.
		QuitClassroomRequest quitReq = new QuitClassroomRequest();
		// 判断退班理由不能为空
		if(StringUtils.isEmpty(reason)){
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, getResources().getString(org.ixnozo.blackboard.android.R.string.reasons_for_withdrawal), 0).show();
		} else if (reason.length() < 6){
			Toast.makeText(context, getResources().getString(org.ixnozo.blackboard.android.R.string.cross_message), 0).show();
		} else {
			quitReq.setMessage(reason);
			quitReq.setClassroomId(classroom.getId());
			// The listener holds both this activity and the filled request, and executeTask runs
			// it.
			executeTask(new QuitRequestListener(this, quitReq));
		}
	}
	
	/**
	 * 退班确认弹出框
	 */
	void showQuitDialog(final String reason){
		
		// Declared final so it can be passed, along with the reason, into the confirm listener.
		final GeneralDialog2 dialog = new GeneralDialog2(context, org.ixnozo.blackboard.android.R.style.generalDialogStyle);
		// 获取屏幕尺寸
		Display display = getWindowManager().getDefaultDisplay();

		dialog.setPrompt(org.ixnozo.blackboard.android.R.string.withdrawal_class_prompt);
		dialog.setConfirmText(context.getResources().getString(org.ixnozo.blackboard.android.R.string.confirm_quit));
		dialog.setCancelText(context.getResources().getString(org.ixnozo.blackboard.android.R.string.cancle));
		dialog.setOnConfirmListener(new QuitConfirmListener(this, reason, dialog));
		// 弹出框根据屏幕宽度来设置弹出框的大小，和消息框灯高度
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
	    window.setWindowAnimations(org.ixnozo.blackboard.android.R.style.dialogstyle);
	    // The window attributes are read and changed after show(). The dialog spans the display
	    // width times 1.0 (a 1080 px wide display gives 1080), sits at offset 0,0 at the bottom,
	    // and has alpha 0.9, so it is slightly see-through.
	    dialog.show();
	    WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) (display.getWidth() * 1.0);
		lp.alpha = 0.9f;
		window.setAttributes(lp);
	}
	
	private void bindViews(){
		classroom = (ClassroomView) getIntent().getSerializableExtra("classroom");
		badgeView = (ImageView) findViewById(org.ixnozo.blackboard.android.R.id.iv_photo);
		nameView = (TextView) findViewById(org.ixnozo.blackboard.android.R.id.tv_name);
		classNumView = (TextView) findViewById(org.ixnozo.blackboard.android.R.id.tv_class_num);
		teacherView = (TextView) findViewById(org.ixnozo.blackboard.android.R.id.tv_teacher);
		peopleView = (TextView) findViewById(org.ixnozo.blackboard.android.R.id.tv_people);
		reasonEdit = (EditText) findViewById(org.ixnozo.blackboard.android.R.id.et_quit_reason);
		if(classroom != null){
			nameView.setText(classroom.getName());
			classNumView.setText("班级号:"+classroom.getCode());
			teacherView.setText("老师:"+classroom.getTeacherName());
			peopleView.setText("成员:"+classroom.getMembersCount());
			// Badge choice: an empty badge id gives the default user image. A BUILTIN type with a
			// non-blank id is looked up as a drawable name in this package, and getIdentifier
			// returns 0 when no such drawable exists, which falls back to the default image. A
			// CUSTOM type is loaded from a fixed base URL with the id appended. Any other type
			// leaves the image as it was.
			if(StringUtils.isEmpty(classroom.getBadgeId())){
				badgeView.setImageBitmap(ImageLoader2.loadBitmap(context, org.ixnozo.blackboard.android.R.drawable.ic_default_user));
			}else if(classroom.getBadgeType()==BadgeType.BUILTIN&&StringUtils.isNotBlank(classroom.getBadgeId())){
				int imageId = context.getResources().getIdentifier(classroom.getBadgeId(), "drawable", context.getPackageName());
				badgeView.setImageBitmap(null);
				if(imageId == 0){
					badgeView.setImageBitmap(ImageLoader2.loadBitmap(context, org.ixnozo.blackboard.android.R.drawable.ic_default_user));
				}else{
					badgeView.setImageBitmap(ImageLoader2.loadBitmap(context,imageId));
				}
			}else if(classroom.getBadgeType()==BadgeType.CUSTOM&&StringUtils.isNotBlank(classroom.getBadgeId())){
				ImageLoader.displayImage(context, "http://cdn.example/" + classroom.getBadgeId(), badgeView);
			}
		}
	}
	
	private void initData(){
		
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		titleView = (TitleView) findViewById(org.ixnozo.blackboard.android.R.id.title_view);
		titleView.setMiddleText(getResources().getString(org.ixnozo.blackboard.android.R.string.apply_for_withdrawal));
		titleView.setRightBtnText(getResources().getString(org.ixnozo.blackboard.android.R.string.register_submit));
		titleView.setLeftBtnImage(org.ixnozo.blackboard.android.R.drawable.bg_back_selector);
		// The submit action is attached to the right text button itself, while the back action
		// uses the left layout.
		titleView.getRightTextBtn().setOnClickListener(new QuitApplyClickListener(this));
		titleView.setLeftLayoutOnClicker(new QuitBackListener(this));
	}
	
	@Override
	protected void initContent() {
		setContentView(org.ixnozo.blackboard.android.R.layout.class_quit_activity);
		
		// bindViews reads the intent extra and finds the content views, so it runs after
		// setContentView.
		initTitle();
		bindViews();
		initData();
	}
	
	
	
}
