package com.common.module.skin;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.GridView;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * a GridView whose background follows the current skin.
 */
public class SkinGridView extends GridView implements SkinCompatSupportable {

    private final SkinCompatBackgroundHelper backgroundHelper = new SkinCompatBackgroundHelper(this);

    public SkinGridView(Context context) {
        this(context, null);
    }

    public SkinGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        backgroundHelper.applySkin();
    }
}
