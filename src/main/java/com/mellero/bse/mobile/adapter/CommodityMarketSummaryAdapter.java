/*
 * Fills each market-summary row with the instrument name, the volume as a grouped integer and the
 * turnover as a grouped two-decimal exact value. An empty value, "-" or "null" shows as "-". A row
 * whose instrument begins with "TOTAL", in any case, gets the bold font and the localized total
 * title. One StringBuilder and Formatter pair is shared by all rows and is cleared after each
 * format call.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Market summary rows come from a JSON array of objects with "Instrument", "Volume" and
 * "Turnover". The context is held per instance, so each adapter uses the one it was built with.
 */
public class CommodityMarketSummaryAdapter extends RecyclerView.Adapter<CommodityMarketSummaryAdapter.ViewHolder> {

    private Context context;
    private JSONArray mValues;
    private StringBuilder sb = new StringBuilder();
    /**
     * The Formatter appends to sb, so every format call must be followed by sb.setLength(0).
     * Otherwise the next value would include the text of earlier ones.
     */
    private Formatter formatter = new Formatter(sb, Locale.US);
    private NumberFormat nFormat;
    private Typeface tfBold;

    public CommodityMarketSummaryAdapter(Context context, JSONArray items) {
        this.mValues = items;
        this.context = context;
        // The font is loaded once per adapter and reused for every totals row.
        tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_curr_summary_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // The row's object is stored on the holder, and the fields are read from it.
            holder.mBoundString = mValues.getJSONObject(position);
            if( holder.mBoundString != null ) {
                JSONObject obj = holder.mBoundString;
                holder.summaryName.setText(obj.getString("Instrument"));
                if( !obj.getString("Volume").trim().equals("") && !obj.getString("Volume").trim().equals("-") && !obj.getString("Volume").trim().equals("null") ) {
                    // The untrimmed value is parsed as an int, so "1500" shows "1,500". Spaces,
                    // decimals, or a value beyond the int range throw. The catch then leaves the
                    // turnover unset and the holder recyclable.
                    holder.contracts.setText(formatter.format("%,d", Integer.parseInt("" + obj.getString("Volume"))).toString());
                    sb.setLength(0);
                }
                else
                    holder.contracts.setText("-");

                if( !obj.getString("Turnover").trim().equals("") && !obj.getString("Turnover").trim().equals("-") && !obj.getString("Turnover").trim().equals("null") ) {
                    // Turnover is formatted as an exact decimal with two decimals. For example,
                    // "12345.678" shows "12,345.68".
                    holder.turnover.setText(formatter.format("%,.2f", new BigDecimal(obj.getString("Turnover").trim())).toString());
                    sb.setLength(0);
                }
                else
                    holder.turnover.setText("-");

	/* Totals row: bold text and localized title */
                if( obj.getString("Instrument").toUpperCase().startsWith("TOTAL") ) {
                    // The holder is marked non-recyclable below, so a bolded holder is not handed
                    // to another position.
                    holder.summaryName.setTypeface(tfBold, Typeface.BOLD);
                    holder.turnover.setTypeface(tfBold, Typeface.BOLD);
                    holder.contracts.setTypeface(tfBold, Typeface.BOLD);
                    // This replaces the instrument text set earlier with the localized title.
                    holder.summaryName.setText(context.getResources().getString(R.string.titletotal));
                }
            }
            holder.setIsRecyclable(false);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CurrencyMarketSummaryAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public final TextView summaryName;
        public final TextView turnover;
        public final TextView contracts;
        public JSONObject mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            summaryName = (TextView) mView.findViewById(R.id.cstextView_value);
            contracts = (TextView) mView.findViewById(R.id.cstextView_value1);
            turnover = (TextView) mView.findViewById(R.id.cstextView_value2);
            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
            contracts.setTextSize(Sizes.listViewDataSize);
            // Taps are registered on the whole row, and onClick does nothing with them.
            itemView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + summaryName.getText();
        }

        @Override
        public void onClick(View view) {
        }
    }
}
