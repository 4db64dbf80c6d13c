// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) Builder: the pages of one labelled guide. show() shows them one after
// the other over the activity, unless alwaysShow is off and the label was shown showCounts times.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private String label;
    private boolean alwaysShow;
    private int showCounts = 1;
    private final List<GuidePage> pages = new ArrayList<>();

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder setShowCounts(int count) {
        showCounts = count;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /**
     * Returns nothing here, while NewbieGuide's show() returns a Controller.
     */
    public void show() {
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("the param 'label' is missing, please call setLabel()");
        }
        if (pages.isEmpty() || activity.isFinishing()) {
            return;
        }
        int shown = shownCount(activity, label);
        if (!alwaysShow && shown >= showCounts) {
            return;
        }
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(label, shown + 1).apply();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        showPage(decor, 0);
    }

    private void showPage(ViewGroup decor, int index) {
        if (index >= pages.size()) {
            return;
        }
        GuideLayout[] holder = new GuideLayout[1];
        holder[0] = new GuideLayout(activity, pages.get(index), () -> {
            decor.removeView(holder[0]);
            showPage(decor, index + 1);
        });
        decor.addView(holder[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static int shownCount(Context context, String label) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(label, 0);
    }
}
