/*
 * Renders '@'-separated name/value pairs as two-column rows, one item layout per array entry.
 * onBindViewHolder splits the row at each position and fills the name and value views; a blank row
 * shows the no-data message and hides the value view. Holders are marked non-recyclable, so that
 * hidden state stays with its own row. Each item view registers its holder as the click listener.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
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

public class MarketStatisticsAdapter extends
        RecyclerView.Adapter<MarketStatisticsAdapter.ViewHolder>
{

    private String[] mValues;
    private NumberFormat nFormat = null;
    /**
     * Held per instance, so the no-data string is looked up through this adapter's own context.
     */
    private Context context;

    public MarketStatisticsAdapter(Context ctx, String[] values)
    {
        mValues = values;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_market_statics, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {
            // The raw row is kept on the holder before parsing.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null)
            {
                if (!holder.mBoundString.trim().equals(""))
                {
                    // Only the first two fields are used: "Turnover@1,234@x" shows "Turnover" and
                    // "1,234", and a row without any '@' leaves both views as inflated.
                    String[] snipit = holder.mBoundString.split("\\@");
                    if (snipit.length > 1)
                    {
                        holder.name.setText(snipit[0]);
                        holder.value.setText(snipit[1]);
                    }
                }
                else
                {
                    holder.name.setText(context.getResources().getString(R.string.msg_no_data));
                    // Hidden here and never made visible again in this class, which is why the
                    // holder is kept out of recycling below.
                    holder.value.setVisibility(View.GONE);
                }
            }
            // Skipped if an exception is thrown earlier in the try.
            holder.setIsRecyclable(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Binding errors are printed and logged instead of propagating to the RecyclerView.
            Log.e(App.TAG, "onBindViewHolder Error:MarketStatisticsAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount()
    {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final View mView;
        public final TextView name;
        public final TextView value;
        public String mBoundString;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.txtMarket_value);
            value = (TextView) mView.findViewById(R.id.txtMarket_value1);


            // Both columns take the shared list text size from Sizes.
            name.setTextSize(Sizes.listViewDataSize);
            value.setTextSize(Sizes.listViewDataSize);
            itemView.setOnClickListener(this);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + name.getText();
        }

        @Override
        public void onClick(View v)
        {
        }
    }
}
