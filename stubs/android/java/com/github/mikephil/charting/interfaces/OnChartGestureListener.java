// Stand-in for MPAndroidChart v2.0 (not served): callbacks for the gestures a chart recognises.
package com.github.mikephil.charting.interfaces;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
