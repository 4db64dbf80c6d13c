// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatResources. With a skin loaded, a resource "name" is taken
// from "name_<skin>" of the app where that exists (the library's build-in strategy), else the default one. e() (still
// under its obfuscated name) is the skin name.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class SkinCompatResources {
    private static final SkinCompatResources INSTANCE = new SkinCompatResources();
    private Context context;
    private String skinName = "";
    private String skinPkgName = "";

    private SkinCompatResources() {
    }

    public static SkinCompatResources getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setSkin(String name, String pkgName) {
        skinName = name == null ? "" : name;
        skinPkgName = pkgName == null ? "" : pkgName;
    }

    private int skinned(int resId) {
        if (isDefaultSkin() || resId == 0) {
            return resId;
        }
        android.content.res.Resources res = context.getResources();
        int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skinName,
                res.getResourceTypeName(resId), context.getPackageName());
        return id != 0 ? id : resId;
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context, skinned(resId));
    }

    public ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(context, skinned(resId));
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, skinned(resId));
    }

    public String getSkinPkgName() {
        return skinPkgName;
    }

    public String e() {
        return skinName;
    }

    public boolean isDefaultSkin() {
        return skinName.isEmpty();
    }
}
