/*
 * Renders one row of a buy/sell depth table from a comma-separated string per position, and serves
 * as the nested depth list of GetQCurrStockTradingAdapter. Each call inflates a new row and fills
 * buy quantity, buy price, sell price and sell quantity from the fields in that order.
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

public class GetQMarketDepthAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;

    public GetQMarketDepthAdapter(Context context, String[] values) {
        super(context, R.layout.list_gq_mktdepth, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so no row is recycled and no earlier values carry over.
        View rowView = inflater.inflate(R.layout.list_gq_mktdepth, parent, false);
        try {
            TextView bqtyvalue = (TextView) rowView.findViewById(R.id.g_bqtyvalue);
            TextView bpricevalue = (TextView) rowView.findViewById(R.id.g_bpricevalue);
            TextView spricevalue = (TextView) rowView.findViewById(R.id.g_spricevalue);
            TextView sqtyvalue = (TextView) rowView.findViewById(R.id.g_sqtyvalue);

            String data = values[position];
            String[] aData = data.split("\\,");
            // At least three fields are needed. With exactly three, the sell quantity shows empty;
            // with fewer, the row keeps the layout's own text. A null entry makes split throw,
            // which the catch logs, and the row is returned unfilled.
            if (aData.length > 2) {
                bqtyvalue.setText(aData[0]);
                bpricevalue.setText(aData[1]);
                spricevalue.setText(aData[2]);
                sqtyvalue.setText(aData.length > 3 ? aData[3] : "");

                bqtyvalue.setTextSize(Sizes.textDataSize - 3);
                bpricevalue.setTextSize(Sizes.textDataSize - 3);
                spricevalue.setTextSize(Sizes.textDataSize - 3);
                sqtyvalue.setTextSize(Sizes.textDataSize - 3);
            }

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQMarketDepthAdapter):" + Utilities.printErrorStack(e));
        }
        return rowView;
    }
}
