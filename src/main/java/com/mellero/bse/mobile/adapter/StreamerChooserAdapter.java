/*
 * Renders a list of strings for choosing one entry, with the row at selectedItem highlighted.
 * getView builds every row itself from the list_langlist layout instead of using the layout handed
 * to the ArrayAdapter constructor.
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

public class StreamerChooserAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private int selectedItem = 0;

    /**
     * selectedItem is a row index; a value outside 0 to values.length-1 highlights no row.
     */
    public StreamerChooserAdapter(Context context, String[] values, int selectedItem) {
        super(context, R.layout.list_streamer, values);
        this.context = context;
        this.values = values;
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. Each row therefore
        // starts from the layout's default colors, and only the selected one is recolored.
        View rowView = inflater.inflate(R.layout.list_langlist, parent, false);


        try{

            TextView lngtxt = (TextView)rowView.findViewById(R.id.langtext);
            lngtxt.setText(values[position]);
            lngtxt.setTextSize(16);
            // The highlight colors come from App.getContext() and give the selected row a Blue
            // background and white text.
            if(selectedItem == position)
            {
                rowView.setBackgroundColor(App.getContext().getResources().getColor(R.color.Blue));
                lngtxt.setTextColor(App.getContext().getResources().getColor(R.color.white));
            }
        }
        catch(Exception e)
        {
            Log.e(App.TAG, "Error(LanguageChooserAdapter):"+Utilities.printErrorStack(e));
        }

        return rowView;
    }
}
