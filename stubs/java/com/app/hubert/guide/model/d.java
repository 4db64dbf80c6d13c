// Stand-in for NewbieGuide 2.x (com.app.hubert.guide): RelativeGuide under its obfuscated name, with MarginInfo as a_2.
package com.app.hubert.guide.model;

import android.view.View;
import android.view.ViewGroup;

public class d extends RelativeGuide {
    public static class a_2 extends MarginInfo {
    }

    public d(int layout, int gravity) {
        super(layout, gravity);
    }

    @Override
    MarginInfo newMarginInfo() {
        return new a_2();
    }

    @Override
    public void a(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
        a((a_2) marginInfo, viewGroup, view);
    }

    public void a(a_2 marginInfo, ViewGroup viewGroup, View view) {
    }
}
