/*
 * Shows one home-visit note that arrives in the start intent: its date as the title and timer, its
 * text with emoji and links, and an optional voice clip that plays on tap. onPrepareData fixes the
 * order: set the layout, read the intent into noteItem and userId, then run the steps that use
 * them. Long-pressing the text opens a copy menu. The title's delete button asks for confirmation,
 * removes the note through the visit-note facade, posts a bus event and returns the note id to the
 * caller with result code 4389.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.rx.RxBusUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.VisitNoteFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.visit.VisitNoteItem;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper;
import org.ixnozo.blackboard.android.ui.widget.ActionPopupWindow;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class HomeVisitDetailActivity extends BaseActivity {
    private VisitNoteItem noteItem;
    private AudioPlayHelper audioPlayer;
    private ActionPopupWindow longClickMenu = null;
    /**
     * These intent extra keys are shared by start and readIntent, so both sides always use the
     * same strings.
     */
    private static String visitNoteItemKey = "VISIT_NOTE_ITEM";
    private static String userIdKey = "user_id";
    private String userId = "";

    @BindView(2131298899)
    TitleView titleView;
    @BindView(org.ixnozo.blackboard.android.R.id.tv_timer)
    TextView tvTimer;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.audio_root_cl)
    View audioRootCl;
    @BindView(R.id.audio_duration_tv)
    TextView audioDurationTv;
    @BindView(R.id.audio_iv)
    ImageView audioIv;

    /**
     * The screen opens for a result with request code 4389, the same value this screen passes to
     * setResult after a delete, and the list screen checks that value in onActivityResult.
     */
    public static void start(Activity context, VisitNoteItem visitNoteItem, String userId) {
        Intent intent = new Intent(context, HomeVisitDetailActivity.class);
        intent.putExtra(visitNoteItemKey, visitNoteItem);
        intent.putExtra(userIdKey, userId);
        context.startActivityForResult(intent, 4389);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(org.ixnozo.blackboard.android.R.layout.home_remarks_details_activity);
        this.dispatchDelegateEvent();
        // readIntent must run before onForeground, updateAudioVisibility and showContent because
        // all three read noteItem.
        readIntent();
        onForeground();
        updateAudioVisibility();
        showContent(noteItem.getContent(), tvContent);
        setupLongClickMenu();
    }

    private void readIntent() {
        if (getIntent() != null) {
            noteItem = (VisitNoteItem) getIntent().getSerializableExtra(visitNoteItemKey);
            userId = getIntent().getStringExtra(userIdKey);
        }
        // This line is outside the getIntent() check, so noteItem must already be set here or the
        // date lookup fails.
        tvTimer.setText(DateUtils.formatLongWithPattern(noteItem.getDate(), "yyyy/MM/dd"));
    }

    /**
     * Null content leaves the view untouched. Otherwise the emoji-converted text is set first, and
     * then the raw content is passed to ContentUtils.setTextWithLinks for the same view, in that
     * order.
     */
    public void showContent(String content, TextView contentTv) {
        if (content != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(FaceUtils.toSpanned(content));
            contentTv.setText(spannableStringBuilder);
            ContentUtils.setTextWithLinks(this, content, contentTv);
        }
    }

    private void setupLongClickMenu() {
        tvContent.setOnLongClickListener(v -> {
            // The popup is built on the first long press and reused after that, and init runs
            // again before each show.
            if (longClickMenu == null) {
                longClickMenu = new ActionPopupWindow(this, v, new HomeVisitDetailClickListener(this));
            }
            longClickMenu.init();
            longClickMenu.show();
            return false;
        });
    }

    /**
     * Copies the note text using the application-wide context. Empty text only shows a toast and
     * does not touch the clipboard.
     */
    final void copyContent(View v){
        if (StringHelper.isEmpty(this.noteItem.getContent())) {
            ToastHelper.ToastUtils.show(R.string.message_copy_none);
        } else {
            ClipboardUtils.copyText(MainApplication.instance, this.noteItem.getContent());
            ToastHelper.ToastUtils.show(R.string.message_copy_successful);
        }
    }

    private void updateAudioVisibility() {
        boolean showAudio = false;
        // The audio area is shown only when the note has audio with a non-empty id. The player is
        // created only in that case, so audioPlayer stays null otherwise, and playAudio can be
        // reached only through the click listener that showAudio sets.
        if (noteItem != null && noteItem.getAudio() != null) {
            Audio audio = noteItem.getAudio();
            if (audio != null && !StringHelper.isEmpty(audio.getId())) {
                showAudio = true;
                this.audioPlayer = new AudioPlayHelper();
                showAudio(this.noteItem.getAudio());
            }
        }
        // This hides the audio area when there is no audio; in the other case showAudio has
        // already made it visible.
        if (this.audioRootCl != null) {
            audioRootCl.setVisibility(showAudio ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the formatted duration and makes the audio area a tap target that plays this clip; a
     * blank id leaves the views unchanged.
     */
    public void showAudio(Audio audio) {
        if (audio != null && StringHelper.isNotBlank(audio.getId())) {
            this.audioDurationTv.setText(VoiceAnimHelper.formatDuration(audio.getDuration()));
            this.audioRootCl.setVisibility(View.VISIBLE);
            this.audioRootCl.setOnClickListener(new HomeVisitDetailAudioClickListener(this, audio));
        }
    }

    final void playAudio(Audio audio, View v){
        // The audio id is passed as both arguments, and the clip plays into audioIv.
        audioPlayer.playInView(this.audioIv, audio.getId(), audio.getId());
    }

    private void onForeground() {
        // The title shows the same yyyy/MM/dd date as tvTimer.
        this.titleView.setTitleText(DateUtils.formatLongWithPattern(noteItem.getDate(), "yyyy/MM/dd"));
        this.titleView.showBackBtn().setBackBtnOnClick(v -> HomeVisitDetailActivity.this.finish());
        this.titleView.setRightTextBtn(R.string.delete, v -> {
            ((CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance().createDialog(HomeVisitDetailActivity.this)
                    .setTitle(R.string.dialog_prompt))
                    .setMessage(R.string.delete_remarks_prompt)
                    .addButton(R.string.cancel, CommonDialog::dismiss, null)
                    .addButton(R.string.confirm, dialog -> {
                        // This runs only after the user taps confirm, and it deletes by the id of
                        // the note read from the intent.
                        VisitNoteFacade.getInstance().removeVisitNote(noteItem.getNoteId())
                                .subscribe(new ValueListener.ValueListenerBase() {
                                    @Override
                                    public void onValue(Object value) {
                                        handleDeleteResult((BooleanResponse) value);
                                    }

                                    public void handleDeleteResult(BooleanResponse value) {
                                        if (value.isSuccessful()) {
                                            // The bus event carries userId and is posted before
                                            // the finishing check, so it goes out even if this
                                            // screen is already closing.
                                            RxBusUtils.postEvent("DELETE_VISIT_NOTE_SUCCESS", (Object) userId);
                                            // Once the activity is finishing or destroyed, the
                                            // toast, the result and finish are all skipped.
                                            if (HomeVisitDetailActivity.this.isFinishing() || HomeVisitDetailActivity.this.isDestroyed()) {
                                                return;
                                            }
                                            ToastHelper.ToastUtils.show(R.string.slip_delete_successful);
                                            Intent data = new Intent();
                                            // The deleted note's id goes back under "noteId" so
                                            // the list screen can drop that item without loading
                                            // the list again.
                                            data.putExtra("noteId", noteItem.getNoteId());
                                            setResult(4389, data);
                                            finish();
                                        } else if (!HomeVisitDetailActivity.this.isFinishing() && !HomeVisitDetailActivity.this.isDestroyed()) {
                                            ToastHelper.ToastUtils.show(R.string.slip_delete_failure);
                                        }
                                    }
                                });
                    }, null).show(getSupportFragmentManager(), "deleteDialog");
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // audioPlayer is null when the note had no playable audio, hence the check.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }
}
