// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting) Legend: whether the chart shows its legend.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
