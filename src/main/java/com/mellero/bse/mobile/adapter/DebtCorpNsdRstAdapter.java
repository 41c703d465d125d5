/*
 * Shows one row per JSON object of a debt-trade list in a RecyclerView, filling six text cells
 * from fixed keys. Binding also copies some values into view tags instead of visible text. The
 * row's click handler later reads those tags and the issuer text back to build a Bundle for the
 * home activity. A click therefore depends on the row having been bound first, since only
 * onBindViewHolder sets those tags and that text. After a bind that reaches its last step, the row
 * is marked non-recyclable, so each holder keeps the data it was bound with.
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

public class DebtCorpNsdRstAdapter extends RecyclerView.Adapter<DebtCorpNsdRstAdapter.ViewHolder> {
    private Context context;
    private int lastPosition = -1;
    private NumberFormat nFormat;
    private JSONArray mValues;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);

    public DebtCorpNsdRstAdapter(Context context, JSONArray values) {
        this.mValues = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_retails_tread_corp_dept, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // getJSONObject throws a JSONException if the entry at this position is missing or is
            // not an object; the catch below logs it, and the row keeps the layout's default text.
            holder.mBoundString = mValues.getJSONObject(position);
            if(holder.mBoundString != null) {
                JSONObject object = holder.mBoundString;
                // getString throws on a key the object lacks, which stops the remaining
                // assignments: an object without coupon still shows issuer, yield, turnover and
                // name, but leaves coupon and maturity unset.
                holder.txt_issuer_name.setTag(object.getString("scrip_id"));
                holder.txt_issuer_name.setText(object.getString("scrip_id"));
                holder.txt_lty.setText(object.getString("wtd_avg_Yield"));
                // The ISIN, OEID and script name go into tags because onClick reads them back from
                // these same views, so a cell can show one value and carry another.
                holder.txt_lty.setTag(object.getString("ISSebiIsin"));
                holder.txt_t_o_lakhs.setText(object.getString("CMBPTotTradeValue"));
                holder.txt_t_o_lakhs.setTag(object.getString("OEID"));
                holder.txt_security_name.setText(object.getString("Scripname"));
                holder.txt_security_name.setTag(object.getString("Scripname"));
                holder.txt_coupon.setText(object.getString("coupon"));
                holder.txt_maturity.setText(object.getString("maturity_date"));
            }
            // Keeps this holder out of the recycle pool, so a later bind never has to clear text
            // or tags left by another row; if binding throws first, this line is skipped.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:GsecAdapter" + Utilities.printErrorStack(e));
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

            // Sizes are offsets from the shared list size: with listViewDataSize 14, the issuer
            // cell is 13, the yield 14 and the other four 12, in the TextView default unit of sp.
            txt_issuer_name.setTextSize(Sizes.listViewDataSize - 1);
            txt_lty.setTextSize(Sizes.listViewDataSize);
            txt_t_o_lakhs.setTextSize(Sizes.listViewDataSize - 2);
            txt_security_name.setTextSize(Sizes.listViewDataSize - 2);
            txt_coupon.setTextSize(Sizes.listViewDataSize - 2);
            txt_maturity.setTextSize(Sizes.listViewDataSize - 2);
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // Clicks are taken on the ripple wrapper, not on itemView, so the layout must contain
            // a MaterialRippleLayout with the id ripple, or this call throws while the holder is
            // built.
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_issuer_name.getText();
        }

        @Override
        public void onClick(View view) {
            try {
                // These lookups return the same views already held in the fields above.
                TextView mainTextView = (TextView) mView.findViewById(R.id.txt_issuer_name);
                TextView scripNameView = (TextView) mView.findViewById(R.id.txt_lty);
                TextView scripidView = (TextView) mView.findViewById(R.id.txt_t_o_lakhs);
                TextView scripName = (TextView) mView.findViewById(R.id.txt_security_name);


                String scriptId = mainTextView.getText().toString();
                // On a row whose bind failed before its tags were set, getTag returns null and
                // toString throws; the catch logs it, and no fragment is added.
                String scrip = scripNameView.getTag().toString();
                String scriptID = scripidView.getTag().toString();
                String ScripName = scripName.getTag().toString();

                Bundle bs = new Bundle();
                bs.putString("ISSebiIsin", scrip);
                // ScriptID receives the visible issuer text, which binding filled from scrip_id.
                bs.putString("ScriptID", scriptId);
                bs.putString("OEID", scriptID);
                bs.putString("Scripname", ScripName);

                // Hands the four values to the home activity, which adds fragment 903 with this
                // bundle.
                App.getHomeActivity().addFragment(903, bs);

            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:CurrencyMarketWatchAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
