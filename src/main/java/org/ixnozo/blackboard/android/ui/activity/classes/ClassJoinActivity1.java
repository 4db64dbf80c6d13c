/*
 * Join-class flow: the user looks up a classroom by code, sees a result card and picks an identity
 * to join as. onClick sends find clicks to onFindClick, which hides the keyboard and runs
 * FindClassCallback with the code. showClassroomResult fills the card and rebuilds the identity
 * list from the user's role and children. It then gives the role and children to
 * IdentityItemClickListener. matchRelationship splits typed text into a child name and a kinship
 * word and sends a name check. The same-name and alias dialogs are bottom-anchored popups. Fields
 * such as classroom, childName and relationship are package-visible and shared with the helper
 * callbacks.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.IdentityAdapter;
import org.ixnozo.blackboard.android.ui.dialog.CommonDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.ImageLoader2;
import org.ixnozo.blackboard.android.util.KeyboardUtils;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;
import org.ixnozo.blackboard.protocol.response.ClassroomAndChildResponse;

/**
 * One click handler serves the find, close and another-child controls, and it tells them apart by
 * view id.
 */
public class ClassJoinActivity1 extends BaseActivity implements View.OnClickListener {

	private EditText classNumInput;
	private Button findButton;
	private Button anotherChildButton;
	private RelativeLayout resultLayout;
	private ImageView closeButton;

	private ImageView photoView;
	private TextView nameView,classNumView,memberCountView,teacherView;

	private ListView identityList;
	private IdentityAdapter identityAdapter;

	/**
	 * The same list instance is given to IdentityAdapter, so it is cleared and refilled in place
	 * and never reassigned; otherwise notifyDataSetChanged would not show the new rows.
	 */
	private List<String> identityItems = new ArrayList<String>();

	private String userId = null;
	private String pendingName = "";

	InputMethodManager inputMethodManager;
	/**
	 * Set by showClassroomResult and null until a lookup returns; matchRelationship and the
	 * another-child intent both read it.
	 */
	ClassroomView classroom = null;
	String lastInput = "";

	String childName = "";
	/**
	 * FATHER is only the starting value; matchRelationship overwrites it together with childName
	 * and relationshipText.
	 */
	JoinClassroomRequest.Relationship relationship = JoinClassroomRequest.Relationship.FATHER;
	String relationshipText = "";
	CommonDialog sameNameDialog = null;
	boolean pendingCheck = true;

	/**
	 * Blank input shows a toast and stops there; otherwise the keyboard is hidden before the
	 * lookup task starts.
	 */
	private void onFindClick(final View view) {
		String code = getInputText(classNumInput);
		if (StringUtils.isEmpty(code)) {
			Toast.makeText(context, "请输入班级号!", Toast.LENGTH_SHORT).show();
		} else {
			KeyboardUtils.hideKeyboard(inputMethodManager, view);
			executeTask(new FindClassCallback( this, code));
		}
	}

	/**
	 * BUILTIN badges use the badge id as a drawable resource name; getIdentifier returns 0 when no
	 * such drawable exists, and the app logo is used instead. The bitmap is cleared first so that
	 * the background resource shows. CUSTOM badges load from the file server by appending the id.
	 * With an empty id or any other type, the view is left as it was.
	 */
	private void loadBadge(ClassroomView classroomView, ImageView iconView) {
		if (classroomView.getBadgeType() == ClassroomView.BadgeType.BUILTIN && StringUtils.isNotEmpty(classroomView.getBadgeId())) {
			int imageResId = context.getResources().getIdentifier(classroomView.getBadgeId(),"drawable",context.getPackageName());
			iconView.setImageBitmap(null);
			if (imageResId == 0) {
				iconView.setBackgroundResource(R.drawable.ic_app_logo);
			}else{
				iconView.setBackgroundResource(imageResId);
			}
		} else if (classroomView.getBadgeType() == ClassroomView.BadgeType.CUSTOM && StringUtils.isNotEmpty(classroomView.getBadgeId())) {
			ImageLoader2.displayImage("http://file.classapp.example/" + classroomView.getBadgeId(), iconView);

		}

	}

	/**
	 * With a null response the dialog still gets its callback and is shown, but without the
	 * message, sub-message or button text. With a response, the sub-message reads
	 * relationship:mobile. The window is bottom-aligned at full display width (factor 1.0) and
	 * fully opaque.
	 */
	void showSameNameDialog(final CheckChildNameResponse response) {
		sameNameDialog = new CommonDialog(context, R.style.generalDialogStyle);
		final Display d = getWindowManager().getDefaultDisplay();
		if (response != null) {
			sameNameDialog.setMessage(getResources().getString(R.string.the_same_child_name));
			sameNameDialog.setSubMessage(String.format("%s:%s", response.getRelationship(), response.getMobile()));
			sameNameDialog.hideTitle();
			sameNameDialog.hideIcon();
			sameNameDialog.showSubMessage();
			sameNameDialog.setPositiveText("是");
		}
		sameNameDialog.setCallback(new SameChildDialogCallback( this, response));
		final Window dialogWindow = sameNameDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogstyle);
		sameNameDialog.show();
		DialogUtils.showInDialog(context, sameNameDialog.getContentView());
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) (d.getWidth() * 1.0);
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * The card is shown even when getClassroom is null; only the text fields and badge depend on
	 * it.
	 */
	void showClassroomResult(final ClassroomAndChildResponse response) {
		resultLayout.setVisibility(View.VISIBLE);
		classroom = response.getClassroom();
		if (classroom != null ) {
			nameView.setText(classroom.getName());
			classNumView.setText("班级号：" + classroom.getCode());
			memberCountView.setText("成员：" + classroom.getMembersCount());
			teacherView.setText("老师：" + classroom.getTeacherName());
			loadBadge(classroom, photoView);
		}
		if (identityItems != null) {
			identityItems.clear();
		}

		final String role = getSession().getUser().getRole();
		// The children are copied so that the click listener keeps its own list.
		List<String> children = new ArrayList<String>(response.getChildren());
		// Example: a TEACHER with children [A, B] gets three rows (self, as A, as B) and the
		// another-child button. A TEACHER with no children gets self plus a parent row. A PARENT
		// with no children, and every other role, gets a single join row.
		if (role.equals("TEACHER")) {
			identityItems.add("以自己的身份加入班级");
			if (children != null && children.size() > 0) {
				for (int i = 0; i < children.size(); i++) {
					identityItems.add(String.format("以%s的身份加入班级", children.get(i)));
				}
				anotherChildButton.setVisibility(View.VISIBLE);
			} else {
				identityItems.add("以学生家长的身份加入班级");
				anotherChildButton.setVisibility(View.GONE);
			}
		} else if (role.equals("PARENT")) {
			if (children != null && children.size() > 0) {
				for (int i = 0; i < children.size(); i++) {
					identityItems.add(String.format("以%s的身份加入班级", children.get(i)));
				}
				anotherChildButton.setVisibility(View.VISIBLE);
			} else {
				identityItems.add("加入班级");
				anotherChildButton.setVisibility(View.GONE);
			}
		} else {
			identityItems.add("加入班级");
			anotherChildButton.setVisibility(View.GONE);
		}
		identityAdapter.notifyDataSetChanged();
		// For TEACHER the self row comes first, so row n matches child n-1; for PARENT row n
		// matches child n. The role is passed along with the children for this reason.
		identityList.setOnItemClickListener(new IdentityItemClickListener( this, role, children));
	}

	/**
	 * Every kinship word found in the input launches its own check task, and the last match
	 * decides the stored fields. Example: input 小明爸爸 gives childName 小明, relationship FATHER and
	 * relationshipText 爸爸. The request carries the full input, not just childName. classroom must
	 * be non-null here.
	 */
	void matchRelationship(String input) {
		Iterable<String> i = new RelationshipIterable( this);
		for (String r : i) {
			if (input.contains(r)) {
				childName = input.substring(0, input.indexOf(r));
				relationship = parseRelationship(r);
				relationshipText = r;
				CheckChildNameRequest request = new CheckChildNameRequest();
				request.setChildName(input);
				request.setClassroomId(classroom.getId());
				executeTask(new CheckChildNameCallback( this, request));
			}
		}
	}

	/**
	 * Exact match on six kinship words; anything else, including an empty string, maps to OTHER.
	 */
	private JoinClassroomRequest.Relationship parseRelationship(String r) {
		if (r.equals("爸爸"))
			return JoinClassroomRequest.Relationship.FATHER;
		if (r.equals("妈妈"))
			return JoinClassroomRequest.Relationship.MOTHER;
		if (r.equals("爷爷"))
			return JoinClassroomRequest.Relationship.GRANDFATHER;
		if (r.equals("奶奶"))
			return JoinClassroomRequest.Relationship.GRANDMOTHER;
		if (r.equals("外公"))
			return JoinClassroomRequest.Relationship.MATERNALGRANDFATHER;
		if (r.equals("外婆"))
			return JoinClassroomRequest.Relationship.MATERNALGRANDMOTHER;

		return JoinClassroomRequest.Relationship.OTHER;
	}

	private void initClassInfoViews() {
		userId = PreferenceHelper.getInstance(context).getUserId();
		findButton = (Button) findViewById(R.id.btn_findClass);
		classNumInput = (EditText) findViewById(R.id.edit_input_class_num);
		initEditText(classNumInput);

		nameView = (TextView) findViewById(R.id.tv_name);
		classNumView = (TextView) findViewById(R.id.tv_class_num);
		memberCountView = (TextView) findViewById(R.id.tv_people);
		teacherView = (TextView) findViewById(R.id.tv_teacher);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_resultLayout);
		// The result card stays hidden until a lookup fills it; the close button hides it again.
		resultLayout.setVisibility(View.GONE);
		identityList = (ListView) findViewById(R.id.lv_identityList);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		photoView = (ImageView) findViewById(R.id.photo_view);
		anotherChildButton = (Button) findViewById(R.id.btn_anotherChild);

		findButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		anotherChildButton.setOnClickListener(this);
		// The adapter wraps identityItems directly, which is why showClassroomResult only clears
		// and adds to it.
		identityAdapter = new IdentityAdapter(context, identityItems,-1);
		identityList.setAdapter(identityAdapter);
	}

	private void initTitleBar() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.join_classroom));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new JoinAliasBackListener( this));
	}

	/**
	 * There is a single positive button and no negative one. The dialog is shown and then
	 * dismissed after 300 ms by DelayedDismissTask, through a Handler on the calling thread's
	 * looper.
	 */
	final void showAliasDialog() {
		final CommonDialog dialog = new CommonDialog(context, R.style.generalDialogStyle);
		final Display d = getWindowManager().getDefaultDisplay();
		dialog.setMessage(getResources().getString(R.string.the_same_name));
		dialog.hideTitle();
		dialog.hideSubMessage();
		dialog.hideIcon();
		dialog.hideNegativeButton();
		dialog.setPositiveText("使用此别名");

		dialog.setCallback(new SameNameDialogCallback( this, dialog));
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogstyle);
		dialog.show();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) (d.getWidth() * 1.0);
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);

		Handler h = new Handler();
		h.postDelayed(new DelayedDismissTask( this, dialog), 300);
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.class_join_activity1);
		// context is set to this before the init methods run, because they build dialogs, toasts
		// and adapters from it.
		context = this;
		initTitleBar();
		initClassInfoViews();
	}

	@Override
	protected void onResumeHook() {

	}

	@Override
	protected void onPauseHook() {

	}

	@Override
	protected void onDestroyHook() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 2 from a child screen, such as the SetMyNameActivity started below, closes this
		// screen too.
		if (resultCode == 2) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				resultLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_anotherChild:

				// Asks SetMyNameActivity for a name for another child, passing the current
				// classroom with isMyself false and isJoinClass true. It uses request code 0, and
				// onActivityResult handles the result.
				Intent intent = new Intent(context, SetMyNameActivity.class);
				intent.putExtra("classroom", classroom);
				intent.putExtra("isMyself", false);
				intent.putExtra("isJoinClass", true);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_findClass:

				onFindClick(v);

		}
	}

}
