/*
 * Binds a fixed JSON array of issue records to rows that each show six string fields.
 * onBindViewHolder copies each field straight from its JSON key into one text view, with no
 * formatting or checks beyond getString. A missing key is logged and leaves the rest of that row
 * unset. The holder finds and sizes its six views once and routes ripple taps to its click
 * handler.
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
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EBPAdapter extends RecyclerView.Adapter<EBPAdapter.ViewHolder>{

    /**
     * Supplied once by the constructor. The bind step reads rows by position, and getItemCount
     * returns the array's length.
     */
    private JSONArray mValues;
    private Context context;
    private int lastPosition = -1;
    private NumberFormat nFormat;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US );

    /**
     * The context is kept per instance.
     */
    public EBPAdapter(Context context, JSONArray Values) {
        mValues     = Values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_retails_tread_corp_dept, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // getJSONObject throws for a position without an object; the catch below logs it and
            // the row stays empty.
            holder.mBoundString = mValues.getJSONObject(position);
            if(holder.mBoundString!=null){
                JSONObject safe = holder.mBoundString;
                // Keys map to views in order: COMPANY_NAME, COUPON_PRICE, AMOUNT_RAISED,
                // ENTRY_DATE, TENOR and CREDIT_RATING go to the issuer name, lty, t_o_lakhs,
                // security name, coupon and maturity views. getString throws on the first missing
                // key, so the views after it keep their layout text.
                holder.txt_issuer_name.setText(safe.getString("COMPANY_NAME"));
                holder.txt_lty.setText(safe.getString("COUPON_PRICE"));
                holder.txt_t_o_lakhs.setText(safe.getString("AMOUNT_RAISED"));
                holder.txt_security_name.setText(safe.getString("ENTRY_DATE"));
                holder.txt_coupon.setText(safe.getString("TENOR"));
                holder.txt_maturity.setText(safe.getString("CREDIT_RATING"));

            }
            // Reached only when all six keys were present; the holder is then kept out of
            // recycling.
            holder.setIsRecyclable(false);
        }catch(Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:EBPAdapter" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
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
            txt_issuer_name   = (TextView) mView.findViewById(R.id.txt_issuer_name);
            txt_lty            = (TextView) mView.findViewById(R.id.txt_lty);
            txt_t_o_lakhs  = (TextView) mView.findViewById(R.id.txt_t_o_lakhs);
            txt_security_name    = (TextView) mView.findViewById(R.id.txt_security_name);
            txt_coupon   = (TextView) mView.findViewById(R.id.txt_coupon);
            txt_maturity   = (TextView) mView.findViewById(R.id.txt_maturity);
            // The issuer name is one unit below the shared size, lty uses the shared size
            // unchanged, and the other four are two units below.
            txt_issuer_name.setTextSize(Sizes.listViewDataSize-1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize-2);
            txt_security_name.setTextSize(Sizes.listViewDataSize-2);
            txt_coupon.setTextSize(Sizes.listViewDataSize-2);
            txt_maturity.setTextSize(Sizes.listViewDataSize-2);
            // Clicks on the ripple layout are routed to onClick.
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + txt_issuer_name.getText();
        }

        @Override
        public void onClick(View view) {
        }
    }
}
