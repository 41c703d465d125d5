/*
 * A chart marker for the MPAndroidChart library, built from the markerviewforgraph layout. For
 * each highlighted entry it writes the entry's attached data object as the x text and its value as
 * the y text, and it is drawn just left of the touched point.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

public class MarkerViewGraph extends MarkerView {

    private TextView xvalue;
    private TextView yvalue;

    public MarkerViewGraph(Context context) {
        super(context, R.layout.markerviewforgraph);
        try {
            // If either view is missing, the field stays null, and every later refreshContent call
            // throws and is logged.
            xvalue = (TextView) findViewById(R.id.xvalue);
            yvalue = (TextView) findViewById(R.id.yvalue);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(MarkerViewGraph):" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getXOffset() {
        // place the marker to the left of the selected value
        return -(getWidth());
    }

    @Override
    public int getYOffset() {
        // no vertical offset
        return 0;
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        try {
            // The entry must carry a data object; if getData() is null this throws, the exception
            // is logged and the marker keeps its previous text. A value such as 12.5f is shown as
            // "12.5".
            xvalue.setText(e.getData().toString());
            yvalue.setText(String.valueOf(e.getVal()));
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(MarkerViewGraph.refreshContent):" + Utilities.printErrorStack(ex));
        }
    }
}
