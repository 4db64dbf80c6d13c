// Stand-in for Android-skin-support 4.x (skin.support): SkinCompatResources under its obfuscated name. With a skin loaded,
// a resource "name" is taken from "name_<skin>" of the app where that exists (the library's build-in strategy),
// else the default one. a(id) = getColor, b(id) = getDrawable, d() = skin package, e() = skin name,
// f() = isDefaultSkin; getColorStateList as the library names it (the skin's text colours).
package skin.support.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class d {
    private static final d INSTANCE = new d();
    private Context context;
    private String skinName = "";
    private String skinPkgName = "";

    private d() {
    }

    public static d a() {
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
        if (f() || resId == 0) {
            return resId;
        }
        android.content.res.Resources res = context.getResources();
        int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skinName,
                res.getResourceTypeName(resId), context.getPackageName());
        return id != 0 ? id : resId;
    }

    public int a(int resId) {
        return ContextCompat.getColor(context, skinned(resId));
    }

    public ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(context, skinned(resId));
    }

    public Drawable b(int resId) {
        return ContextCompat.getDrawable(context, skinned(resId));
    }

    public String d() {
        return skinPkgName;
    }

    public String e() {
        return skinName;
    }

    public boolean f() {
        return skinName.isEmpty();
    }
}
