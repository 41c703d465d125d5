/*
 * Lists debt securities from a JSONArray, one JSONObject per row. Binding copies six string fields
 * into the row's text views and stores scrip_cd as the tag of the issuer-name view. A tap reads
 * that tag and, if it is not empty, opens screen 202 with the scrip and type "DEBT". The text
 * sizes of the views are set relative to Sizes.listViewDataSize when each holder is created.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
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
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailCorpAdapter extends RecyclerView.Adapter<RetailCorpAdapter.ViewHolder> {

    /**
     * Each instance keeps the context it was constructed with.
     */
    private Context context;
    /**
     * Row source. getItemCount uses its length, and each bind fetches the element at that position
     * as a JSONObject.
     */
    private JSONArray mValues;
    private NumberFormat nFormat;
    private int lastPosition = -1;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);

    public RetailCorpAdapter(Context context, JSONArray items) {

        mValues = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_retails_tread_corp_dept, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            // If the element at this position is not a JSONObject, getJSONObject throws
            // JSONException, which is caught, and the row stays as inflated.
            holder.mBoundString = mValues.getJSONObject(position);

            if (holder.mBoundString != null) {

                JSONObject objects = holder.mBoundString;
                // Each getString throws JSONException when its key is missing. Because the reads
                // run in order, a missing "TURNOVER" leaves the issuer name and YTM filled and the
                // last three views as inflated.
                holder.txt_issuer_name.setText(objects.getString("LONGNAME"));
                // The tag holds the scrip code that onClick sends to the detail screen. It is set
                // just after the name, so the tag is only missing if LONGNAME or scrip_cd itself
                // is absent.
                holder.txt_issuer_name.setTag(objects.getString("scrip_cd"));

                holder.txt_lty.setText(objects.getString("YTM"));

                holder.txt_t_o_lakhs.setText(objects.getString("TURNOVER"));

                holder.txt_security_name.setText(objects.getString("ScripName"));

                holder.txt_coupon.setText(objects.getString("ISCouponRate"));

                holder.txt_maturity.setText(objects.getString("ISMaturityDate"));

            }
            // Keeps the bound row from being recycled for another position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:RetailCorpAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView txt_issuer_name, txt_lty, txt_t_o_lakhs, txt_security_name, txt_coupon, txt_maturity;
        public JSONObject mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_issuer_name = (TextView) view.findViewById(R.id.txt_issuer_name);
            txt_lty = (TextView) mView.findViewById(R.id.txt_lty);
            txt_t_o_lakhs = (TextView) mView.findViewById(R.id.txt_t_o_lakhs);
            txt_security_name = (TextView) mView.findViewById(R.id.txt_security_name);
            txt_coupon = (TextView) mView.findViewById(R.id.txt_coupon);
            txt_maturity = (TextView) mView.findViewById(R.id.txt_maturity);
            // The issuer name is one size smaller than the base, YTM uses the base, and the other
            // four are two smaller. With a base of 14 this gives 13, 14 and 12.
            txt_issuer_name.setTextSize(Sizes.listViewDataSize - 1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize - 2);
            txt_security_name.setTextSize(Sizes.listViewDataSize - 2);
            txt_coupon.setTextSize(Sizes.listViewDataSize - 2);
            txt_maturity.setTextSize(Sizes.listViewDataSize - 2);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // Taps are taken on the ripple layout, which forwards them to onClick below.
            rippleLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                // An unset tag makes getTag return null, and the NullPointerException is caught
                // and logged. An empty scrip code skips navigation.
                String scrip = ((TextView) mView.findViewById(R.id.txt_issuer_name)).getTag().toString();
                if (!scrip.equals("")) {
                    Bundle b = new Bundle();
                    b.putString("scrips", scrip);
                    b.putString("type", "DEBT");
                    // Screen 202 is also opened for equities from PortfolioInnerAdapter. Here the
                    // "DEBT" type is passed alongside the scrip.
                    App.homeActivity.addFragment(202, b);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:RetailCorpAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            // Adds the issuer name for debugging output.
            return super.toString() + " '" + txt_issuer_name.getText();
        }

    }
}
