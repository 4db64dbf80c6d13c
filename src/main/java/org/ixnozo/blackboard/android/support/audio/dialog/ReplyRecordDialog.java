package org.ixnozo.blackboard.android.support.audio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchCardActionListener;
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchStateListener;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView;

/**
 * A dialog holding the voice recorder (AddUltimateRecordBottomView) for a reply or comment; its
 * right button sends (setUpDelToSend), and the caller sets what the send does.
 */
public class ReplyRecordDialog extends Dialog {

    private final AddUltimateRecordBottomView recordView;

    public ReplyRecordDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_reply_record);
        recordView = findViewById(R.id.reply_record_view);
        recordView.setUpDelToSend();
        if (context instanceof Activity) {
            recordView.setAttachedActivity((Activity) context);
        }
    }

    /** recordType is the caller's kind of recording; every kind uses the same recorder. */
    public ReplyRecordDialog(Context context, int themeResId, int recordType) {
        this(context, themeResId);
    }

    public AddUltimateRecordBottomView getRecordView() {
        return recordView;
    }

    public void setRightText(int textRes, int color) {
        recordView.setRightTextView(textRes, color);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        recordView.getRightTextView().setOnClickListener(listener);
    }

    /** Sets the right button's listener and shows the button. */
    public void setRightClickListenerAndApply(View.OnClickListener listener) {
        setRightClickListener(listener);
        recordView.getRightTextView().setVisibility(View.VISIBLE);
    }

    /** Shows an existing recording, ready to play. */
    public void setRecordFile(RecordFile file) {
        recordView.setRecordFile(file);
    }

    public void setStatusListener(PunchStateListener listener) {
        recordView.setOnRecordStatusListener(listener);
    }

    public void setAudioStatusListener(PunchCardActionListener listener) {
        recordView.setOnAudioRecordStatusListener(listener);
    }

    /** Stops a recording in progress (it is kept). */
    public void stopRecording() {
        recordView.autoStopRecording();
    }
}
