/*
 * Edits a single profile field: the school when the type extra is "school", and the name for any
 * other type. initViews reads the name, school and type extras, and initTitle adapts the title,
 * hint and prompt to the type and wires the back and save buttons. saveChanges builds an
 * UpdateProfileRequest with the edited text plus the other field's original extra value, so both
 * fields are sent together. onPause hides the soft keyboard.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.KeyboardUtils;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.UpdateProfileRequest;

public class UpdatePersonaldateActivity extends BaseActivity {
	
	private EditText editText;
	
	private String editType;
	
	private String originalName,originalSchool;
	
	File photoFile = null;
	
	private TextView promptText;
	
	private void initViews() {
		editText = (EditText) findViewById(R.id.et_name);
		promptText = (TextView) findViewById(R.id.tv_prompt);
		Intent intent = getIntent();
		originalName = intent.getStringExtra("name");
		originalSchool = intent.getStringExtra("school");
		// editType is null when the extra is missing; initTitle tolerates that, but saveChanges
		// needs it non-null because it calls editType.equals.
		editType = intent.getStringExtra("type");
	}
	
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		// With an empty type, the title text is left as the layout sets it; the back and save
		// buttons are wired either way.
		if (StringUtils.isNotEmpty(editType)) {
			if (editType.equals("school")) {
				titleView.setMiddleText("修改所在学校");
				editText.setHint("请输入所在学校昵称");
				promptText.setVisibility(View.GONE);
			} else {
				titleView.setMiddleText("修改称呼");
			}
		}
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new EditBackClickListener(this));
		titleView.setRightBtnText("保存");
		titleView.getRightTextBtn().setOnClickListener(new SaveClickListener(this));
	}
	
	final void saveChanges() {
		UpdateProfileRequest request = new UpdateProfileRequest();
		
		// Example: with type "name", input "abc" and school extra "xyz", the request gets realname
		// abc and school xyz. Empty input leaves the edited field unset while the other field is
		// still copied over.
		if (!editType.equals("school")) {
			if (StringUtils.isNotEmpty(getInputText(editText))) {
				request.setRealname(getInputText(editText));
			}
			
			if (StringUtils.isNotEmpty(originalSchool)) {
				request.setSchool(originalSchool);
			}
		} else {
			if (StringUtils.isNotEmpty(getInputText(editText))) {
				request.setSchool(getInputText(editText));
			}
			if (StringUtils.isNotEmpty(originalName)) {
				request.setRealname(originalName);
			}
		}
		
		executeTask(new UpdateProfileCallback(this, request));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.update_personal_data_activity);
		initViews();
		initTitle();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard each time the screen pauses, so it does not stay open over the
		// next screen.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtils.hideKeyboard(imm,editText);
	}
}
