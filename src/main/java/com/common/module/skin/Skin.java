package com.common.module.skin;

/**
 * The app's two skins: white, the built-in default (skin-support names it ""), and black, loaded by its name.
 */
public final class Skin {

    private static final Skin INSTANCE = new Skin();

    public final Entry white = new Entry("");
    public final Entry black = new Entry("black");

    private Skin() {
    }

    public static Skin get() {
        return INSTANCE;
    }

    /** True while no skin other than the default is loaded. */
    public boolean isWhiteSkin() {
        String current = skin.support.SkinCompatManager.getInstance().getCurSkinName();
        return current == null || white.name.equals(current);
    }

    public static final class Entry {
        public final String name;

        Entry(String name) {
            this.name = name;
        }

        public String getSkinName() {
            return name;
        }
    }
}
