/*
 * Shows market depth rows in a RecyclerView from a JSONArray whose entries are JSON objects.
 * Binding copies four string fields of each object into the row's text views: total bid quantity,
 * bid rate, best offer rate and total offer quantity. It also sets their text size from Sizes.
 * Tapping a row does nothing, and the ViewHolder only holds the views and the bound object.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommQMktDepthAdapter extends RecyclerView.Adapter<GetCommQMktDepthAdapter.ViewHolder> {

    private JSONArray mValues;
    private  NumberFormat nFormat;

    public GetCommQMktDepthAdapter(Context context, JSONArray items) {
        // The array is kept by reference, and getItemCount reads its length on every call.
        mValues = items;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gq_mktdepth, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // getJSONObject throws JSONException when the entry is not an object, and getString
            // throws when a key is missing; the catch logs it, and any field set before the
            // failure keeps its new text.
            holder.mBoundString = mValues.getJSONObject(position);

            if (holder.mBoundString != null) {
                JSONObject json=holder.mBoundString;
                holder.bQty.setText(json.getString("TotalBidQty"));
                holder.bPrice.setText(json.getString("BidRate"));
                holder.sPrice.setText(json.getString("BestOfferRate"));
                holder.sQty.setText(json.getString("TotalOfferQty"));

                // The size is set again on every bind, three units below Sizes.textDataSize, in
                // scaled pixels.
                holder.bQty.setTextSize(Sizes.textDataSize - 3);
                holder.bPrice.setTextSize(Sizes.textDataSize - 3);
                holder.sPrice.setTextSize(Sizes.textDataSize - 3);
                holder.sQty.setTextSize(Sizes.textDataSize - 3);


            }
            // Keeping the holder out of the recycled pool stops a row whose binding failed partway
            // from showing another row's values.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:GetQMktDepthAdapter" + Utilities.printErrorStack(e));
        }
    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // There is one row per array entry, so an empty array shows an empty list.
        return mValues.length();
    }

    /**
     * Holds the four depth views, found once at creation, and the JSON object last bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public final View mView;
        public final TextView bQty;
        public final TextView bPrice;
        public final TextView sPrice;
        public final TextView sQty;
        public JSONObject mBoundString;
        public MaterialRippleLayout rippleLayout;


        public ViewHolder(final View view) {
            super(view);
            mView = view;
            bQty = (TextView) view.findViewById(R.id.g_bqtyvalue);
            bPrice = (TextView) mView.findViewById(R.id.g_bpricevalue);
            sPrice = (TextView) mView.findViewById(R.id.g_spricevalue);
            sQty = (TextView) mView.findViewById(R.id.g_sqtyvalue);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public void onClick(View v) {
        }
    }
}
