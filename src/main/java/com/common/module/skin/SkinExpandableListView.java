package com.common.module.skin;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ExpandableListView;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * an ExpandableListView whose background follows the current skin.
 */
public class SkinExpandableListView extends ExpandableListView implements SkinCompatSupportable {

    private final SkinCompatBackgroundHelper backgroundHelper = new SkinCompatBackgroundHelper(this);

    public SkinExpandableListView(Context context) {
        this(context, null);
    }

    public SkinExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        backgroundHelper.applySkin();
    }
}
