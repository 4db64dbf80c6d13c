package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.melnofen.common_module.R;

import java.util.List;

/**
 * Labels laid out in rows, wrapping to a new row when a row is full; a tap reports the label
 * and its position.
 */
public class LabelTextViewGroup extends ViewGroup {

    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View view, int position);
    }

    public interface LabelListener extends OnMultipleTVItemClickListener {
    }

    public interface Callback extends OnMultipleTVItemClickListener {
    }

    private final int spacing;
    private OnMultipleTVItemClickListener listener;

    public LabelTextViewGroup(Context context) {
        this(context, null);
    }

    public LabelTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DensityUtils.dpToPx(context, 8f);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one label per text, replacing the ones shown before.
     */
    public void setTextViews(List<String> texts) {
        removeAllViews();
        int horizontal = DensityUtils.dpToPx(getContext(), 10f);
        int vertical = DensityUtils.dpToPx(getContext(), 4f);
        for (int i = 0; i < texts.size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(texts.get(i));
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            label.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
            label.setBackgroundColor(SkinResources.getInstance().getColor(R.color.com_element_bg_color));
            label.setPadding(horizontal, vertical, horizontal, vertical);
            final int position = i;
            label.setOnClickListener(v -> {
                EventDispatcher.onViewClick(v);
                if (listener != null) {
                    listener.onMultipleTVItemClick(v, position);
                }
            });
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int width = child.getMeasuredWidth();
            if (!unbounded && x > 0 && x + width > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += width + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = unbounded ? widest : maxWidth;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            x += width + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
