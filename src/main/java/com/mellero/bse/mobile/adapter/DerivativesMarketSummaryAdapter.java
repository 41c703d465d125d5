/*
 * Shows derivatives market summary rows. Each entry is a string of fields joined by @: a name
 * first, turnover at index 1, contracts at index 2, and a field at index 3 that decides whether
 * turnover is shown. A blank entry shows the localized no-data message with both number cells
 * hidden, and an entry with one or two parts shows the name with dashes. A row whose name begins
 * with TOTAL, in any case, is relabelled Total and drawn in the asset typeface with bold style.
 * After a bind that reaches its last step, the row is made non-recyclable, so its typeface and
 * hidden cells are not carried into other rows.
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

public class DerivativesMarketSummaryAdapter extends RecyclerView.Adapter<DerivativesMarketSummaryAdapter.ViewHolder> {
    private Context context;
    private NumberFormat nFormat;
    private Typeface tfBold;
    private String[] mValues;

    public DerivativesMarketSummaryAdapter(Context context, String[] values) {
        this.mValues = values;
        this.context = context;

        // Used only for Total rows, where it is combined with Typeface.BOLD.
        tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_deri_summary, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                // An entry of only whitespace counts as empty and takes the no-data branch.
                if (!holder.mBoundString.trim().equals("")) {

                    // split drops trailing empty strings, so "Futures@@" yields one part and falls
                    // to the else branch with dashes.
                    final String[] tempPrice = holder.mBoundString.split("\\@");
                    if (tempPrice.length > 2) {
                        holder.summaryName.setText(tempPrice[0]);

                        // A blank contracts field shows a dash: "Options@500@ @" splits into three
                        // parts, so contracts shows "-", and turnover also shows "-" because there
                        // is no index 3.
                        if (tempPrice[2].trim().equals("")) {
                            holder.contracts.setText("-");
                        } else {
                            holder.contracts.setText(tempPrice[2]);
                        }
                        // The length check comes first, so a three-part entry never reads index 3.
                        // "Futures@1200@35@x" shows a turnover of 1200, while "Futures@1200@35"
                        // shows a dash.
                        if (tempPrice.length < 4 || tempPrice[3].trim().equals("")) {
                            holder.turnover.setText("-");
                        } else {
                            holder.turnover.setText(tempPrice[1]);
                        }
                        // toUpperCase makes Total, total and TOTAL all match, and the shown name
                        // is replaced by the fixed word Total, so "Total Turnover@..." displays as
                        // Total.
                        if (tempPrice[0].toUpperCase().startsWith("TOTAL")) {
                            holder.summaryName.setTypeface(tfBold,Typeface.BOLD);
                            holder.turnover.setTypeface(tfBold,Typeface.BOLD);
                            holder.contracts.setTypeface(tfBold,Typeface.BOLD);
                            holder.summaryName.setText("Total");
                        }
                    } else {
                        holder.summaryName.setText(tempPrice[0]);
                        holder.turnover.setText("-");
                        holder.contracts.setText("-");
                    }

                }
                else{
                    // Hiding both value cells leaves the message alone on the row, and because the
                    // holder is not recycled, the hidden cells never appear on a data row.
                    holder.summaryName.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.contracts.setVisibility(View.GONE);
                    holder.turnover.setVisibility(View.GONE);
                }
            }

            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a null array or a missing resource, is logged, and the row
            // keeps whatever was set before the failure.
            Log.e(App.TAG, "onBindViewHolder Error:DerivativesMarketSummaryAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView summaryName;
        public final TextView turnover;
        public final TextView contracts;
        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            summaryName = (TextView) view.findViewById(R.id.dstextView_value);
            contracts = (TextView) mView.findViewById(R.id.dstextView_value1);
            // contracts is read from dstextView_value1 and turnover from dstextView_value2, so the
            // layout's second column shows contracts.
            turnover = (TextView) mView.findViewById(R.id.dstextView_value2);

            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
            contracts.setTextSize(Sizes.listViewDataSize);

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
