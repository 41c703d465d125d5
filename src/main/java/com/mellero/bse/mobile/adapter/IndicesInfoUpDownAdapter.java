/*
 * Shows summary rows in a RecyclerView from an array of '@'-separated strings, one per position. A
 * row needs at least three parts, shown in the advName, scrip and tocr views, and a first part
 * starting with Total is set bold. The whole row is wired for clicks, but the handler does
 * nothing.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class IndicesInfoUpDownAdapter extends RecyclerView.Adapter<IndicesInfoUpDownAdapter.ViewHolder> {
    private final Typeface tfBold;
    private String[] mValues;

    public IndicesInfoUpDownAdapter(Context mContext, String[] mVals) {
        mValues = mVals;
        // The font comes from App.homeActivity's assets rather than the context passed in, so the
        // home activity must already be set when this adapter is built.
        tfBold = Typeface.createFromAsset(App.homeActivity.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_indices_info_updown, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mBoundString = mValues[position];

            if (holder.mBoundString != null && mValues[position].trim() != "") {
                // Without a limit, split drops trailing empty parts, so "Total@12@" gives only two
                // parts and the row is left blank, while "Total@12@ 3" gives three.
                String[] values = mValues[position].split("\\@");
                if (values.length > 2) {
                    holder.advName.setText(values[0]);
                    holder.scrip.setText(values[1].trim());
                    holder.tocr.setText(values[2].trim());

                    // Checked on the untrimmed first part, so a leading space prevents the bold.
                    // The bold is never reset, and the holder is kept out of recycling below so it
                    // cannot reach another row.
                    if (values[0].startsWith("Total")) {
                        holder.advName.setTypeface(tfBold, Typeface.BOLD);
                        holder.scrip.setTypeface(tfBold, Typeface.BOLD);
                        holder.tocr.setTypeface(tfBold, Typeface.BOLD);
                    }
                }
            }
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:IndicesInfoUpDownAdapter" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount() {
        // Null entries still count and bind as rows with no text set.
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;

        public final TextView advName;
        public final TextView scrip;
        public final TextView tocr;
        public String mBoundString;

        private final LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            advName = (TextView) view.findViewById(R.id.advancename);
            scrip = (TextView) view.findViewById(R.id.scrip);
            tocr = (TextView) view.findViewById(R.id.to);

            advName.setTextSize(Sizes.listViewDataSize - 1);
            scrip.setTextSize(Sizes.listViewDataSize - 1);
            tocr.setTextSize(Sizes.listViewDataSize - 1);

            // Taps reach onClick, which ignores them.
            itemView.setOnClickListener(this);

            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scrip.getText();
        }

        @Override
        public void onClick(View v) {
            //do nothing
        }
    }
}
