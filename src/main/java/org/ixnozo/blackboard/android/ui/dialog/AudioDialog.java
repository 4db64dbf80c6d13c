/*
 * Builds a voice-player dialog in code: labels for name, publish time and duration, a horizontal
 * progress bar, and previous, play/pause and next buttons. All three buttons share one click
 * handler that tells the registered AudioDialogListener which was pressed; the dialog itself plays
 * nothing. The screen that plays feeds it text through the setters and drives the bar with
 * setDuration and setProgress, both in milliseconds. The previous and next buttons are exposed
 * through getters so the screen can change them directly.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The voice player of the paper slips: the recording's name, when it was published and its length, its progress,
 * and play/pause, previous and next buttons.
 */
public class AudioDialog extends Dialog {

    private final TextView nameView;
    private final TextView publishedView;
    private final TextView durationView;
    private final ProgressBar progressBar;
    private final Button previousButton;
    private final Button nextButton;
    /**
     * Not final so it can be set after construction; until then button presses do nothing.
     */
    private AudioDialogListener listener;

    public AudioDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        publishedView = new TextView(context);
        durationView = new TextView(context);
        // The horizontal style gives a determinate bar, so setMax and setProgress take effect; the
        // default style is an indeterminate spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout buttons = new LinearLayout(context);
        previousButton = new Button(context);
        previousButton.setText("上一条");
        Button playButton = new Button(context);
        playButton.setText("播放/暂停");
        nextButton = new Button(context);
        nextButton.setText("下一条");
        // One handler serves three buttons and tells them apart by identity; any view that is
        // neither previous nor next counts as play/pause.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction is still
                // picked up.
                if (listener == null) {
                    return;
                }
                if (v == previousButton) {
                    listener.onPrevious();
                } else if (v == nextButton) {
                    listener.onNext();
                } else {
                    listener.onPlayPause();
                }
            }
        };
        previousButton.setOnClickListener(click);
        playButton.setOnClickListener(click);
        nextButton.setOnClickListener(click);
        buttons.addView(previousButton);
        buttons.addView(playButton);
        buttons.addView(nextButton);
        root.addView(nameView);
        root.addView(publishedView);
        root.addView(durationView);
        root.addView(progressBar);
        root.addView(buttons);
        setContentView(root);
    }

    public void setAudioDialogListener(AudioDialogListener listener) {
        this.listener = listener;
    }

    public void setAudioName(String name) {
        nameView.setText(name);
    }

    public void setPublishedText(String text) {
        publishedView.setText(text);
    }

    public void setDurationText(String text) {
        durationView.setText(text);
    }

    /** The length in milliseconds. */
    public void setDuration(int millis) {
        // Sets the bar's maximum, against which setProgress is measured; example:
        // setDuration(60000) then setProgress(15000) fills a quarter of the bar.
        progressBar.setMax(millis);
    }

    /** The position played, in milliseconds. */
    public void setProgress(int millis) {
        progressBar.setProgress(millis);
    }

    public Button getPreviousButton() {
        return previousButton;
    }

    public Button getNextButton() {
        return nextButton;
    }

    /**
     * Wraps setOnDismissListener under this name.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
