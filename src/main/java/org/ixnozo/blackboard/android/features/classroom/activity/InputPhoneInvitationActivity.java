/*
 * Collects up to 50 phone numbers in a list of input rows and hands them to an SMS intent that
 * carries a classroom invitation text. The screen starts with three rows; the add button appends
 * one, and a row's delete icon removes it, but never the last row. Each row's tag holds its
 * position, and removeOption relies on that, so tags are renumbered after each removal. On submit
 * the rows are read in order into phoneNumbers and recoloured; if every non-blank entry passes
 * validation, a confirm dialog opens the SMS app with the numbers joined by semicolons.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.commons.PhoneValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.widget.OptionInputPhoneView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.FileShareUtils2;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class InputPhoneInvitationActivity extends BaseActivity {
    /**
     * addOptionView checks this limit against the current number of child views.
     */
    private int maxOptions = 50;
    private TitleView titleView;
    private LinearLayout optionContainer;
    private TextView addOptionView;
    private List<String> phoneNumbers = new ArrayList<>();
    private Classroom classroom;
    private static final String CLASS_ID_IDENTITY = "classroomId";

    public static void start(Activity context, String classroomId) {
        Intent intent = new Intent(context, InputPhoneInvitationActivity.class);
        intent.putExtra(CLASS_ID_IDENTITY, classroomId);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.input_phone_invitation_activity);
        setupTitleBar();
        bindViews();
        initDefaultOptions();
        bindListeners();
    }

    private void bindViews() {
        if (getIntent() != null) {
            String classroomId = getIntent().getStringExtra(CLASS_ID_IDENTITY);
            // The classroom is looked up by the id from the intent. If none is found, classroom
            // stays null and the invitation text gets an empty code.
            List<Classroom> classroomList = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(classroomId), false);
            if (!classroomList.isEmpty()) {
                classroom = classroomList.get(0);
            }
        }
        addOptionView = (TextView) findViewById(R.id.tv_add_option);
        optionContainer = (LinearLayout) findViewById(R.id.ll_input_phone_option);
    }

    private void bindListeners() {
        addOptionView.setOnClickListener(new InputPhoneFirstClickListener(this));
        findViewById(R.id.tv_submit).setOnClickListener(new InputPhoneSecondClickListener(this));
    }

    final void onAddOptionClick(View v){
        // Delete listeners are bound again on every row after an add, so the new row's delete icon
        // works.
        this.addOptionView();
        this.bindDeleteListeners();
    }

    final void onSubmitClick(View v){
        collectPhoneNumbers();
        int phoneErrorIndex = findInvalidPhoneIndex();
        // -1 means no row failed. Every collected entry, including blank ones, is followed by a
        // semicolon, so rows A and B give "A;B;".
        if (phoneErrorIndex == -1) {
            StringBuilder builder = new StringBuilder();
            for (String s : this.phoneNumbers) {
                builder.append(s).append(";");
            }
            showSmsDialog(builder.toString());
        } else {
            ToastHelper.ToastUtils.show(R.string.class_invite_phone_error_tips);
        }
    }

    private void showSmsDialog(String numberString) {
        ((CommonDialog.CommonDialogBuilder) new CommonDialog.CommonDialogBuilder(this).setTitle(R.string.sms_prompt))
                .setMessage(R.string.bulk_hair_sms_prompt_content)
                .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                .addButton(R.string.dialog_confirm, dialog -> {
                    // The SMS app opens only after the user confirms, and the dialog is dismissed
                    // after startActivity.
                    sendInvitation(numberString);
                    dialog.dismiss();
                }, null).show(this.getSupportFragmentManager(), "GroupSmsDialog");
    }

    private void sendInvitation(String numberString) {
        this.startActivity(
                FileShareUtils2.createSmsIntent(
                        numberString,
                        buildInviteText()));
    }

    private String buildInviteText() {
        // The template takes the classroom code as its single format argument.
        String template = this.getResources().getString(R.string.invite_by_contacts_content);
        String code = "";
        if (this.classroom != null) {
            code = this.classroom.getCode();
        }
        return String.format(template, code);
    }

    private int findInvalidPhoneIndex() {
        // Returns the index of the first non-blank entry that fails PhoneValidator. Blank entries
        // are skipped, so a form with only blank rows returns -1.
        for (int i = 0; i < this.phoneNumbers.size(); i++) {
            String phone = phoneNumbers.get(i);
            if (StringHelper.isNotBlank(phone)) {
                if (!PhoneValidator.isValidPhone(phone)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void collectPhoneNumbers() {
        if (this.phoneNumbers != null) {
            this.phoneNumbers.clear();
            for (int i = 0; i < this.optionContainer.getChildCount(); i++) {
                OptionInputPhoneView optionView = (OptionInputPhoneView) this.optionContainer.getChildAt(i);

                // A touch listener is attached to each row on every submit. Touching a field
                // resets its text to the normal colour, and returning false lets the touch reach
                // the field as usual.
                optionView.getEtInputPhone().setOnTouchListener((v, event) -> {

                    optionView.getEtInputPhone().setTextColor(this.getResources().getColor(R.color.com_title_color));
                    return false;
                });

                String phone = optionView.getInputTextString();
                if (StringHelper.isNotBlank(phone)) {
                    // The normal colour needs both a length of 11 and a PhoneValidator pass, while
                    // findInvalidPhoneIndex uses PhoneValidator alone. Any other non-blank entry
                    // gets the tip colour.
                    if (phone.length() == 11 && PhoneValidator.isValidPhone(phone)) {
                        optionView.getEtInputPhone().setTextColor(this.getResources().getColor(R.color.com_title_color));
                    } else {
                        optionView.getEtInputPhone().setTextColor(this.getResources().getColor(R.color.func_tip_text_color));
                    }
                }
                // Blank entries are added too, so index i in phoneNumbers is always row i.
                this.phoneNumbers.add(phone);
            }
        }
    }

    private void addOptionView() {
        if (this.optionContainer.getChildCount() < this.maxOptions) {
            OptionInputPhoneView optionView = new OptionInputPhoneView(this);
            // The tag equals the child count before adding, which is the row's position: with
            // three rows tagged 0, 1 and 2, a new row gets 3.
            optionView.setTag(this.optionContainer.getChildCount());
            this.optionContainer.addView(optionView);
        } else {
            ToastHelper.ToastUtils.show(R.string.class_invite_phone_max_tips);
        }
    }

    private void initDefaultOptions() {
        for (int i = 0; i < 3; i++) {
            this.addOptionView();
        }
        // Delete listeners are bound once, after all three default rows exist.
        this.bindDeleteListeners();
    }

    private void bindDeleteListeners() {
        for (int i = 0; i < this.optionContainer.getChildCount(); i++) {
            OptionInputPhoneView optionView = (OptionInputPhoneView) this.optionContainer.getChildAt(i);
            // Each call sets a new listener on every row, replacing the old one, so repeated calls
            // still leave one listener per row.
            optionView.getIvDeleteOption().setOnClickListener(new InputPhoneOptionClickListener(this, optionView));
        }
    }

    final void removeOption(OptionInputPhoneView optionView, View v) {
        if (this.optionContainer.getChildCount() > 1) {
            // The row is found by its stored tag rather than by searching the container, so tags
            // must match positions. For example, removing the row tagged 1 from rows 0, 1 and 2
            // leaves two rows, which reindexOptions retags as 0 and 1.
            int index = (Integer) optionView.getTag();
            this.optionContainer.removeViewAt(index);
            this.reindexOptions();
        } else {
            ToastHelper.ToastUtils.show(R.string.class_invite_phone_min_tips);
        }
    }

    private void reindexOptions() {
        for (int i = 0; i < this.optionContainer.getChildCount(); i++) {
            this.optionContainer.getChildAt(i).setTag(i);
        }
    }

    private void setupTitleBar() {
        this.titleView = (TitleView) this.findViewById(R.id.titleView);
        String title = this.getResources().getString(R.string.input_phone_invitation);
        this.titleView.setTitleText(title);
        this.titleView.showBackBtn()
                .setBackBtnPadding(R.string.back_20037_3)
                .setBackBtnOnClick(v -> InputPhoneInvitationActivity.this.finish());
    }
}
