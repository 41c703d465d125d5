/*
 * Lists language names, inflating one row per position and highlighting the entry at the index
 * given to the constructor with a blue background and white text.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;

public class LanguageChooserAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;
    /**
     * Index of the highlighted row, fixed at construction; there is no setter, so changing the
     * selection needs a new adapter.
     */
    private int selectedItem = 0;

    public LanguageChooserAdapter(Context context, String[] values, int selected) {
        super(context, R.layout.list_langlist, values);
        this.context = context;
        this.values = values;
        this.selectedItem = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so the highlight set
        // on the selected row cannot leak onto another position.
        View rowView = inflater.inflate(R.layout.list_langlist, parent, false);
        try {

            TextView txtTitle = (TextView) rowView.findViewById(R.id.langtext);
            txtTitle.setText(values[position]);
            txtTitle.setTextSize(16);

            if (selectedItem == position) {
                // The colours come from the application context, not from the context held by this
                // adapter.
                rowView.setBackgroundColor(App.getContext().getResources().getColor(R.color.Blue));
                txtTitle.setTextColor(App.getContext().getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(LanguageChooserAdapter):" + Utilities.printErrorStack(e));
        }
        return rowView;
    }

}
