/*
 * Lists name/value pairs from a JSON array, one row per object, with the content key in the left
 * cell and the value key in the right. Each holder sets itself as its row's click listener, but
 * onClick has no body, so tapping a row does nothing. After a bind that reaches its last step, the
 * row is made non-recyclable.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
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

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebtDetailsAdapter extends RecyclerView.Adapter<DebtDetailsAdapter.ViewHolder> {
    private Context context;
    private NumberFormat nFormat;
    private JSONArray mValues;

    public DebtDetailsAdapter(Context context, JSONArray values) {
        this.mValues = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_market_statics, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // An entry that is not an object throws JSONException, which is caught and logged. A
            // missing key throws as well: if content is present but value is not, the name is set
            // and the value cell keeps the layout's text.
            holder.mBoundString = mValues.getJSONObject(position);
            if(holder.mBoundString != null) {
                JSONObject object = holder.mBoundString;
                holder.name.setText(object.getString("content"));
                holder.value.setText(object.getString("value"));
            }
            // Skipped when binding throws, so only holders that completed their bind are kept out
            // of reuse.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:MarketStatisticsAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // Counts every array entry, including any that are not objects and will fail to bind.
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView name;
        public final TextView value;
        public JSONObject mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.txtMarket_value);
            value = (TextView) mView.findViewById(R.id.txtMarket_value1);

            // Both cells use the shared list size with no offset.
            name.setTextSize(Sizes.listViewDataSize);
            value.setTextSize(Sizes.listViewDataSize);

            itemView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
