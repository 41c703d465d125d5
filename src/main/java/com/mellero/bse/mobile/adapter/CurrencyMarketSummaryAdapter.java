/*
 * Renders an array of comma-separated summary records as RecyclerView rows, one per array element.
 * Field 1 of each record is the name, field 2 a contract count and field 3 a turnover; field 0 is
 * not displayed. Counts and turnover get digit grouping from one Formatter that writes into a
 * shared StringBuilder, and the builder is emptied after each use. A row whose name starts with
 * "TOTAL" in any case is drawn in a bold typeface loaded in the constructor, and its label becomes
 * the localized total title. Rows have a click listener whose handler does nothing.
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

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

public class CurrencyMarketSummaryAdapter extends
        RecyclerView.Adapter<CurrencyMarketSummaryAdapter.ViewHolder> {

    private Context context;
    private NumberFormat nFormat;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);
    private Typeface tfBold;
    private String[] mValues;

    public CurrencyMarketSummaryAdapter(Context context, String[] items) {
        this.mValues = items;
        this.context = context;
        // The font is loaded from assets once per adapter, not on every bind, and all total rows
        // share it.
        tfBold = Typeface.createFromAsset(context.getAssets(),
                LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_curr_summary_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                if (!holder.mBoundString.trim().equals("")) {
                    // Example: "X,USDINR,1234,56789.5" splits into ["X", "USDINR", "1234",
                    // "56789.5"]. That shows name "USDINR", contracts "1,234" (from "%,d") and
                    // turnover "56,789.50" (from "%,.2f").
                    String[] data = holder.mBoundString.split("\\,");
                    if (data.length > 2) {
                        holder.summaryName.setText(data[1]);
                        // Empty, "-" and "null" (after trimming) show "-". Any other value is
                        // parsed untrimmed. So " 12", a decimal, or a number outside the int range
                        // throws NumberFormatException, and the catch below leaves turnover and
                        // styling unset.
                        if (!(data[2].trim().equals("")
                                || data[2].trim().equals("-") || data[2].trim()
                                .equals("null"))) {
                            // format appends to sb, and toString returns all text written since
                            // the last reset. Clearing it right away keeps the next value from
                            // being appended to this one, e.g. "1,234" then "56,789.50" would
                            // otherwise show "1,23456,789.50".
                            holder.contracts.setText(formatter.format(
                                    "%,d",
                                    Integer.parseInt("" + data[2])).toString());
                            sb.setLength(0);
                        } else {
                            holder.contracts.setText("-");
                        }
                        // A record with exactly three fields has no turnover and shows "-".
                        if (data.length > 3 && !(data[3].trim().equals("")
                                || data[3].trim().equals("-") || data[3].trim()
                                .equals("null"))) {
                            holder.turnover.setText(formatter
                                    .format("%,.2f",
                                            Double.parseDouble("" + data[3]))
                                    .toString());
                            sb.setLength(0);
                        } else {
                            holder.turnover.setText("-");
                        }
                        // toUpperCase makes "Total" or "total" match too. Bold is only ever
                        // applied, never removed, so it relies on these holders not being recycled
                        // to keep a bold row away from other positions.
                        if (data[1].toUpperCase().startsWith("TOTAL")) {
                            holder.summaryName.setTypeface(tfBold, Typeface.BOLD);
                            holder.turnover.setTypeface(tfBold, Typeface.BOLD);
                            holder.contracts.setTypeface(tfBold, Typeface.BOLD);
                            holder.summaryName.setText(context.getResources()
                                    .getString(R.string.titletotal));
                        }
                    } else {
                        // This branch handles records with fewer than three fields. With two
                        // fields the name shows and both values are dashes. A record with no comma
                        // has no data[1], so it throws into the catch and the row stays as
                        // inflated.
                        holder.summaryName.setText(data[1]);
                        holder.turnover.setText("-");
                        holder.contracts.setText("-");
                    }
                } else {
                    // A whitespace-only record hides contracts and turnover. Nothing makes them
                    // visible again, which is why recycling is turned off below.
                    holder.summaryName.setText(context.getResources().getString(
                            R.string.msg_no_data));
                    holder.contracts.setVisibility(View.GONE);
                    holder.turnover.setVisibility(View.GONE);
                }
            }
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CurrencyMarketSummaryAdapter"
                    + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final View mView;
        public final TextView summaryName;
        public final TextView contracts;
        public final TextView turnover;
        public String mBoundString;

        /**
         * All three text views are sized to Sizes.listViewDataSize, and the row is given a click
         * listener.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            summaryName = (TextView) view.findViewById(R.id.cstextView_value);
            contracts = (TextView) mView.findViewById(R.id.cstextView_value1);
            turnover = (TextView) mView.findViewById(R.id.cstextView_value2);
            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
            contracts.setTextSize(Sizes.listViewDataSize);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View vh) {
        }

        @Override
        public String toString() {
            return super.toString() + " '" + summaryName.getText();
        }
    }
}
