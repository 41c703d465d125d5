// Stand-in for MPAndroidChart v2.0 (not served): a labelled horizontal reference line at a fixed axis value.
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private float textSize = 13f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    // Width in dp.
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    // Size in dp.
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
