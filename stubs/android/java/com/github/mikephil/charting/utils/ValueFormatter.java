// Stand-in for MPAndroidChart v2.0 (not served): turns an axis value into its label text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
