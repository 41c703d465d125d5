/*
 * Lists SME market statistics from an array of strings, one string per row, each holding a name
 * and a value separated by @. onBindViewHolder splits the string and fills the name and value
 * views, or shows the no-data message for a blank entry.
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
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class SMEMarketStatisticsAdapter extends RecyclerView.Adapter<SMEMarketStatisticsAdapter.ViewHolder> {

    protected Typeface tfBold;
    private Context context;
    private String[] mValues;

    /**
     * The array is kept as given; it must not be null because getItemCount reads its length.
     */
    public SMEMarketStatisticsAdapter(Context context, String[] values) {
        this.mValues = values;
        this.context = context;


        NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(4);
        nFormat.setMinimumFractionDigits(4);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()) .inflate(R.layout.list_sme_marketstats, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{

            holder.mBoundString = mValues[position];
            // A null entry skips all setting and leaves the row as inflated.
            if(holder.mBoundString != null)
            {
                String allData = holder.mBoundString;

                // A blank or whitespace-only string shows the no-data text and hides the value
                // view.
                if(!allData.trim().equals(""))
                {
                    // Each entry is "name@value"
                    String[] mValue = allData.split("\\@");

                    // For example, Turnover@1,234 gives the name Turnover and the value 1,234. A
                    // string with no @ yields one part, so neither view is set; parts after the
                    // second are ignored.
                    if(mValue.length > 1)
                    {
                        holder.name.setText(mValue[0]);
                        holder.value.setText(mValue[1]);
                    }
                }
                else{
                    holder.name.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.value.setVisibility(View.GONE);
                }
            }

            holder.setIsRecyclable(false);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:SMEMarketStatisticsAdapter"+ Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Holds the name and value text views, both at Sizes.listViewDataSize, and registers itself as
     * the click listener for the whole row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public String mBoundString;

        public final TextView name;
        public final TextView value;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            name = (TextView) mView.findViewById(R.id.smetextView_statsname);
            value = (TextView) mView.findViewById(R.id.smetextView_statsvalue);

            name.setTextSize(Sizes.listViewDataSize);
            value.setTextSize(Sizes.listViewDataSize);

            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText();
        }
    }
}
