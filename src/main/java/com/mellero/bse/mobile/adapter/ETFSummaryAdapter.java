/*
 * Fills a summary table of ETF rows from a fixed JSON array, one object per row, with a label and
 * two figure columns. Rows are filled only when the array has more than one entry. A row whose
 * "types" label begins with "TOTAL", in any case, is drawn in the bold typeface loaded once in the
 * constructor and relabelled "Total".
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

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETFSummaryAdapter extends RecyclerView.Adapter<ETFSummaryAdapter.ViewHolder>{

    private JSONArray mValues;

    /**
     * Loaded from assets once per adapter and shared by every total row.
     */
    private final Typeface tfBold ;

    public ETFSummaryAdapter(Context context, JSONArray Values) {
        mValues = Values;
        tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_etf_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            holder.mBoundString = mValues.getJSONObject(position);
            if(mValues.length()!= 0 && holder.mBoundString!=null) {
                JSONObject summaryObj = mValues.getJSONObject(position);
                String type = summaryObj.getString("types");
                String contrac = summaryObj.getString("totvol");
                String turnover =  summaryObj.getString("to");
                // With one or zero entries nothing is written, so a single-entry array shows only
                // the layout's own texts.
                if (mValues.length() > 1 ) {
                    holder.summaryName.setText(type);
                    // The "to" value goes to the contracts view and "totvol" to the turnover view;
                    // a blank value shows "-".
                    if (turnover.trim().equals("")) {
                        holder.contracts.setText("-");
                    } else {
                        holder.contracts.setText(turnover);
                    }
                    if (contrac.trim().equals("")) {
                        holder.turnover.setText("-");
                    } else {
                        // The values "-" and "null" become 0, and any other value must be a whole
                        // number. For example, "1234567" shows "1,234,567" with US grouping.
                        // "12.5" throws NumberFormatException, which the outer catch logs before
                        // the total styling and setIsRecyclable are reached.
                        int turnoverL = (!contrac.equals("") && !contrac.equals("-") && !contrac.equals("null")) ? Integer.parseInt(contrac) : 0;

                        holder.turnover.setText(String.format(Locale.US,"%,d",turnoverL));
                    }

                    // toUpperCase makes the match case-insensitive: "Total ETF" becomes "TOTAL
                    // ETF", so the row is bolded and relabelled "Total".
                    if(type.toUpperCase().startsWith("TOTAL")){
                      holder.summaryName.setTypeface(tfBold,Typeface.BOLD);
                      holder.turnover.setTypeface(tfBold,Typeface.BOLD);
                      holder.contracts.setTypeface(tfBold,Typeface.BOLD);
                      holder.summaryName.setText("Total");
                    }
                }
            }
            // Reached only when binding did not throw; the holder is then kept out of recycling.
            holder.setIsRecyclable(false);
        }catch(Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:ETFSummaryAdapter" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final View mView;
        private final TextView summaryName;
        private final TextView contracts;
        private final TextView turnover;
        public JSONObject mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            summaryName       = (TextView) view.findViewById(R.id.dstextView_value);
            contracts          = (TextView) mView.findViewById(R.id.dstextView_value1);
            turnover         = (TextView) mView.findViewById(R.id.dstextView_value2);
            // All three columns use the shared list size unchanged.
            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
            contracts.setTextSize(Sizes.listViewDataSize);
            // Clicks anywhere on the item view go to onClick.
            itemView.setOnClickListener(this);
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
