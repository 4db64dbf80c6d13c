/*
 * Shows a NumberPicker whose range and start value come from the arguments written by newInstance,
 * and reports a press on either of two buttons to a MaxOptionListener. Create it through
 * newInstance so that requireArguments finds them, and call setListener before the buttons are
 * pressed.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import org.ixnozo.blackboard.android.R;

/**
 * Picks how many options of a survey question may be chosen at most: from 2 up to the question's
 * option count, starting at the current maximum. The first option confirms, the second cancels.
 */
public class MaxOptionDialog extends DialogFragment {

    public interface MaxOptionListener {
        void onSelected(int num);

        void onCancel();
    }

    private static final String KEY_OPTION_COUNT = "option_count";
    private static final String KEY_CURRENT = "current";
    private static final int MIN_OPTIONS = 2;

    /**
     * Kept only in this field and not in the arguments, so a fragment the system recreates has
     * none, and its presses are ignored until setListener runs again.
     */
    private MaxOptionListener listener;
    private NumberPicker picker;

    public static MaxOptionDialog newInstance(int optionCount, int current) {
        MaxOptionDialog dialog = new MaxOptionDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_OPTION_COUNT, optionCount);
        args.putInt(KEY_CURRENT, current);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(MaxOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_max_option, container, false);
        Bundle args = requireArguments();
        // Keeps the upper bound at least 2 so the range is never empty: 5 options give 2 to 5, and
        // 1 option gives 2 to 2.
        int max = Math.max(MIN_OPTIONS, args.getInt(KEY_OPTION_COUNT));
        picker = view.findViewById(R.id.max_option_picker);
        picker.setMinValue(MIN_OPTIONS);
        picker.setMaxValue(max);
        // Clamps the current value into range: current 0 with 5 options starts at 2, and current 7
        // starts at 5.
        picker.setValue(Math.min(max, Math.max(MIN_OPTIONS, args.getInt(KEY_CURRENT))));
        view.findViewById(R.id.max_option_first).setOnClickListener(new MaxOptionFirstClickListener(this));
        view.findViewById(R.id.max_option_second).setOnClickListener(new MaxOptionSecondClickListener(this));
        return view;
    }

    /** Confirms the picked number. */
    void onFirstOptionClick(View view) {
        if (listener != null) {
            listener.onSelected(picker.getValue());
        }
    }

    /** Cancels. */
    void onSecondOptionClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
