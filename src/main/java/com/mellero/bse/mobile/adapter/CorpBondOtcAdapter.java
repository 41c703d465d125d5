/*
 * Shows a corporate bond list from a JSONArray passed to the constructor and opens a detail
 * fragment when a row is tapped. onBindViewHolder copies six fields from each JSONObject into text
 * views, hides certain "Total" rows, and stores Scripname and scrip_id as tags. The ViewHolder's
 * click handler reads the issuer text and the scrip_id tag back from the row to build the bundle
 * for fragment 901.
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

public class CorpBondOtcAdapter extends RecyclerView.Adapter<CorpBondOtcAdapter.ViewHolder> {
    private JSONArray mValues;
    private int lastPosition = -1;
    private NumberFormat nFormat;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);
    private Context context;

    /**
     * Keeps the caller's array reference. getItemCount and binding both read it directly.
     */
    public CorpBondOtcAdapter(Context context1, JSONArray mDataSetString) {
        mValues = mDataSetString;
        this.context = context1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_corp_boands, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mBoundString = mValues.getJSONObject(position);
            if (holder.mBoundString != null) {
                JSONObject json = holder.mBoundString;

                // Both checks ignore case. A row whose scrip_id is "Total" is hidden unless its
                // Scripname is also "Total": scrip_id "TOTAL" with Scripname "Sub" collapses, but
                // "Total"/"Total" stays visible.
                if (json.getString("scrip_id").equalsIgnoreCase("Total")
                        && !json.getString("Scripname").equalsIgnoreCase("Total")) {
                    holder.rippleLayout.setVisibility(View.GONE);
                } else {
                    // Visibility is set in both branches, so a row never keeps a GONE state from
                    // an earlier bind.
                    holder.rippleLayout.setVisibility(View.VISIBLE);
                }

                holder.txt_issuer_name.setTag(json.getString("Scripname"));
                holder.txt_issuer_name.setText(json.getString("Scripname"));
                holder.txt_lty.setText(json.getString("wtd_avg_Yield"));
                // onClick reads this scrip_id tag and sends it as "ScriptID"; the issuer name is
                // read from the text, not from its tag.
                holder.txt_lty.setTag(json.getString("scrip_id"));
                holder.txt_t_o_lakhs.setText(json.getString("CMBPTotTradeValue"));
                holder.txt_security_name.setText(json.getString("scrip_id"));
                holder.txt_coupon.setText(json.getString("coupon"));
                holder.txt_maturity.setText(json.getString("maturity_date"));
            }
            // This runs outside the null check, so every bound holder is marked non-recyclable.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorpBondOtcAdapter" + Utilities.printErrorStack(e));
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

            // All sizes derive from Sizes.listViewDataSize. With 14, the issuer gets 13, the yield
            // 14, and the other four fields 12.
            txt_issuer_name.setTextSize(Sizes.listViewDataSize - 1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize - 2);
            txt_security_name.setTextSize(Sizes.listViewDataSize - 2);
            txt_coupon.setTextSize(Sizes.listViewDataSize - 2);
            txt_maturity.setTextSize(Sizes.listViewDataSize - 2);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        /**
         * Sends the issuer text under "scrip_name" and the scrip_id tag under "ScriptID" to
         * fragment 901. If the yield view has no tag, toString throws and the catch logs it, so
         * nothing opens.
         */
        @Override
        public void onClick(View v) {
            try {
                TextView txt_issuer_name = (TextView) mView.findViewById(R.id.txt_issuer_name);
                TextView txt_lty = (TextView) mView.findViewById(R.id.txt_lty);
                String scrip_code = txt_issuer_name.getText().toString();
                String scrip_name = txt_lty.getTag().toString();
                final Bundle bundle = new Bundle();
                bundle.putString("scrip_name", scrip_code);
                bundle.putString("ScriptID", scrip_name);
                App.getHomeActivity().addFragment(901, bundle);
            } catch (Exception ex) {
                Log.e(App.TAG, "onClick Error:CorpBondOtcAdapter" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_issuer_name.getText();
        }
    }
}
