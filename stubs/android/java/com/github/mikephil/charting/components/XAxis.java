// Stand-in for MPAndroidChart v2.0 (not served): the settings of a chart's x axis (stored only, not drawn).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Settings are stored without getters, unlike the library's XAxis, where getPosition and isEnabled
 * read them back.
 */
public class XAxis {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean enabled = true;
    private Typeface typeface;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
