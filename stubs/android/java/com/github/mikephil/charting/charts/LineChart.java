// Stand-in for MPAndroidChart v2.0 (not served): a simple line chart view that draws its data sets, limit lines and marker.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;

import java.util.List;

/**
 * Unlike MPAndroidChart, this stub draws no axes, axis labels, legend or description; settings
 * such as description and drawLegend are stored but never read when drawing.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Only taps, double taps, long presses and flings are handled, so dragging and zooming never
     * happen here, though the library moves and scales the chart when setDragEnabled,
     * setScaleEnabled and setPinchZoom allow it.
     */
    private final GestureDetector gestureDetector;

    private LineData data;
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean highlightEnabled = true;
    private boolean drawMarkerViews = true;
    private boolean drawLegend = true;
    private MarkerView markerView;
    private Typeface valueTypeface;
    private OnChartGestureListener gestureListener;
    // Share of the x range drawn so far, animated by animateXY.
    private float phaseX = 1f;
    // The highlighted entry and the index of its data set, or null / -1.
    private Entry highlighted;
    private int highlightedSet = -1;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap always highlights the nearest entry; the library clears the highlight when
                // the highlighted entry is tapped again.
                highlight(e.getX());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlightedSet = -1;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Reveals the data from left to right over durationX ms; the y animation is not done.
    public void animateXY(int durationX, int durationY) {
        if (durationX <= 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // The entry whose x index is nearest to x (in view pixels), over all data sets; null if there is none.
    public Entry getEntryByTouchPoint(float x, float y) {
        int[] found = findNearest(x);
        return found == null ? null : data.getDataSets().get(found[0]).getYVals().get(found[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private boolean hasData() {
        return data != null && !data.getDataSets().isEmpty();
    }

    private int[] findNearest(float x) {
        if (!hasData()) {
            return null;
        }
        float index = (x - left()) / (right() - left()) * xRange();
        int[] best = null;
        float bestDistance = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            List<Entry> entries = sets.get(s).getYVals();
            for (int i = 0; i < entries.size(); i++) {
                float distance = Math.abs(entries.get(i).getXIndex() - index);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new int[] {s, i};
                }
            }
        }
        return best;
    }

    private void highlight(float x) {
        if (!highlightEnabled) {
            return;
        }
        int[] found = findNearest(x);
        if (found == null) {
            return;
        }
        highlightedSet = found[0];
        highlighted = data.getDataSets().get(found[0]).getYVals().get(found[1]);
        if (drawMarkerViews && markerView != null) {
            markerView.refreshContent(highlighted, highlightedSet);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        }
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float left() {
        return getPaddingLeft() + dp(10);
    }

    private float right() {
        return Math.max(left() + 1, getWidth() - getPaddingRight() - dp(10));
    }

    private float top() {
        return getPaddingTop() + dp(10);
    }

    private float bottom() {
        return Math.max(top() + 1, getHeight() - getPaddingBottom() - dp(10));
    }

    private float xRange() {
        return Math.max(1, data.getXVals().size() - 1);
    }

    /**
     * Every data set is scaled to the left axis and axisRight's settings are never read, whereas
     * the library scales each set by the axis it depends on.
     */
    private float minY() {
        if (!Float.isNaN(axisLeft.getAxisMinValue())) {
            return axisLeft.getAxisMinValue();
        }
        float min = data.getYMin();
        return axisLeft.isStartAtZeroEnabled() ? Math.min(0f, min) : min;
    }

    private float maxY() {
        return Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
    }

    private float px(int xIndex) {
        return left() + xIndex / xRange() * (right() - left());
    }

    private float py(float value) {
        float min = minY();
        float span = maxY() - min;
        if (span <= 0) {
            span = 1f;
        }
        return bottom() - (value - min) / span * (bottom() - top());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTypeface(valueTypeface);
        if (!hasData()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        float maxIndex = phaseX * xRange();
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, maxIndex);
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = py(line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.rgb(237, 91, 91));
            paint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(left(), y, right(), y, paint);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(dp(line.getTextSize()));
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), right(), y - dp(4), paint);
            }
        }
        if (highlighted != null && highlightedSet < data.getDataSets().size()) {
            float x = px(highlighted.getXIndex());
            float y = py(highlighted.getVal());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(data.getDataSets().get(highlightedSet).getHighLightColor());
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(x, top(), x, bottom(), paint);
            if (drawMarkerViews && markerView != null) {
                canvas.save();
                canvas.translate(x + markerView.getXOffset(), y + markerView.getYOffset());
                markerView.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float maxIndex) {
        path.reset();
        float firstX = 0;
        float lastX = 0;
        boolean started = false;
        for (Entry e : set.getYVals()) {
            if (e.getXIndex() > maxIndex) {
                continue;
            }
            lastX = px(e.getXIndex());
            if (started) {
                path.lineTo(lastX, py(e.getVal()));
            } else {
                firstX = lastX;
                path.moveTo(lastX, py(e.getVal()));
                started = true;
            }
        }
        if (!started) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);
        if (set.isDrawFilledEnabled()) {
            path.lineTo(lastX, bottom());
            path.lineTo(firstX, bottom());
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(path, paint);
        }
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() <= maxIndex) {
                    canvas.drawCircle(px(e.getXIndex()), py(e.getVal()), dp(set.getCircleSize()) / 2f, paint);
                }
            }
        }
    }
}
