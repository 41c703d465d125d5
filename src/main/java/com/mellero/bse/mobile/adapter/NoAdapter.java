/*
 * Placeholder adapter that always shows exactly one row, inflated from the no-data layout. The
 * type chosen at construction only affects styling: type 1 applies the chart label text size and
 * black text. Any other value, including the 0 left by the no-argument constructor, keeps the
 * layout's own styling.
 */
package com.mellero.bse.mobile.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;

import org.json.JSONObject;

public class NoAdapter extends RecyclerView.Adapter<NoAdapter.ViewHolder>
{

    private int type=0;

    public NoAdapter(int type)
    {
        // Read on every bind; it is only ever compared with 1.
        this.type=type;
    }

    public NoAdapter(){}


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewHolder holder=null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_no_data, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {
            if(type==1){
                holder.txt_prod_details.setTextSize(Sizes.chartLabelSize);
                holder.txt_prod_details.setTextColor(Color.BLACK);
            }

        }
        catch (Exception e)
        {
            // Only the exception's toString is logged, not the stack.
            Log.e(App.TAG, "Error(onBindViewHolder):" + e.toString());
        }
    }

    @Override
    public int getItemCount()
    {
        // Always one item, whatever the type, so the list shows the message row instead of staying
        // empty.
        return 1;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView txt_prod_details;
        public JSONObject mBoundString;


        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            txt_prod_details = (TextView) view.findViewById(R.id.txt_no_data);
        }

        @Override
        public String toString()
        {
            // Includes the message text currently shown, for logging.
            return super.toString() + " '" + txt_prod_details.getText();
        }
    }
}
