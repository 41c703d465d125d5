/*
 * Shows market summary rows built from comma-separated strings, each giving a name, a contracts
 * count and a turnover. onBindViewHolder splits each string and fills the three columns, showing
 * "-" for blank fields. It formats the count with thousands separators and highlights rows whose
 * name starts with TOTAL. Blank strings show a no-data message with the value columns hidden.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class IRDMarketSummaryAdapter extends RecyclerView.Adapter<IRDMarketSummaryAdapter.ViewHolder> {
    /**
     * The context is held per instance, so each adapter uses the one it was constructed with.
     */
    private Context context;
    protected Typeface tfBold;
    private String[] mValues;
    private NumberFormat nFormat;

    public IRDMarketSummaryAdapter(Context context, String[] items) {
        mValues = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ird_summary_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // A null entry leaves the row as inflated, with no text set.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                if (!holder.mBoundString.trim().equals("")) {
                    // Field 0 is not shown; fields 1, 2 and 3 are the name, the contracts and the
                    // turnover. For "X,Futures,12345,678.9" the row shows Futures, 12,345 and
                    // 678.9. split drops trailing empty fields, so "X,Futures,5," yields only
                    // three parts, which is why the turnover check also tests the length.
                    String[] sValues = holder.mBoundString.split("\\,");
                    if (sValues.length > 2) {
                        holder.summaryName.setText(sValues[1]);
                        if (sValues[2].trim().equals("")) {
                            holder.contracts.setText("-");
                        } else {
                            Log.d(App.TAG,"sValues[2]"+sValues[2]);
                            // The contracts field must be a plain integer; a value such as "1.5"
                            // or "1,000" throws here, and the row is left with only its name set.
                            int no = Integer.parseInt(sValues[2]+"");
                            // Locale.US with %,d groups digits by thousands with commas whatever
                            // the device locale, so 1234567 shows as 1,234,567.
                            holder.contracts.setText(String.format(Locale.US,"%,d", no));
                        }
                        if (sValues.length < 4 || sValues[3].trim().equals("")) {
                            holder.turnover.setText("-");
                        } else
                            holder.turnover.setText(sValues[3]);

                        // The prefix match ignores case, so "total" or "Total Futures" both get
                        // the title row colour and the label Total.
                        if((sValues[1]).toUpperCase().startsWith("TOTAL")){
                            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.titlerowcolor));
                            holder.summaryName.setText("Total");
                        }

                    } else {
                        holder.summaryName.setText(sValues[1]);
                        holder.turnover.setText("-");
                        holder.contracts.setText("-");
                    }
                } else {
                    // The value columns are hidden rather than cleared, so only the message spans
                    // the row.
                    holder.summaryName.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.contracts.setVisibility(View.GONE);
                    holder.turnover.setVisibility(View.GONE);
                }
            }

            // Marks the holder as not recyclable, but it is skipped if an exception is thrown
            // above.
            holder.setIsRecyclable(false);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG,"onBindViewHolder Error:IRDMarketSummaryAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // The array must not be null, since its length is read directly.
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView summaryName;
        public final TextView contracts;
        public final TextView turnover;
        public String mBoundString;
        private final CardView layout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            summaryName = view.findViewById(R.id.irdstextView_value);
            contracts = mView.findViewById(R.id.irdstextView_value1);
            turnover = mView.findViewById(R.id.irdstextView_value2);

            // Text sizes come from Sizes and are set once, when the holder is created.
            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
            contracts.setTextSize(Sizes.listViewDataSize);

            itemView.setOnClickListener(this);
            // The card is looked up here so that total rows can have their background recoloured
            // during binding.
            layout = itemView.findViewById(R.id.irddisplay_items);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + summaryName.getText();
        }

        @Override
        public void onClick(View v) {

        }
    }
}
