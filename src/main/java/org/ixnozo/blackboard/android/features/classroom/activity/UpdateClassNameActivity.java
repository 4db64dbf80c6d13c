/*
 * Edits a class name. start() opens the screen for a result with the current name under
 * "class_name_info", and initViews prefills the field and shows the keyboard. onConfirmClick
 * returns the entered name under the same key with result code 500.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastHelper;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 修改班级名字页面
 */
public class UpdateClassNameActivity extends BaseActivity {

    private EditText nameInput;

    /**
     * Callers receive result code 500, not RESULT_OK, together with the requestCode given here.
     */
    static public void start(Activity activity, String currentName, int requestCode){
        Intent intent = new Intent(activity, UpdateClassNameActivity.class);
        intent.putExtra("class_name_info", currentName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        // The layout must be set before initViews and setupTitle, since both of them look up views
        // by id.
        setContentView(R.layout.activity_update_class_name);
        initViews();
        setupTitle();
    }

    private void initViews(){
        nameInput = (EditText)findViewById(R.id.et_details_name);
        //显示输入法
        DensityUtils.showKeyboard(this, nameInput);

        String className = getIntent().getStringExtra("class_name_info");
        if(StringHelper.isNotBlank(className)) {
            nameInput.setText(className);
            // Puts the cursor at the end but no further than index 20. For example, a 12-character
            // name puts it at 12 and a 25-character name puts it at 20.
            nameInput.setSelection((className.length() > 20) ? 20 : className.length());
        }

    }

    private void setupTitle(){
        TitleView titleView = (TitleView)findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_update_name);
        // Closes the screen without setting a result, then hides the keyboard that initViews
        // showed.
        titleView.setBackBtnPadding(R.string.back_20069_1).showBackBtn().setBackBtnOnClick(view -> {
            finish();
            //隐藏输入法
            DensityUtils.hideKeyboard(this, nameInput);
        });

        findViewById(R.id.btn_update_name_confirm).setOnClickListener(new UpdateClassNameClickListener(this));
    }

    final void onConfirmClick(View view){
        StatService.onEvent(MainApplication.getInstance(), "btn_confirm_classroom_name",
                MainApplication.getInstance().getResources().getString(R.string.btn_confirm_classroom_name));
        //隐藏输入法
        DensityUtils.hideKeyboard(this, nameInput);
        // Only the trimmed text is tested. So "   " shows a toast and the screen stays open, while
        // " Class 3 " is returned untrimmed, spaces included.
        if(StringHelper.isEmpty(nameInput.getText().toString().trim())){
            ToastHelper.show(R.string.class_name_tips);
        }else {
            Intent intent = new Intent();
            intent.putExtra("class_name_info", nameInput.getText().toString());
            setResult(500, intent);
            finish();
        }
    }
}
