package com.common.module.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * a ViewPager whose background follows the current skin.
 */
public class SkinCompatViewPager extends ViewPager implements SkinCompatSupportable {

    private final SkinCompatBackgroundHelper backgroundHelper = new SkinCompatBackgroundHelper(this);

    public SkinCompatViewPager(Context context) {
        this(context, null);
    }

    public SkinCompatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundHelper.loadFromAttributes(attrs, 0);
    }

    @Override
    public void applySkin() {
        backgroundHelper.applySkin();
    }
}
