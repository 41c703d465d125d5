/*
 * Shows a plain text row for each string in a tab reordering list. getView inflates a new row on
 * every call, ignoring convertView, and sets its text from values at the given position.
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

import java.util.ArrayList;

public class HomePageReorderTabsAdapter extends ArrayAdapter<String> {
    private Context context;
    private final ArrayList<String> values;
    static class ViewHolder {
        public TextView name;
    }
    private ViewHolder viewHolder;
    public HomePageReorderTabsAdapter(Context context, int resource,
                                 int textViewResourceId, ArrayList<String> values) {
        // The resource ids go to ArrayAdapter, but getView inflates its own layout, so they only
        // affect inherited behaviour that is not overridden here.
        super(context, resource, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.dialog_home_child_reordertab, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = rowView.findViewById(R.id.txt_reorder_item);
            rowView.setTag(viewHolder);
            viewHolder.name.setText(values.get(position));
        } catch (Exception ex) {
            // On failure the error is logged and null or a partly built row is returned.
            Log.e(App.TAG, "Error(HomePageReorderTabsAdapter):"
                    + Utilities.printErrorStack(ex));
        }
        return rowView;
    }
}
