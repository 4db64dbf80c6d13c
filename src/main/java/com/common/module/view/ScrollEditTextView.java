package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A multi-line input with a vertical scroll bar, for long text inside a scrolling page.
 */
public class ScrollEditTextView extends AppCompatEditText {

    public ScrollEditTextView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(true);
    }

    public ScrollEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(true);
    }
}
