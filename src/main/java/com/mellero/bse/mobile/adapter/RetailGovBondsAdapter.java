/*
 * Binds a JSONArray of retail government bond quotes to RecyclerView rows, one object per row in
 * array order. onBindViewHolder copies the issuer, security id, close rate, traded value and a
 * combined change text into the row. It also stores the scrip_cd value as the tag of the
 * issuer-name view. The ViewHolder's click handler reads that tag back and asks App.homeActivity
 * to add fragment 202 with that code and the type DEBT, so the tag set during binding decides
 * where a tap navigates.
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
import org.json.JSONException;
import org.json.JSONObject;

public class RetailGovBondsAdapter extends RecyclerView.Adapter<RetailGovBondsAdapter.ViewHolder> {

    private Context context;
    private JSONArray mValues;
    private int lastPosition = -1;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);

    private NumberFormat nFormat;

    /**
     * The array is stored by reference and read live by getItemCount and onBindViewHolder, so it
     * must not be null.
     */
    public RetailGovBondsAdapter(Context context, JSONArray values) {
        this.mValues = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_retail_gov_boands, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // A bad index or a missing key among the main fields below throws JSONException to the
            // outer catch, which logs it and leaves the row only partly filled.
            holder.mBoundString = mValues.getJSONObject(position);
            String change_per = "", change_val = "";
            if(holder.mBoundString != null)
            {
                JSONObject boundString = holder.mBoundString;
                // The change fields have their own try so that a missing key only blanks them. If
                // change_percent is absent, change_val is never read, both stay empty, and the row
                // still gets its other fields.
                try{
                    // An empty value is shown as a dash; otherwise the percent gets a % suffix.
                    // For example, change_val 0.25 and change_percent 1.2 end up as "0.25  1.2%"
                    // in txt_change_per.
                    if(boundString.getString("change_percent").equalsIgnoreCase(""))
                    {
                        change_per = "-";
                    }else
                    {
                        change_per = boundString.getString("change_percent") + "%";
                    }

                    if(boundString.getString("change_val").equalsIgnoreCase(""))
                    {
                        change_val = "-";
                    }else
                    {
                        change_val = boundString.getString("change_val");
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
                Log.d(App.TAG,"change_percent "+ change_per);

                holder.txt_issuer_name.setText(boundString.getString("issuername"));

                // The scrip code is kept as this view's tag because onClick reads it back from
                // this same view to choose which security to open.
                holder.txt_issuer_name.setTag(boundString.getString("scrip_cd"));
                holder.txt_lty.setText(boundString.getString("close_rate"));
                holder.txt_t_o_lakhs.setText(boundString.getString("trd_val"));
                holder.txt_security_id.setText(boundString.getString("scrip_id"));
                holder.txt_change_per.setText(change_val + "  " + change_per);


            }

            // Marks the holder as not recyclable, so RecyclerView does not hand this bound view to
            // another position.
            holder.setIsRecyclable(false);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CurrencyMarketWatchAdapter"+ Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    /**
     * Looks up the five text views once and sizes them from Sizes.listViewDataSize: the issuer is
     * one point smaller, txt_lty is at full size, and the other three are two points smaller. Taps
     * on the ripple layout are routed to onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public JSONObject mBoundString;

        public final TextView txt_issuer_name;
        public final TextView txt_security_id;
        public final TextView txt_lty;
        public final TextView txt_change_per;
        public final TextView txt_t_o_lakhs;

        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            txt_issuer_name = (TextView) mView.findViewById(R.id.txt_issuer_name);
            txt_lty = (TextView) mView.findViewById(R.id.txt_lty);
            txt_t_o_lakhs = (TextView) mView.findViewById(R.id.txt_t_o_lakhs);
            txt_security_id = (TextView) mView.findViewById(R.id.txt_security_id);
            txt_change_per = (TextView) mView.findViewById(R.id.txt_change_per);

            txt_issuer_name.setTextSize(Sizes.listViewDataSize - 1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize - 2);
            txt_security_id.setTextSize(Sizes.listViewDataSize - 2);
            txt_change_per.setTextSize(Sizes.listViewDataSize - 2);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                // Reads the tag set in onBindViewHolder, and an empty code opens nothing. On a
                // view whose tag was never set, getTag returns null, toString throws, and the
                // catch only logs it.
                String s = ((TextView) mView.findViewById(R.id.txt_issuer_name)).getTag().toString();
                if (!s.equals("")) {
                    Bundle args = new Bundle();
                    args.putString("scrips", s);
                    args.putString("type", "DEBT");
                    App.homeActivity.addFragment(202, args);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:CurrencyMarketWatchAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_issuer_name.getText();
        }
    }
}
