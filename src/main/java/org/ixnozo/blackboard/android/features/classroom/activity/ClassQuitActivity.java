/*
 * Screen where a member asks to leave one classroom and gives a reason. onPrepareData builds the
 * title bar and looks up the classroom through ClassroomFacade by the intent's id, then fills the
 * header and wires the listeners. Half a second later it clicks the reason field and opens the
 * keyboard. Three preset reasons appear while the field is empty and fill it when tapped.
 * Submitting validates the reason and sends QuitClassroomRequest. On success the local classroom
 * is marked QUITING and posted on the RxBus, and the screen finishes with result code 1002.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.QuitClassroomRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Classroom;

import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 班级退出页面
 */
public class ClassQuitActivity extends BaseActivity implements View.OnClickListener {

    private Classroom classroom;
    private ImageView classIcon;
    private TextView nameText;
    private TextView codeText;
    private TextView teacherText;
    private EditText reasonInput;
    private LinearLayout defaultReasonList;
    private TextView defaultReason1;
    private TextView defaultReason2;
    private TextView defaultReason3;
    private TitleView titleView = null;

    /**
     * Started for a result so the caller receives code 1002 after a successful request. A null
     * classroomId is rejected before the intent is sent.
     */
    public static void launch(Activity fromActivity, String classroomId, int requestCode) {
        Intent intent = new Intent(fromActivity, ClassQuitActivity.class);
        intent.putExtra("classroomId", ContentUtils.requireNonNull(classroomId, "classroomId"));
        fromActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.class_quit_activity);
        // Order matters: bindListeners and the delayed click use views that loadClassroom looks
        // up, so loadClassroom must run before them.
        onForeground();
        loadClassroom();
        bindListeners();
        // After 500 ms the field is clicked through onClick, which shows the preset reasons if the
        // field is empty, and the keyboard is opened on it.
        reasonInput.postDelayed(() -> {
            reasonInput.performClick();
            DensityUtils.showKeyboard(this, reasonInput);
        }, 500);
    }

    private void loadClassroom() {
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("classroomId"))) {
            // If the lookup returns an empty list, classroom stays null and the header texts and
            // badge are left as laid out.
            List<Classroom> list = ClassroomFacade.getInstance()
                    .getClassroomsByIds(Collections.singletonList(getIntent().getStringExtra("classroomId")), true);
            if (!list.isEmpty()) {
                classroom = list.get(0);
            }
        }
        classIcon = (ImageView) findViewById(R.id.iv_photo);
        nameText = (TextView) findViewById(R.id.tv_name);
        codeText = (TextView) findViewById(R.id.tv_class_num);
        teacherText = (TextView) findViewById(R.id.tv_teacher);
        reasonInput = (EditText) findViewById(R.id.et_quit_reason);
        defaultReasonList = (LinearLayout) findViewById(R.id.ll_default_quit_reason_list);
        defaultReason1 = (TextView) findViewById(R.id.tv_default_quit_reason1);
        defaultReason2 = (TextView) findViewById(R.id.tv_default_quit_reason2);
        defaultReason3 = (TextView) findViewById(R.id.tv_default_quit_reason3);
        // Hidden until the empty field is clicked or the text is cleared.
        defaultReasonList.setVisibility(View.GONE);
        if (classroom != null) {
            nameText.setText(classroom.getName());
            codeText.setText(String.format(getString(R.string.class_num_txt2), classroom.getCode()));
            teacherText.setText(String.format(getString(R.string.teacher_txt2), classroom.getTeacherName()));
            ImageLoaderUtils.loadBadge(this, classroom.getBadgeId(), classroom.getBadgeType(), classIcon);
        }
    }

    /**
     * A blank reason gets one prompt and a reason under six characters gets another; only text of
     * six or more characters is sent. For example "bye" is refused and "moving" is sent.
     */
    private void validateReason(String reason) {

        if (StringHelper.isBlank(reason)) {
            ToastHelper.ToastUtils.show(R.string.reasons_for_withdrawal);
        } else if (reason.length() < 6) {
            ToastHelper.ToastUtils.show(R.string.cross_message);
        } else {
            // 提交；并返回
            quitClassroom(reason);
        }
    }


    private void quitClassroom(String reason) {
        QuitClassroomRequest request = new QuitClassroomRequest();
        request.setMessage(reason);
        // Falls back to the intent's id when the local lookup found no classroom, so the request
        // can still be made.
        request.setClassroomId(classroom != null ? classroom.getId() : getIntent().getStringExtra("classroomId"));
        ClassroomFacade.getInstance().quitClassroom(request)
                .listen(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse object) {
                        onActionResponse(object);
                    }

                    public void onActionResponse(BooleanResponse response) {
                        // On failure only a toast is shown and the screen stays open for another
                        // try.
                        if (response.isSuccessful()) {
                            if (classroom != null) {
                                // The locally held classroom is changed in place and posted under
                                // "update_join_class_information" for subscribers of that event.
                                classroom.setJoinState(Classroom.JoinState.from("QUITING"));
                                RxBusUtils.postEvent("update_join_class_information", classroom);
                            }
                            ToastHelper.ToastUtils.show(R.string.common_commit_success);
                            final Intent dataIntent = new Intent();
                            // Result code 1002 with an empty intent tells the caller the request
                            // was accepted.
                            setResult(1002, dataIntent);
                            finish();
                        } else {
                            ToastHelper.ToastUtils.show(R.string.common_failure);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.et_quit_reason:
                // Clicking a field that already has text leaves the preset list as it is.
                if ("".equals(ContentUtils.getEditTextValue(reasonInput))) {
                    defaultReasonList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_default_quit_reason1:
                // Setting the text fires the TextWatcher, which hides the preset list because the
                // field is no longer empty.
                reasonInput.setText(defaultReason1.getText());
                break;
            case R.id.tv_default_quit_reason2:
                reasonInput.setText(defaultReason2.getText());
                break;
            case R.id.tv_default_quit_reason3:
                reasonInput.setText(defaultReason3.getText());
                break;


        }
    }

    private void bindListeners() {
        reasonInput.setOnClickListener(this);
        defaultReason1.setOnClickListener(this);
        defaultReason2.setOnClickListener(this);
        defaultReason3.setOnClickListener(this);
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list follows the text: visible while empty, hidden otherwise.
                if ("".equals(ContentUtils.getEditTextValue(reasonInput))) {
                    defaultReasonList.setVisibility(View.VISIBLE);
                } else {
                    defaultReasonList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end after every change, including a preset being filled
                // in.
                reasonInput.setSelection(reasonInput.getText().length());
            }
        });
    }

    private void onForeground() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitleText(getResources().getString(R.string.apply_for_withdrawal));
        // The reason is read when the commit button is pressed, not when it is bound.
        titleView.setRightTextBtn(R.string.common_commit, v ->
                validateReason(ContentUtils.getEditTextValue(reasonInput)));
        titleView.showBackBtn().setBackBtnOnClick(v -> {
            DensityUtils.hideKeyboard(this, reasonInput);
            finish();
        });

    }
}
