/*
 * Date picker inside a support AlertDialog whose OK and Cancel buttons are both handled by this
 * class. The constructor inflates a layout holding the DatePicker and starts it at the given date,
 * or at the Calendar's date when one is passed. OK hands the picker's current year, month and day
 * to the OnDateSetListener. The picked date is also saved and restored with the dialog's instance
 * state.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.Calendar;

import org.ixnozo.blackboard.android.R;

public class DatePickerCompatDialog extends AlertDialog
        implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private final DatePicker datePicker;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public DatePickerCompatDialog(
            Context context, int theme,
            DatePickerDialog.OnDateSetListener callBack,
            Calendar calendar,
            int year, int monthOfYear, int dayOfMonth
    ) {
        super(context,theme);

        Context controlContext = getContext();

        View view = LayoutInflater.from(controlContext).inflate(R.layout.dialog_date_picker, null);
        setView(view);

        setButton(BUTTON_POSITIVE, controlContext.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, controlContext.getString(R.string.cancel), this);

        // A non-null calendar overrides the three int arguments. Months are zero-based, as in
        // Calendar.MONTH.
        if (calendar != null) {
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        datePicker.init(year, monthOfYear, dayOfMonth, this);

        dateSetListener = callBack;
    }


    public void onDateChanged(DatePicker view, int year,
                              int month, int day) {
        datePicker.init(year, month, day, this);
    }


    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this, dialog, which);
        switch (which) {

            case BUTTON_POSITIVE:
                if (null != dateSetListener) {
                    // Clearing focus lets a value still being typed into the picker be committed
                    // before it is read.
                    datePicker.clearFocus();
                    dateSetListener.onDateSet(datePicker, datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case BUTTON_NEGATIVE:
                // Runs the dialog's cancel path, so any cancel listener also fires.
                cancel();
                break;
        }
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as 0 through Bundle.getInt.
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        datePicker.init(year, month, day, this);
    }

}
