/*
 * Lists price-band rows from a JSONArray whose elements are objects with "name", "upper" and
 * "lower" keys, one inflated row per element.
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
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQPriceBandAdapter extends ArrayAdapter<JSONArray> {

    private final Context context;
    private final JSONArray rData;

    public GetQPriceBandAdapter(Context context, JSONArray pData) {
        // No list is passed to the base adapter, so getCount below supplies the row count straight
        // from rData.
        super(context, R.layout.list_gq_price_band);
        this.context = context;
        this.rData = pData;
    }


    @Override
    public int getCount() {
        return rData.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, ignoring convertView.
        View rowView = inflater.inflate(R.layout.list_gq_price_band, parent, false);

        try {

            // getJSONObject and getString throw JSONException for a missing index or key. The
            // catch logs it, and the row is returned with whatever labels were set before the
            // failure.
            JSONObject object = rData.getJSONObject(position);
            TextView name = (TextView) rowView.findViewById(R.id.g_name);
            TextView upper = (TextView) rowView.findViewById(R.id.g_upper);
            TextView lower = (TextView) rowView.findViewById(R.id.g_lower);

            name.setText(object.getString("name"));
            upper.setText(object.getString("upper"));
            lower.setText(object.getString("lower"));

            name.setTextSize(Sizes.textDataSize - 3);
            upper.setTextSize(Sizes.textDataSize - 3);
            lower.setTextSize(Sizes.textDataSize - 3);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQPriceBandAdapter):" + Utilities.printErrorStack(e));
        }

        return rowView;
    }
}
