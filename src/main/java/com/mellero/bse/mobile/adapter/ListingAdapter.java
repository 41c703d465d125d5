/*
 * Shows a list of '@'-separated rows, each split into a name, ltp, ipoprice, ipodate and a code,
 * with one inflated item layout per row. onBindViewHolder parses the row at each position and
 * fills the holder's text views; for a blank row it shows a no-data message and hides the other
 * three views. The code is not displayed: it is stored as the tag of the scripCode view, and a tap
 * on the ripple layout reads that tag back and asks the home activity to open a fragment with it.
 * Holders are marked non-recyclable, so each one stays with the row it was bound to.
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

public class ListingAdapter extends
        RecyclerView.Adapter<ListingAdapter.ViewHolder>
{

    /**
     * One row string per item; getItemCount returns this array's length.
     */
    public String[] mValues;
    /**
     * Held per instance, so each adapter uses the context it was constructed with for its string
     * lookups.
     */
    private Context context;

    public ListingAdapter(Context ctx, String[] values)
    {
        mValues = values;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_listing, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {

            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null)
            {
                if (!holder.mBoundString.trim().equals(""))
                {
                    final String[] snipit = holder.mBoundString.split("\\@");
                    if (snipit.length > 3)
                    {
                        holder.scripName.setText(snipit[0]);

                        holder.ltp.setText(snipit[1]);
                        holder.ipoprice.setText(snipit[2]);
                        holder.ipodate.setText(snipit[3]);
                        holder.scripCode.setTag(snipit[4]);
                    }
                    else
                    {
                        holder.scripName.setText(snipit[0]);
                    }
                }
                else
                {
                    // scripCode gets no tag on this branch, so tapping a no-data row ends in the
                    // catch of onClick.
                    holder.scripName.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.ltp.setVisibility(View.GONE);
                    holder.ipoprice.setVisibility(View.GONE);
                    holder.ipodate.setVisibility(View.GONE);
                }
            }
            // The views hidden with GONE above are never made visible again, so a reused holder
            // would carry hidden views into a data row; keeping holders out of the recycle pool
            // avoids that. The call is skipped when an exception is thrown earlier in the try.
            holder.setIsRecyclable(false);
        }
        catch (Exception e)
        {
            // A failure while binding is printed and logged, and the row stays partly filled
            // instead of crashing the list.
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:ListingAdapter" + Utilities.printErrorStack(e));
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
        public final TextView scripName;
        public final TextView scripCode;
        public final TextView ltp;
        public final TextView ipoprice;
        public final TextView ipodate;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;



        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.listscripname);
            ltp = (TextView) mView.findViewById(R.id.listscripltp);
            scripCode = (TextView) mView.findViewById(R.id.listScripCode);
            ipoprice = (TextView) mView.findViewById(R.id.listscripipoprice);
            ipodate = (TextView) mView.findViewById(R.id.listscripdate);

            // The four displayed views share one text size from Sizes; scripCode, which only
            // carries a tag, keeps its layout size.
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            ipoprice.setTextSize(Sizes.listViewDataSize);
            ipodate.setTextSize(Sizes.listViewDataSize);

             rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple);
             // Taps are taken on the ripple layout, not on itemView, and routed to onClick below.
             rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString()
        {
            // Uses the scripCode view's text, not the tag that onClick reads.
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                Log.d(App.TAG, "onClick Listener");
                TextView txtNumber = (TextView) mView.findViewById(R.id.listScripCode);
                // The code comes from the tag set in onBindViewHolder. When a row was bound
                // without that tag, getTag() returns null, the call throws, and the catch turns
                // the tap into a log line only.
                String strNumber = txtNumber.getTag().toString();


                if (!strNumber.equals(""))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", strNumber);
                    bundle.putString("type","EQ");
                    // The code goes under "scrips" with type "EQ", and the bundle is passed with
                    // 202 to addFragment on the home activity held by App.
                    App.getHomeActivity().addFragment(202, bundle);
                }
            }
            catch (Exception e)
            {
                Log.d(App.TAG, "onClick Listener" + Utilities.printErrorStack(e));
            }
        }

    }
}
