package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Part of a stand-in for MPAndroidChart, which Maven Central does not serve: a chart part. LineChart
 * draws no description, legend or X axis, so those are plain parts.
 */
public class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
