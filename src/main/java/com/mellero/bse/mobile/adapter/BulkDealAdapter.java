/*
 * Binds each JSON object in the array to a bulk-deal row showing deal date, deal type, price and
 * quantity. Price and quantity are passed as strings to Utilities formatting helpers. Rows have no
 * click handling. A failure while binding is caught and logged.
 */
package com.mellero.bse.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkDealAdapter extends RecyclerView.Adapter<BulkDealAdapter.ViewHolder> {

    private JSONArray mValues;
    private String availableDate = null;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);

    public BulkDealAdapter(JSONArray items) {
        this.mValues=items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_bulk_deals, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Keys are read in order, date, type, price, then quantity. A missing key throws and
            // leaves the later fields showing the inflated text.
            JSONObject curr = mValues.getJSONObject(position);
            holder.txt_deal_date.setText(curr.getString("DealDt"));
            holder.txt_deal_type.setText(curr.getString("DealType"));
            holder.txt_price.setText(Utilities.getFloatFormatedText(curr.getString("Price")));
            holder.txt_qty.setText(Utilities.getIntegerFormatedText(curr.getString("Qty")));
            sb.setLength(0);
            // A holder marked non-recyclable is not reused for another position, so each row keeps
            // its own text.
            holder.setIsRecyclable(false);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateActionAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView txt_deal_date;
        public final TextView txt_deal_type;
        public final TextView txt_qty;
        public final TextView txt_price;
        public String mBoundString;

        /**
         * All four text views use the same list data size.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_deal_date = (TextView) mView.findViewById(R.id.txt_deal_date);
            txt_deal_type = (TextView) mView.findViewById(R.id.txt_deal_type);
            txt_qty = (TextView) mView.findViewById(R.id.txt_qty);
            txt_price = (TextView) mView.findViewById(R.id.txt_price);
            txt_deal_date.setTextSize(Sizes.listViewDataSize);
            txt_deal_type.setTextSize(Sizes.listViewDataSize);
            txt_qty.setTextSize(Sizes.listViewDataSize);
            txt_price.setTextSize(Sizes.listViewDataSize);
        }
    }
}
