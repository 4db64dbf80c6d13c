package org.ixnozo.blackboard.android.ui.view.wheel.adapter;

import android.content.Context;

/**
 * The items of a WheelView, each shown followed by the label (e.g. "点" after an hour), in the
 * given text size (sp) and colour.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;
    private String label = "";
    private int textSize;
    private int textColor;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String[] getItemTexts() {
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = items[i] + label;
        }
        return texts;
    }

    /** The text size in pixels; 0 when none was set. */
    public float getTextSizePx() {
        return textSize * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public int getTextColor() {
        return textColor;
    }
}
