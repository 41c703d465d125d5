// Stand-in for MPAndroidChart v2.0 (not served): a view inflated from a layout that a chart draws at the touched entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    // Fills the view for the entry about to be shown.
    public abstract void refreshContent(Entry e, int dataSetIndex);

    // Shift in pixels from the entry's point to the marker's left edge.
    public abstract int getXOffset();

    // Shift in pixels from the entry's point to the marker's top edge.
    public abstract int getYOffset();
}
