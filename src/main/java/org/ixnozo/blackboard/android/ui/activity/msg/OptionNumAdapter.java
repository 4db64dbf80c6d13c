/*
 * Supplies the given number strings as centered 20sp text rows for the picker of the maximum
 * number of choices.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The wheel of how many options may be chosen at most. */
class OptionNumAdapter extends BaseAdapter {
    private final SurveyEditActivity activity;
    private final String[] numbers;

    OptionNumAdapter(SurveyEditActivity activity, String[] numbers) {
        this.activity = activity;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.length;
    }

    @Override
    public Object getItem(int position) {
        return numbers[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, otherwise a new one is made; the styling is applied on
        // every call, so new and reused rows look the same.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText(numbers[position]);
        return text;
    }
}
