package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.ixnozo.blackboard.android.R;

/**
 * The "copy" bubble shown above a long-pressed text: a tap on it goes to the given listener.
 * Touches outside close it.
 */
public class ActionPopupWindow extends PopupWindow {

    private final Context context;
    private final View anchor;
    private final View.OnClickListener copyListener;

    public ActionPopupWindow(Context context, View anchor, View.OnClickListener copyListener) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.anchor = anchor;
        this.copyListener = copyListener;
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
    }

    /** Builds the bubble's content. */
    public void init() {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_action_copy, null);
        content.findViewById(R.id.action_copy).setOnClickListener(copyListener);
        setContentView(content);
        refresh();
    }

    /** Measures the content again (its size decides where the bubble sits). */
    public void refresh() {
        View content = getContentView();
        if (content != null) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }

    /** Shows the bubble centred above the anchor. */
    public void show() {
        if (!isShowing()) {
            showAsDropDown(anchor, xOffset(), yOffset());
        }
    }

    /** Moves a showing bubble back above the anchor (after the anchor moved). */
    public void updatePosition() {
        if (isShowing()) {
            update(anchor, xOffset(), yOffset(), -1, -1);
        }
    }

    private int xOffset() {
        return (anchor.getWidth() - getContentView().getMeasuredWidth()) / 2;
    }

    private int yOffset() {
        return -(anchor.getHeight() + getContentView().getMeasuredHeight());
    }
}
