// Stand-in for Android-skin-support 4.x (skin.support): SkinCompatManager under its obfuscated name. a(app) = withoutActivity (init),
// a() = getInstance, a(inflater) = addInflater, a(name, strategy, ...) = loadSkin, a(false) = restoreDefaultTheme,
// g() = current skin name, a(..., activity) re-applies the skin to an activity's views.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.g;

public class a_2 extends skin.support.d.a_2 {
    private static volatile a_2 instance;
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private String skinName = "";
    private boolean skinWindowBackground = true;

    public static a_2 a(Application application) {
        skin.support.b.a.d.init(application);
        return a();
    }

    public static a_2 a() {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) {
                    instance = new a_2();
                }
            }
        }
        return instance;
    }

    public a_2 a(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    /** Whether applying a skin to an activity also sets its window background (setSkinWindowBackgroundEnable). */
    public a_2 b(boolean enable) {
        skinWindowBackground = enable;
        return this;
    }

    /** Loads the named skin; the third argument is accepted as the app passes it. */
    public void a(String name, int strategy, boolean flag) {
        skinName = name == null ? "" : name;
        skin.support.b.a.d.a().setSkin(skinName, skinName);
    }

    /** Back to the default skin. */
    public void a(boolean flag) {
        a("", -1, flag);
    }

    public String g() {
        return skinName;
    }

    /** Re-applies the current skin to every skinnable view of the activity. */
    public void a(boolean flag, Activity activity) {
        if (skinWindowBackground) {
            android.content.res.TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int resId = skin.support.widget.c.b(a.getResourceId(0, 0));
            a.recycle();
            if (resId != 0) {
                activity.getWindow().setBackgroundDrawable(skin.support.b.a.d.a().b(resId));
            }
        }
        apply(activity.getWindow().getDecorView());
    }

    private static void apply(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof g) {
            ((g) view).h();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                apply(group.getChildAt(k));
            }
        }
    }
}
