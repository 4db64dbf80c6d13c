package com.common.module.skin;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * Colours and drawables of the current skin: a resource is read from the loaded skin where it
 * has one, else the app's own (skin-support's SkinCompatResources).
 * The static getters are the names the app uses for the one shared instance.
 */
public final class SkinResources {

    private static final SkinResources INSTANCE = new SkinResources();

    private SkinResources() {
    }

    public static SkinResources getInstance() {
        return INSTANCE;
    }

    public static SkinResources getProvider() {
        return INSTANCE;
    }

    public static SkinResources provider() {
        return INSTANCE;
    }

    public static SkinResources get() {
        return INSTANCE;
    }

    public static SkinResources current() {
        return INSTANCE;
    }

    public static SkinResources peekInstance() {
        return INSTANCE;
    }

    public int getColor(@ColorRes int resId) {
        return skin.support.content.res.SkinCompatResources.getInstance().getColor(resId);
    }

    public int getColor2(@ColorRes int resId) {
        return getColor(resId);
    }

    public int color(@ColorRes int resId) {
        return getColor(resId);
    }

    public Drawable getDrawable(@DrawableRes int resId) {
        return skin.support.content.res.SkinCompatResources.getInstance().getDrawable(resId);
    }

    public Drawable getDrawable2(@DrawableRes int resId) {
        return getDrawable(resId);
    }

    public Drawable drawable(@DrawableRes int resId) {
        return getDrawable(resId);
    }

    public Drawable drawable2(@DrawableRes int resId) {
        return getDrawable(resId);
    }

    public Drawable getDrawableById(@DrawableRes int resId) {
        return getDrawable(resId);
    }
}
