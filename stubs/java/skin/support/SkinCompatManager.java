// Stand-in for Android-skin-support 4.x (skin.support) SkinCompatManager; the activities' views come from the registered
// inflaters, and a skin change re-skins them. a(..., activity) (still under its obfuscated name) re-applies the skin to
// an activity's views. A skin change re-skins every skinnable view made so far (held weakly, as the library's delegates
// hold them), shown or not (a list's header scrolled away, a page not yet shown), and the views of the open activities.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.observe.SkinObservable;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager extends SkinObservable {
    private static volatile SkinCompatManager instance;
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<View> skinnable = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private String skinName = "";
    private boolean skinWindowBackground = true;

    /** Sets up the skin resources and follows the app's activities, which a skin change re-skins. */
    public static SkinCompatManager withoutActivity(Application application) {
        SkinCompatResources.init(application);
        SkinCompatManager manager = getInstance();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, android.os.Bundle savedInstanceState) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                if (inflater.getFactory() == null) {
                    inflater.setFactory2(manager.new Factory(activity));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                manager.activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                manager.activities.remove(activity);
            }
        });
        return manager;
    }

    public static SkinCompatManager getInstance() {
        if (instance == null) {
            synchronized (SkinCompatManager.class) {
                if (instance == null) {
                    instance = new SkinCompatManager();
                }
            }
        }
        return instance;
    }

    /** Makes the skinnable views of the registered inflaters, and AppCompat's for the other tags. */
    private final class Factory implements LayoutInflater.Factory2 {
        private final Activity activity;

        Factory(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            for (SkinLayoutInflater inflater : inflaters) {
                View view = inflater.createView(context, name, attrs);
                if (view != null) {
                    return view;
                }
            }
            return activity instanceof AppCompatActivity
                    ? ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs) : null;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    /** Whether applying a skin to an activity also sets its window background. */
    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        skinWindowBackground = enable;
        return this;
    }

    /** A skinnable view made (its skin helpers call this), which later skin changes re-skin. */
    public static void follow(View view) {
        if (view instanceof SkinCompatSupportable) {
            skinnable.add(view);
        }
    }

    /** Loads the named skin and re-skins the views made so far and the open activities; the third argument is accepted as the app passes it. */
    public void loadSkin(String name, int strategy, boolean flag) {
        skinName = name == null ? "" : name;
        SkinCompatResources.getInstance().setSkin(skinName, skinName);
        List<View> made;
        synchronized (skinnable) {
            made = new ArrayList<>(skinnable);
        }
        for (View view : made) {
            ((SkinCompatSupportable) view).applySkin();
        }
        for (Activity activity : new ArrayList<>(activities)) {
            a(true, activity);
            if (activity instanceof skin.support.observe.SkinObserver) {
                ((skin.support.observe.SkinObserver) activity).updateSkin(null, null);
            }
        }
    }

    /** Back to the default skin. */
    public void restoreDefaultTheme(boolean flag) {
        loadSkin("", -1, flag);
    }

    public String getCurSkinName() {
        return skinName;
    }

    /** Re-applies the current skin to every skinnable view of the activity. */
    public void a(boolean flag, Activity activity) {
        if (skinWindowBackground) {
            android.content.res.TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int resId = SkinCompatHelper.checkResourceId(a.getResourceId(0, 0));
            a.recycle();
            if (resId != 0) {
                activity.getWindow().setBackgroundDrawable(SkinCompatResources.getInstance().getDrawable(resId));
            }
        }
        apply(activity.getWindow().getDecorView());
    }

    private static void apply(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                apply(group.getChildAt(k));
            }
        }
    }
}
