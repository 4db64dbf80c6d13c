// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) HighLight: a view shown through the guide's dimmed layer, with its guide.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        ROUND_RECTANGLE
    }

    final View view;
    final int round;
    final int padding;
    final RelativeGuide relativeGuide;

    HighLight(View view, int round, int padding, RelativeGuide relativeGuide) {
        this.view = view;
        this.round = round;
        this.padding = padding;
        this.relativeGuide = relativeGuide;
    }

    public int getRound() {
        return round;
    }

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }

    /** The view's bounds (plus padding) in the coordinates of the given ancestor. */
    public RectF getRectF(View target) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        target.getLocationInWindow(b);
        float left = a[0] - b[0] - padding;
        float top = a[1] - b[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }
}
