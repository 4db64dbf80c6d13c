// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting) PieData.
package com.github.mikephil.charting.data;

public class PieData {
    private PieDataSet dataSet;
    /**
     * Kept on the data here, unlike MPAndroidChart, where setDrawValues passes the flag to each
     * data set.
     */
    private boolean drawValues = true;

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
