// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting) Highlight: the selected slice.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
