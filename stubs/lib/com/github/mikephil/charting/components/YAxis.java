package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Stand-in for MPAndroidChart's Y axis: what LineChart draws it with. */
public class YAxis extends ComponentBase {
    private boolean drawLabels = true, drawAxisLine = true, drawGridLines = true;
    private int gridColor = Color.GRAY;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /**
     * Here this colour also draws the axis line, which the library colours separately.
     */
    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }
}
