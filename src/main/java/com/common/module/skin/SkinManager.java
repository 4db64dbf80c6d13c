package com.common.module.skin;

import androidx.annotation.ColorRes;
import androidx.core.graphics.ColorUtils;

import com.melnofen.common_module.R;

/**
 * Status bar colour of the current skin, and whether it needs dark status bar icons.
 */
public final class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public int getColor(@ColorRes int resId) {
        return SkinResources.getInstance().getColor(resId);
    }

    public int getStatusBarColor() {
        return getColor(R.color.common_status_bar_color);
    }

    /** The black skin. */
    public Skin.Entry getDarkSkin() {
        return Skin.get().black;
    }

    /** True while the black skin is loaded. */
    public boolean isDarkMode() {
        return !Skin.get().isWhiteSkin();
    }

    /**
     * True when the status bar is light, so its icons must be drawn dark.
     */
    public boolean isDarkStatusBar() {
        return ColorUtils.calculateLuminance(getStatusBarColor()) > 0.5;
    }

    /**
     * Applies the loaded skin again to every open activity, so screens that held back skin
     * updates (the xp pages take only the first) show the current skin again.
     */
    public void reset() {
        skin.support.SkinCompatManager manager = skin.support.SkinCompatManager.getInstance();
        manager.loadSkin(manager.getCurSkinName(), 0, false);
    }
}
