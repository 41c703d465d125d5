/*
 * Binds each JSON object of a JSONArray to one row and opens a detail screen when the row is
 * tapped. A row shows scrip_id, wtd_avg_Yield, CMBPTotTradeValue, Scripname, coupon and
 * maturity_date. onBindViewHolder also stores ISSebiIsin, OEID and Scripname as view tags. The
 * ViewHolder's click handler reads those tags and the shown scrip_id into a Bundle under the keys
 * ISSebiIsin, ScriptID, OEID and Scripname, and passes it to the home activity's addFragment.
 * Binding must therefore succeed before a click, since the tags are the only place the handler
 * finds these ids.
 */
package com.mellero.bse.mobile.fragments;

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

public class DebtCorpNsdRstAdapter extends RecyclerView.Adapter<DebtCorpNsdRstAdapter.ViewHolder> {

    /**
     * Each adapter keeps the context it was created with.
     */
    private Context context;
    /**
     * The array is kept by reference; getItemCount reads its length on every call.
     */
    private JSONArray mValues;
    private int lastPosition = -1;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);
    private NumberFormat nFormat;
    public DebtCorpNsdRstAdapter(Context context,JSONArray items) {
        mValues = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_retails_tread_corp_dept, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {

            // getJSONObject throws if the entry at position is not an object, which skips the rest
            // of this row's binding.
            holder.mBoundString = mValues.getJSONObject(position);
            if (holder.mBoundString != null) {

                JSONObject jsonObject = holder.mBoundString;
                // Each getString throws on a missing key, leaving the later fields and tags of
                // this row unset.
                holder.txt_issuer_name.setTag(jsonObject.getString("scrip_id"));
                holder.txt_issuer_name.setText(jsonObject.getString("scrip_id"));

                holder.txt_lty.setText(jsonObject.getString("wtd_avg_Yield"));
                // The tags carry ids that are not displayed; onClick reads the ISIN from txt_lty's
                // tag and OEID from txt_t_o_lakhs's tag rather than from the row data.
                holder.txt_lty.setTag(jsonObject.getString("ISSebiIsin"));

                holder.txt_t_o_lakhs.setText(jsonObject.getString("CMBPTotTradeValue"));
                holder.txt_t_o_lakhs.setTag(jsonObject.getString("OEID"));

                holder.txt_security_name.setText(jsonObject.getString("Scripname"));
                holder.txt_security_name.setTag(jsonObject.getString("Scripname"));

                holder.txt_coupon.setText(jsonObject.getString("coupon"));
                holder.txt_maturity.setText(jsonObject.getString("maturity_date"));

            }

            // A non-recyclable holder is not reused for another position; the call is skipped when
            // binding throws.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:GsecAdapter" + Utilities.printErrorStack(e));
        }
    }


    @Override
    public int getItemCount() {
        // An empty array yields no rows.
        return mValues.length();
    }

    /**
     * Looks up the six text views once per row and sizes them from Sizes.listViewDataSize: the
     * issuer name one step smaller, the yield at full size and the rest two steps smaller. Clicks
     * are taken by the ripple layout, with the holder as the listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        public MaterialRippleLayout rippleLayout;
        public final TextView txt_issuer_name;
        public final TextView txt_lty;
        public final TextView txt_t_o_lakhs;
        public final TextView txt_security_name;
        public final TextView txt_coupon;
        public final TextView txt_maturity;

        /**
         * Holds the object last bound to this row; the click handler reads the views, not this
         * field.
         */
        public JSONObject mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            txt_issuer_name = (TextView) mView.findViewById(R.id.txt_issuer_name);
            txt_lty = (TextView) mView.findViewById(R.id.txt_lty);
            txt_t_o_lakhs = (TextView) mView.findViewById(R.id.txt_t_o_lakhs);
            txt_security_name = (TextView) mView.findViewById(R.id.txt_security_name);
            txt_coupon = (TextView) mView.findViewById(R.id.txt_coupon);
            txt_maturity = (TextView) mView.findViewById(R.id.txt_maturity);

            //Initial Configuration Size Config

            txt_issuer_name.setTextSize(Sizes.listViewDataSize-1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize-2);
            txt_security_name.setTextSize(Sizes.listViewDataSize-2);
            txt_coupon.setTextSize(Sizes.listViewDataSize-2);
            txt_maturity.setTextSize(Sizes.listViewDataSize-2);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // The holder is its own listener, so a click reads only this row's views and needs no
            // position lookup.
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            try {
                // These lookups return the same views already held in the final fields.
                TextView txt_issuer_name = (TextView) mView.findViewById(R.id.txt_issuer_name);
                TextView txt_lty = (TextView) mView.findViewById(R.id.txt_lty);
                TextView txt_t_o_lakhs = (TextView) mView.findViewById(R.id.txt_t_o_lakhs);
                TextView txt_security_name = (TextView) mView.findViewById(R.id.txt_security_name);



                // ScriptID comes from the shown text, the other three from tags; a row whose
                // binding threw has null tags, so toString throws and the click is only logged.
                String ScriptID = txt_issuer_name.getText().toString();
                String ISSebiIsin =  txt_lty.getTag().toString();
                String OEID = txt_t_o_lakhs.getTag().toString();
                String Scripname = txt_security_name.getTag().toString();

                Bundle bundle = new Bundle();
                bundle.putString("ISSebiIsin", ISSebiIsin);
                bundle.putString("ScriptID", ScriptID);
                bundle.putString("OEID", OEID);
                bundle.putString("Scripname", Scripname);


                // These four bundle keys are the ones DebtCorpNsdRstDetailsFragment reads from its
                // arguments.
                App.getHomeActivity().addFragment(903, bundle);




            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:CurrencyMarketWatchAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            // Appends the shown issuer text to the default holder description.
            return super.toString() + " '" + txt_issuer_name.getText();
        }
    }

}
