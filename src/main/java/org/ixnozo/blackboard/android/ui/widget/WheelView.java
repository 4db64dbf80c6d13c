/*
 * Vertical picker built on TosGallery. Every constructor runs setupGallery, which centers the
 * selected slot, keeps items fully opaque and turns on drawing and sound effects. Each selection
 * change plays a click sound, and onLayout keeps rect as a band one item tall, centered on the
 * gallery.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;

import com.common.module.view.TosAdapterView;
import com.common.module.view.TosGallery;

public class WheelView extends TosGallery {
    private Rect rect = new Rect();

    public WheelView(Context context) {
        super(context);
        setupGallery();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGallery();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupGallery();
    }


    private void setupGallery() {
        this.setVerticalScrollBarEnabled(false);
        this.setSlotInCenter(true);
        // This goes through the override below, which rejects only 1.
        this.setOrientation(2);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setUnselectedAlpha(1.0f);
        // Without this call, a ViewGroup skips onDraw.
        setWillNotDraw(false);
        // Needed because playSoundEffect in onSelectionChanged does nothing while sound effects
        // are disabled.
        setSoundEffectsEnabled(true);

    }

    @Override
    public void setOrientation(int orientation) {
        if (1 == orientation) {
            throw new IllegalArgumentException("The orientation must be VERTICAL");
        }

        super.setOrientation(orientation);
    }


    /** Selects the item at index, scrolling there when animate is true. */
    public void selectItem(int index, boolean animate) {
        setSelection(index, animate);
    }

    /** Tells listener the wheel and the index of each item that becomes selected. */
    public void setOnItemSelectedListener(final OnWheelItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                listener.onSelected(WheelView.this, position);
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int width = WheelView.this.getWidth();
        int paddingLeft = WheelView.this.getPaddingLeft();
        int paddingRight = WheelView.this.getPaddingRight();
        // Falls back to 50 px when there are no children.
        int height = 50;
        int top = getCenterOfGallery();
        View child = WheelView.this.getChildAt(0);
        if (child != null) {
            height = child.getMeasuredHeight();
        }
        // Example: a center of 200 and a child height of 60 give a band from y 170 to y 230, inset
        // by the horizontal padding.
        top = top - (height / 2);
        rect.set(paddingLeft, top, width - paddingRight, top + height);
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        playSoundEffect(SoundEffectConstants.CLICK);
    }

}
