/*
 * Shows debt market summary rows from a JSON array, each object giving a segment name, a turnover
 * and a trade count as strings. A row whose segment name is "Total", in any letter case, gets the
 * bold default face on its segment cell only. The constructor loads a typeface from the app
 * assets, but binding uses Typeface.DEFAULT_BOLD instead. Each holder registers itself as the
 * click listener on its item view, but its onClick has no body.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DebtMarketSummaryAdapter extends RecyclerView.Adapter<DebtMarketSummaryAdapter.ViewHolder> {
    private Context context;
    private NumberFormat nFormat;
    private Typeface tfBold;
    private JSONArray mValues;

    public DebtMarketSummaryAdapter(Context context, JSONArray values) {
        this.mValues = values;
        this.context = context;

        // Loaded once per adapter from the asset path held in LanguageManager, so the context
        // passed in must be able to reach the app's assets.
        tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_dept_mkt_sum, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mBoundString = mValues.getJSONObject(position);
            if (holder.mBoundString != null) {
                JSONObject object = holder.mBoundString;
                // equalsIgnoreCase makes TOTAL, total and Total all match. A missing Segment_Name
                // key throws here, before any cell is set, and the row keeps the layout's text.
                if (object.getString("Segment_Name").equalsIgnoreCase("Total")) {
                    // No branch sets the face back to normal; because the holder is made
                    // non-recyclable below, a bold holder is not reused for another segment.
                    holder.txt_segment.setTypeface(Typeface.DEFAULT_BOLD);
                }

                holder.txt_segment.setText(object.getString("Segment_Name"));
                // Turnover and trades are shown exactly as the JSON strings arrive, with no number
                // formatting.
                holder.txt_trnover_rs_lacs.setText(object.getString("Turnover"));
                holder.txt_treads.setText(object.getString("Trades"));


            }
            // Runs only when binding did not throw, keeping this holder's text and typeface from
            // being reused for another row.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:DebtMarketSummaryAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // One row per array entry; an empty array shows no rows.
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView txt_segment;
        public final TextView txt_treads;
        public final TextView txt_trnover_rs_lacs;
        public JSONObject mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_segment = (TextView) view.findViewById(R.id.txt_segment);
            txt_treads = (TextView) mView.findViewById(R.id.txt_treads);
            txt_trnover_rs_lacs = (TextView) mView.findViewById(R.id.txt_trnover_rs_lacs);


            txt_segment.setTextSize(Sizes.listViewDataSize);
            txt_trnover_rs_lacs.setTextSize(Sizes.listViewDataSize);
            txt_treads.setTextSize(Sizes.listViewDataSize);

            itemView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_segment.getText();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
