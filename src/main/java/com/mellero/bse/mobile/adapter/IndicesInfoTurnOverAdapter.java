/*
 * Shows turnover rows in a RecyclerView from an array of '@'-separated strings, one per position.
 * Each string is split into code, name, traded quantity, turnover text and a change value. The
 * change only decides whether the name is green or red, and a row named Total is set in the
 * typeface loaded once in the constructor, drawn bold. Tapping a row whose code text is not empty
 * opens screen 202 through the home activity with that code and type EQ.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class IndicesInfoTurnOverAdapter extends RecyclerView.Adapter<IndicesInfoTurnOverAdapter.ViewHolder> {
    /**
     * Held per instance, so each adapter uses the context it was constructed with for its color
     * lookups.
     */
    private Context context;
    private final Typeface tfBold;
    private String[] mValues;

    public IndicesInfoTurnOverAdapter(Context mContext, String[] mVals) {
        mValues = mVals;
        context = mContext;
        // The regular Montserrat asset is loaded once per adapter and later drawn with the
        // Typeface.BOLD style for the Total row.
        tfBold = Typeface.createFromAsset(mContext.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_indices_info_turnover, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mBoundString = mValues[position];

            if (holder.mBoundString != null && mValues[position].trim() != "") {
                String[] values = mValues[position].split("\\@", -1);
                if (values.length > 3) {
                    holder.scripCode.setText(values[0]);
                    holder.tradqty.setText(values[2].trim());
                    holder.turOverLabel.setText(values[3]);
                    holder.scripName.setText(values[1].trim());
                    float chn = 0;
                    // An empty, "-" or "null" change leaves chn at 0, which is treated as rising.
                    // A non-numeric value throws, and the outer catch logs it after the texts
                    // above were already set.
                    if (!(values[4].equals("") || values[4].equals("-") || values[4].equals("null")))
                        chn = Float.valueOf(values[4]);
                    if (chn >= 0)
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.green_2_0));
                    else
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.red_2_0));

                    // The name is trimmed and compared case-insensitively, so " total " is also
                    // set bold. Bold is never undone, and the holder is kept out of recycling
                    // below so the bold cannot spread to other rows.
                    if (values[1].trim().equalsIgnoreCase("Total")) {
                        holder.scripName.setTypeface(tfBold, Typeface.BOLD);
                        holder.tradqty.setTypeface(tfBold, Typeface.BOLD);
                        holder.turOverLabel.setTypeface(tfBold, Typeface.BOLD);
                    }
                }
            }
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:IndicesInfoTurnOverAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // Null entries still count and bind as rows with no text set.
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView tradqty;
        public final TextView scripCode;
        public final TextView turOverLabel;
        public String mBoundString;

        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.scripname);
            tradqty = (TextView) view.findViewById(R.id.tradqty);
            scripCode = (TextView) view.findViewById(R.id.ScripCode);
            turOverLabel = (TextView) view.findViewById(R.id.turnover);

            scripName.setTextSize(Sizes.listViewDataSize);
            tradqty.setTextSize(Sizes.listViewDataSize);
            turOverLabel.setTextSize(Sizes.listViewDataSize);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View v) {
            try {
                // The code is read from the bound TextView of this holder's own view, and taps on
                // rows whose code text is empty open nothing.
                String scripCodeStr = ((TextView) mView.findViewById(R.id.ScripCode)).getText().toString();
                if (!scripCodeStr.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scripCodeStr);
                    bundle.putString("type", "EQ");
                    App.getHomeActivity().addFragment(202, bundle);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:IndicesInfoTurnOverAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
