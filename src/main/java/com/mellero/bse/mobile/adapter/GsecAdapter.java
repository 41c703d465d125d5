/*
 * Shows rows from a JSON array in a RecyclerView and opens a detail screen when a row is tapped.
 * onBindViewHolder copies string fields of each JSON object into the row's text views. It also
 * stores the scrip code as a tag on the yield view. The holder's onClick reads that tag and the
 * issuer text back and passes both to the home activity. Rows whose description is "Total" hide
 * the view that carries the click listener, and holders are marked non-recyclable after each
 * successful bind.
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsecAdapter extends RecyclerView.Adapter<GsecAdapter.ViewHolder> {

    private Context context;
    private JSONArray mValues;
    private int lastPosition = -1;
    private NumberFormat nFormat;
    private java.lang.StringBuilder sb = new java.lang.StringBuilder();
    private java.util.Formatter formatter = new java.util.Formatter(sb, Locale.US);

    /**
     * Keeps the given array itself; getItemCount calls length() on it, so items must not be null.
     */
    public GsecAdapter(Context _context, JSONArray items) {
        mValues = items;
        context = _context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_retails_tread_corp_dept, parent, false);
        GsecAdapter.ViewHolder viewHolder = new GsecAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.mBoundString = mValues.getJSONObject(position);
            if (holder.mBoundString != null) {
                JSONObject jobj = holder.mBoundString;
                // The comparison ignores case, so "TOTAL" or "total" also hides (GONE) the ripple
                // view that carries the row's click listener; any other description makes it
                // visible again.
                if (!jobj.getString("ISDescription").equalsIgnoreCase("Total"))
                    holder.rippleLayout.setVisibility(View.VISIBLE);
                else
                    holder.rippleLayout.setVisibility(View.GONE);

                // Each getString throws if its key is absent; the catch below then logs the error
                // and leaves the row partly filled, with the later fields unset.
                holder.txt_issuer_name.setTag(jobj.getString("ISDescription"));
                holder.txt_issuer_name.setText(jobj.getString("ISDescription"));
                holder.txt_lty.setText(jobj.getString("CMBPAvgYield"));
                //Scrip code, read back on click
                holder.txt_lty.setTag(jobj.getString("ISBSEScriptCode"));
                holder.txt_t_o_lakhs.setText(jobj.getString("CMBPTotTradeValue"));
                holder.txt_security_name.setText(jobj.getString("ISSecurityName"));
                holder.txt_coupon.setText(jobj.getString("ISCouponRate"));
                holder.txt_maturity.setText(jobj.getString("ISMaturityDate"));
            }
            // Only reached when every field bound without error; the holder is then kept out of
            // the recycled pool, so RecyclerView drops it instead of reusing it.
            holder.setIsRecyclable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:GsecAdapter" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView txt_issuer_name;
        public final TextView txt_lty;
        public final TextView txt_t_o_lakhs;
        public final TextView txt_security_name;
        public final TextView txt_coupon;
        public final TextView txt_maturity;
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

            // Sizes are relative to Sizes.listViewDataSize: the yield at the base size, the issuer
            // one smaller, and the other four two smaller; e.g. a base of 14 gives 14, 13 and 12
            // sp.
            txt_issuer_name.setTextSize(Sizes.listViewDataSize - 1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize - 2);
            txt_security_name.setTextSize(Sizes.listViewDataSize - 2);
            txt_coupon.setTextSize(Sizes.listViewDataSize - 2);
            txt_maturity.setTextSize(Sizes.listViewDataSize - 2);

            //Ripple layout receives the row clicks
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // The ripple view, not the whole row, gets the listener, which is why hiding it for a
            // total row matters.
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Reads back what onBindViewHolder wrote: the issuer text and the scrip code tag.
                // If the row was never bound, getTag() is null and toString() throws; the catch
                // logs it and nothing opens.
                TextView txt_issuer_name = (TextView) mView.findViewById(R.id.txt_issuer_name);
                TextView txt_lty = (TextView) mView.findViewById(R.id.txt_lty);
                String scrip_name = txt_issuer_name.getText().toString();
                String ScriptID = txt_lty.getTag().toString();
                Bundle argument = new Bundle();
                argument.putString("scrip_name", scrip_name);
                argument.putString("ScriptID", ScriptID);
                // The two strings go to the home activity under the keys "scrip_name" and
                // "ScriptID", together with code 902.
                App.getHomeActivity().addFragment(902, argument);


            } catch (Exception ex) {
                Log.e(App.TAG, "onClick Error:CurrencyMarketWatchAdapter" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        public String toString() {
            // Used in debug output: the default holder description followed by the issuer text.
            return super.toString() + " '" + txt_issuer_name.getText();
        }
    }
}
