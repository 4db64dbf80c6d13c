/*
 * Hosts the chat composer's bottom panel: a row of option buttons plus, below it, a panel area
 * showing the image picker, audio recorder, emoji panel or send-time picker. All switching goes
 * through setHiddenAction, which keeps one integer panel state and updates each child's visibility
 * from it. Codes: 0 closes everything, 1 images, 2 recorder, 3 emoji, 4 timer. The host must call
 * setEtContent before the emoji panel or keyboard hiding can act on the text box. Picked times go
 * out through TimerSetUpListener and image-button taps through PicViewClickListener.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.common.module.facade.dialog.InputDialog2;
import com.common.module.view.ToastHelper;
import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.widget.ChatBoxSelectionView;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView;
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView;
import org.ixnozo.blackboard.android.ui.dialog.LinkSendDialog;
import org.ixnozo.blackboard.android.utils.StringHelper;

import skin.support.widget.SkinCompatRelativeLayout;

public class SendChatBoxView extends SkinCompatRelativeLayout implements View.OnKeyListener, View.OnClickListener {

    private InputDialog2 attachDialog;
    private LinkSendDialog linkSendDialog;
    private EditText editText;
    private View inflatedView;
    /**
     * Gates the file button: when false, onFileClick only closes the panels and shows no dialog.
     */
    private boolean attachment;
    private PicViewClickListener picViewClickListener;
    private Context context;
    private InputMethodManager inputMethodManager;
    private TimerSetUpListener timerSetUpListener;
    /**
     * Starts at the int default 0, so a first setHiddenAction(0) is a no-op until another code has
     * been set.
     */
    private int hiddenState;
    /**
     * Only its size is read here, to compare against imageNum; setImageFileList swaps in the
     * caller's list object.
     */
    private List<File> imageFiles = new ArrayList<>();
    private String timerValue = "";
    private int from = 0;
    // 加号图片是否显示
    private boolean addOptionImage = false;
    @BindView(R.id.rl_selection)
    ChatBoxSelectionView rlSelection;
    @BindView(R.id.add_ultimate_record_bottom_view)
    AddUltimateRecordBottomView addUltimateRecordBottomView;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.add_face_bottom_view)
    AddFaceBottomView addFaceBottomView;
    @BindView(R.id.ll_timer)
    PublicTimerSelectorView llTimer;
    @BindView(R.id.ll_function)
    LinearLayout llFunction;
    // 图片最大数量
    private int imageNum = 9;

    public SendChatBoxView(Context context) {
        super(context);
        this.context = context;
        // Must follow initView, because rlSelection is only assigned once the layout has been
        // inflated and bound.
        initView();
        setupSelectionListener();
    }

    public SendChatBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        setupSelectionListener();
    }

    public void setFrom(int value) {
        from = value;
    }

    public void setTimerSetUp(TimerSetUpListener listener) {
        timerSetUpListener = listener;
    }

    public void setPicViewClick(PicViewClickListener listener) {
        picViewClickListener = listener;
    }

    private void initView() {
        // Inflated with no parent and then added by hand, so the layout's root layout params are
        // not applied against this view.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.send_chat_box_view, null);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        addView(inflatedView);
        // Fills the six @BindView fields from the inflated layout; any use of them before this
        // line would hit null.
        ButterKnife.bind(this, inflatedView);
    }

    private void setupSelectionListener() {
        rlSelection.setOnChatViewClickListener(new ChatBoxSelectionView.OnChatViewClickListener() {
            @Override
            public void onImageClick(View view) {
                onAttachClick();
            }

            @Override
            public void onFileClick(View view) {
                setHiddenAction(0);
                if (attachment)
                    createAttachDialog().show();
            }

            @Override
            public void onLinkClick(View view) {
                setHiddenAction(0);
                // The link dialog is built once and reused on later taps, unlike the attach
                // dialog, which createAttachDialog builds afresh on each call.
                if (null == linkSendDialog)
                    linkSendDialog = new LinkSendDialog(context, R.style.generalDialogStyle);
                linkSendDialog.show();
            }

            @Override
            public void onAudioClick(View view) {
                setHiddenAction(2);
            }

            @Override
            public void onFaceClick(View view) {
                setHiddenAction(3);
            }
        });
    }

    public void hideViews(int[] hideViews) {
        rlSelection.hideViews(hideViews);
    }

    private void bindFaceInput() {
        addFaceBottomView.setInputContent(editText);
    }

    private void onAttachClick() {
        setAddOptionImage(false);
        hideKeyboard(editText);
        // Opens the picker only while there is room. For example, with the default limit of 9,
        // eight chosen files open it and nine close the panels and show the limit toast instead.
        if (imageFiles.size() < imageNum) {
            setHiddenAction(1);
            if (null != picViewClickListener)
                picViewClickListener.onPicViewClick();
        } else {
            setHiddenAction(0);
            ToastHelper.show(context.getString(R.string.module_max_choose_photo, imageNum));
        }
    }

    private InputDialog2 createAttachDialog() {
        // Replaces any earlier dialog in the field on each call.
        attachDialog = new InputDialog2(context);
        attachDialog
                .setTitle(R.string.tips_title)
                .setMessage(R.string.attach_send_dialog)
                .setPositiveButton(R.string.go_on)
                .setNegativeButton(R.string.pls_cancel)
                .setListener(new InputDialog2.DialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        return attachDialog;
    }

    /***
     * 隐藏键盘
     *
     * @param edit 输入框
     */
    public void hideKeyboard(EditText edit) {
        // editText stays null until setEtContent runs, so panel switches before then skip keyboard
        // hiding.
        if (edit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public void setHiddenAction(int hiddenCode) {
        // Repeating the current code does nothing, so tapping the same option twice neither
        // re-hides the keyboard nor resets the panels.
        if (hiddenState == hiddenCode)
            return;
        setHiddnState(hiddenCode);
        // Only the fully closed state dismisses the audio player notification.
        if (hiddenState == 0)
            AudioPlayerManager.getInstance().dismissNotification();
        hideKeyboard(editText);
        rlSelection.setHiddenAction(hiddenState);
        // 是否显示录音界面
        addUltimateRecordBottomView.setVisibility(hiddenCode == 2 ? VISIBLE : GONE);
        // 是否显示表情界面
        addFaceBottomView.setVisibility(hiddenCode == 3 ? VISIBLE : GONE);
        // 是否显示定时界面
        llTimer.setVisibility(hiddenCode == 4 ? VISIBLE : GONE);
        // 是否显示功能区域
        llFunction.setVisibility(hiddenCode == 0 ? GONE : VISIBLE);
    }


    public void setEtContent(EditText editText) {
        this.editText = editText;
        bindFaceInput();
        // The touch handler reopens the option row and closes any open panel, so touching the text
        // box always returns to the plain typing state.
        editText.setOnTouchListener((v, event) -> {
            // 显示会话栏
            setChatHide(false);
            // 隐藏其他操作
            setHiddenAction(0);
            // 返回false，输入框继续处理触摸事件
            return false;
        });
    }

    public void setupTimingActionView(int from) {
        llTimer.setViewType(from);
        llTimer.getTvCancel().setOnClickListener(new SendChatBoxOnClickListener(this));
        llTimer.getTvSave().setOnClickListener(new SendChatBoxAltClickListener(this));
    }

    final void onTimerCancelClick(View view) {
        setHiddenAction(0);
        timerValue = "";
        timerSetUpListener.onTimeSet(timerValue);
    }

    final void onTimerSaveClick(View view) {
        setHiddenAction(0);
        timerValue = llTimer.getFormattedTime();
        // Accepts the picked time only if it parses to now or later. On the toast path the panel
        // has already been closed and the listener is not told.
        if (StringHelper.parseDateText(timerValue) >= System.currentTimeMillis()) {
            llTimer.setVisibility(View.GONE);
            timerSetUpListener.onTimeSet(timerValue);
        } else {
            ToastHelper.show(R.string.timing_error);
        }
    }

    public void setImageFileList(List<File> list) {
        // Keeps the caller's list reference, so later changes the caller makes to that list change
        // the count checked in onAttachClick.
        imageFiles = list;
    }

    public AddUltimateRecordBottomView getAddUltimdateRecord() {
        return addUltimateRecordBottomView;
    }

    public void setAttachement(boolean attach) {
        attachment = attach;
    }

    public void setInitSelection() {
        // Passes the current hour of day from the device calendar as the third argument.
        llTimer.setInitSelection(true, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    public void setInitSelection(String initText, String leftText) {
        setInitSelection();
        llTimer.setLeftTime(leftText);
        llTimer.setTitle(initText);
    }

    public void setLeftTextColor(int color) {
        // color is a color resource id, resolved here through the view's resources.
        llTimer.getTvCancel().setTextColor(getResources().getColor(color));
    }

    public PublicTimerSelectorView getLlTimer() {
        return llTimer;
    }

    public AddFaceBottomView getAddFaceBottomView() {
        return addFaceBottomView;
    }

    // 是否正在录音
    public boolean isUltimateRecording() {
        return addUltimateRecordBottomView.checkAutoStopNotice();
    }

    // 结束自动录音
    public void stopUltimateRecord() {
        addUltimateRecordBottomView.autoStopRecording();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning false leaves every key event unconsumed for other handlers.
        return false;
    }

    public int getHiddnState() {
        return hiddenState;
    }

    public void setHiddnState(int hiddnState) {
        this.hiddenState = hiddnState;
    }

    public boolean getAddOptionImage() {
        return addOptionImage;
    }

    public void setAddOptionImage(boolean addOptionImage) {
        this.addOptionImage = addOptionImage;
    }

    public void setChatHide(boolean hide) {
        rlSelection.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setImageNum(int num) {
        this.imageNum = num;
    }

    public interface TimerSetUpListener {
        void onTimeSet(String time);
    }

    public interface PicViewClickListener {
        void onPicViewClick();
    }

    @Override
    public void onClick(View v) {
        // Forwards taps to the shared event dispatcher; no local handling happens here.
        EventDispatcher.onViewClick(v);
    }
}
