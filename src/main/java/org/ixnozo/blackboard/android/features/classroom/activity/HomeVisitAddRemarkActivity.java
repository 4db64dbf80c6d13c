/*
 * Lets the user write a remark, optionally with one recorded voice clip and a chosen day, and
 * sends it as a visit note for the classroom and user ids from the launching intent. The bottom
 * selector puts emoji into the text field and recordings into audioFile, and each change to either
 * re-checks whether the save button is enabled. The chosen day is held in year, month and day and
 * mirrored as text in tvAddress, which onBackground parses back into the request date. On success
 * a bus event carries the user id and the screen closes.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinManager;
import org.ixnozo.blackboard.android.util.KeyboardUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.VisitNoteFacade;
import com.ixravel.logic.http.request.visit.VisitNoteInsertRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.visit.VisitNoteItem;

import java.io.File;
import java.util.Calendar;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener;
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo;
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.ui.dialog.DatePickerCompatDialog;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;

public class HomeVisitAddRemarkActivity extends BaseActivity {

    @BindView(R.id.rl_send_chat)
    ReleaseBottomSelectView rlBottomSelectView;
    @BindView(R.id.edit_content)
    EditText contentEdit;
    @BindView(R.id.v_voice)
    VoiceView2 voiceView;
    @BindView(R.id.title_view)
    TitleView titleView;

    @BindView(R.id.p_address)
    ViewGroup pAddress;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_history)
    TextView tvHistory;

    private String classroomId;
    private String userId;

    /**
     * Recorded clip currently attached, or null when none. It enables saving and decides whether
     * the request carries audio.
     */
    private File audioFile;

    /**
     * Fixed at creation time. It seeds the initial day and the picker's starting values.
     */
    private final Calendar calendar = Calendar.getInstance();
    private int year = calendar.get(Calendar.YEAR);
    /**
     * Stored 1-based, while Calendar.MONTH is 0-based, so every exchange with the picker adds or
     * removes one.
     */
    private int month = calendar.get(Calendar.MONTH) + 1;
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private DatePickerCompatDialog datePickerDialog;

    private InputMethodManager inputMethodManager;
    /**
     * One Audio object, filled only when a request is built.
     */
    private Audio audio = new Audio();
    /**
     * The saved recording's duration, rounded to a whole number.
     */
    private int duration = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared audio player when this screen goes away.
        AudioPlayerManager.getInstance().destroy();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this, contentEdit);
    }

    private void setupBottomSelector() {
        // Registers the text field so the selector's face function writes into it.
        rlBottomSelectView.addEditTexts(new EditText[]{contentEdit});

        FaceFunction faceFunction = new FaceFunction();
        AudioFunction audioFunction = new AudioFunction();

        rlBottomSelectView.addFunction(faceFunction);
        rlBottomSelectView.addFunction(audioFunction);

        faceFunction.setFaceSelectListener(new FaceSelectListener() {
            @Override
            public void onEmojiSelected(EmojiInfo emoji) {
                AddFaceBottomView.insertFace(contentEdit, emoji.getName());
            }

            @Override
            public void onDeleteClicked() {
                AddFaceBottomView.deleteFace(contentEdit);
            }
        });

        audioFunction.setAudioListener(new AudioFunction.AudioListener() {
            @Override
            public void onRecordSaved(final Audio audio) {
                // A null recording is ignored. The clip's id is used as its file path.
                if (audio != null) {
                    voiceView.setVisibility(View.VISIBLE);
                    voiceView.setVoice(audio);
                    audioFile = new File(audio.getId());
                    // Math.round yields a long that is cast to int, so 2.5 becomes 3 and 2.4
                    // becomes 2.
                    duration = (int) Math.round(audio.getDuration());
                    updateSaveButton();
                }
            }

            @Override
            public void onAudioRecorded(final Audio audio) {
                // A new recording in progress hides the old clip and clears audioFile until
                // onRecordSaved sets it again.
                voiceView.setVisibility(View.GONE);
                audioFile = null;
                contentEdit.clearFocus();
                updateSaveButton();
            }
        });

        voiceView.setDeleteListener(new org.ixnozo.blackboard.android.ui.widget.fileLink.Callback<Audio>() {

            @Override
            public void accept(final Audio deletedAudio) {
                // Also clears the function's current audio so the deleted clip is not kept there.
                audioFunction.setCurrentAudio(null);
                voiceView.setVisibility(View.GONE);
                audioFile = null;
                updateSaveButton();
            }
        });
        voiceView.setOnClickListener(view -> onVoiceClick(audioFunction, view));
    }

    final void onVoiceClick(final AudioFunction audioFunction, final View view) {
        // The voice view holds the recorded clip (setVoice in onRecordSaved) and plays it.
        voiceView.playAudio();
    }

    private void initViews() {
        titleView.setTitleText(R.string.home_visit_remark);
        // Hides the keyboard before leaving so it does not linger over the previous screen.
        titleView.showBackBtn().setBackBtnOnClick(v -> {
            KeyboardUtils.hideSoftInput(inputMethodManager, v);
            finish();
        });
        titleView.setRightBtn(R.string.save, this::onSaveClick);

        // Zero-pads month and day, so month 3 and day 7 end in "-03-07", matching the "yyyy-MM-dd"
        // pattern onBackground parses.
        tvAddress.setText(String.format("%d-%02d-%02d", year, month, day));

        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        voiceView.setVisibility(View.GONE);
        pAddress.setOnClickListener(this::onDateClick);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.ll_root).setOnClickListener(this::onRootClick);
        tvHistory.setOnClickListener(this::onHistoryClick);

        // Only afterTextChanged does work, re-checking the save button after each edit.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateSaveButton();
            }
        });
    }

    /**
     * Text counts only when non-blank and not starting with a backspace character. Without such
     * text and with no clip, a prompt is shown; otherwise a connection is required before the
     * request is built.
     */
    final void onSaveClick(final View view) {
        String content = contentEdit.getText().toString().trim();
        if ((TextUtils.isEmpty(content) || !isValidContent(content)) && audioFile == null) {
            ToastUtils.show(R.string.please_add_remark);
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.show(R.string.network_unavailable);
            } else {
                onBackground();
            }
        }
    }

    final void onDateClick(final View view) {
        onForeground();
    }

    final void onRootClick(final View v) {
        KeyboardUtils.hideSoftInput(inputMethodManager, v);
    }

    final void onHistoryClick(final View view) {
        hideKeyboard();
        HomeVisitRemarkListActivity.start(HomeVisitAddRemarkActivity.this, classroomId, userId);
    }

    /**
     * Builds a new picker each time. It starts from the creation-time calendar and is then moved
     * to the stored selection.
     */
    private void onForeground() {
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerCompatDialog(this, R.style.MyDatePickerDialogTheme, null, calendar, currentYear, currentMonth, currentDay);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        // Only the positive button copies the picked day back into the fields; the negative one
        // just closes the dialog.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), this::onDateSet);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
        });
        // The picker is 0-based for months while the stored month is 1-based
        datePickerDialog.getDatePicker().updateDate(year, month - 1, day);
        datePickerDialog.show();
    }

    /** The picker's negative button: the dialog closes itself, nothing else is done. */
    static void ignoreDialog(final DialogInterface dialog, final int which) {
    }

    /**
     * Reads the picker directly and turns its 0-based month back into the stored 1-based month.
     */
    final void onDateSet(final DialogInterface dialog, final int which) {
        DatePicker datePicker = datePickerDialog.getDatePicker();
        year = datePicker.getYear();
        month = datePicker.getMonth() + 1;
        day = datePicker.getDayOfMonth();
        tvAddress.setText(String.format("%d-%02d-%02d", year, month, day));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While the bottom panel is open, Back goes to the panel's refresh and the event is
        // consumed instead of closing the screen.
        if (rlBottomSelectView.isPanelVisible() && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            rlBottomSelectView.refresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Content comes from the text field. Audio fields are filled only when a clip is attached,
     * using its path, extension, duration and size.
     */
    private void onBackground() {
        VisitNoteInsertRequest params = new VisitNoteInsertRequest();
        params.setContent(ContentUtils.getEditTextValue(contentEdit));
        File file = audioFile;
        if (file != null) {
            audio.setId(file.getAbsolutePath());
            audio.setDuration(duration);
            String format = FileUtil.getExtension(audioFile.getAbsolutePath());
            if (!TextUtils.isEmpty(format)) {
                // The extension is upper-cased and left unset when empty.
                audio.setFileExtension(format.toUpperCase());
            }
            if (audioFile.exists()) {
                // Size in kilobytes by integer division, so 2560 bytes becomes 2.
                audio.setSize((int) (audioFile.length() / 1024));
            }
            params.setAudio(audio);
        }
        // The date is taken from the label text rather than the year, month and day fields.
        params.setDate(DateUtils.parseTimeMillis(tvAddress.getText().toString().trim(), "yyyy-MM-dd"));
        insertVisitNote(params);
    }

    private void insertVisitNote(VisitNoteInsertRequest params) {
        // A loading dialog accompanies the request, and the subscription is registered with the
        // activity's disposables.
        addDisposable(
                VisitNoteFacade.getInstance().addVisitNote(classroomId, userId, params)
                        .with(new LoadingDialogCallback())
                        .subscribe(new ValueListener.ValueListenerBase<VisitNoteItem>() {
                            @Override
                            public void onValue(final VisitNoteItem value) {
                                onVisitNoteAdded(value);
                            }

                            public void onVisitNoteAdded(final VisitNoteItem value) {
                                // Posts the user id on "ADD_VISIT_NOTE_SUCCESS" before the toast
                                // and closing the screen.
                                RxBusUtils.postEvent("ADD_VISIT_NOTE_SUCCESS", (Object) userId);
                                ToastUtils.show(R.string.common_add_success);
                                finish();
                            }
                        }));
    }

    private void updateSaveButton() {
        // Enabled by a clip or any non-blank text. The backspace rule is applied only in
        // onSaveClick.
        titleView.getRightBtn().setEnabled((audioFile != null) || !contentEdit.getText().toString().trim().isEmpty());
    }

    @Override
    protected void onPrepareData(final Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        // The layout is set before any lookup by id in the steps below.
        setContentView(R.layout.activity_add_home_visit_remark);
        final View content = findViewById(R.id.rl_root);
        content.setBackgroundColor(SkinManager.getInstance().getColor(R.color.com_base_bg_color));
        dispatchDelegateEvent();
        initViews();
        setupBottomSelector();
        // The ids are read after the views are set up. They are used only later, by the history
        // click and the send.
        classroomId = getIntent().getStringExtra("classroomId");
        userId = getIntent().getStringExtra("userId");
    }

    // Text starting with a backspace character does not count as content
    private boolean isValidContent(String content) {
        return !content.startsWith("\b");
    }
}
