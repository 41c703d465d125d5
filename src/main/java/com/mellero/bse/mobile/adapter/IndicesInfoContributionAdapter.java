/*
 * Fills a RecyclerView from an array of '@'-delimited strings, one per row, showing a scrip's
 * name, code, last price, change and contribution. onBindViewHolder splits the string, writes the
 * fields into the holder's text views, and picks green for a positive change and red otherwise.
 * Tapping a row reads the scrip code back out of its code view and asks the home activity to open
 * a fragment for it, so the click depends on binding having filled that view.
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

import java.util.Formatter;
import java.util.Locale;

public class IndicesInfoContributionAdapter extends RecyclerView.Adapter<IndicesInfoContributionAdapter.ViewHolder> {

    private Context context;
    private StringBuilder sb = new StringBuilder();
    Formatter formatter = new Formatter(sb, Locale.US);
    /**
     * One record per row; getItemCount returns the array length.
     */
    private String[] mValues;

    public IndicesInfoContributionAdapter(Context context, String[] mValues) {
        this.mValues = mValues;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_indices_info_contribution, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The raw record is kept on the holder, and a null element leaves the row blank.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                if (mValues[position].trim() != "") {
                    // '@'-separated record: name, ?, scrip code, ltp, change, change %, contribution
                    String arr[] = mValues[position].split("\\@");
                    if (arr.length > 3) {
                        String ltpChang = arr[4] + " " + arr[5];
                        holder.scripCode.setText(arr[2]);
                        holder.scripName.setText(arr[0].trim());
                        holder.ltp.setText(arr[3].trim());
                        holder.change.setText(ltpChang);
                        float changePercentage = 0;
                        // An empty, "-" or "null" change counts as zero. Other non-numeric text
                        // makes Float.valueOf throw, and the outer catch logs it.
                        if (!arr[4].equals("") && !arr[4].equals("-") && !arr[4].equals("null")) {
                            changePercentage = Float.valueOf(arr[4]);
                        } else {
                            changePercentage = 0;
                        }
                        // Only a strictly positive change is green; zero goes to the red branch.
                        // With change "0.3", percent "2.4" and contribution "1.1" the row shows
                        // "+0.3  +2.4%" and "+1.1". With "-0.3", "-2.4" and "-1.1" it shows "-0.3
                        // -2.4%" and "-1.1", the minus signs coming from the record itself.
                        if (changePercentage > 0) {
                            holder.change.setText("+" + arr[4] + "  +" + arr[5] + "%");
                            holder.scripName.setTextColor(context.getResources().getColor(R.color.green_2_0));
                            holder.ltp.setTextColor(context.getResources().getColor(R.color.green_2_0));
                            holder.contribution.setTextColor(context.getResources().getColor(R.color.green_2_0));
                            holder.contribution.setText("+" + arr[6]);
                        } else {
                            holder.ltp.setTextColor(context.getResources().getColor(R.color.Red));
                            holder.change.setText(arr[4] + "  " + arr[5] + "%");
                            holder.scripName.setTextColor(context.getResources().getColor(R.color.Red));
                            holder.ltp.setTextColor(context.getResources().getColor(R.color.Red));
                            holder.contribution.setTextColor(context.getResources().getColor(R.color.Red));

                            // No sign is added here, so a negative contribution shows its own
                            // minus as received.
                            holder.contribution.setText("" + arr[6]);

                        }
                    }
                }
            }
            // Runs only when nothing above threw; an exception skips straight to the log.
            holder.setIsRecyclable(false);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:IndicesInfoContributionAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Holds the row's five text views and the raw record; clicks are taken by the ripple layout
     * rather than by the root view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        public final TextView scripName;
        public final TextView scripCode;
        public final TextView ltp;
        public final TextView change;
        public final TextView contribution;
        public MaterialRippleLayout rippleLayout;
        public String mBoundString;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) mView.findViewById(R.id.dwtextView_value);
            ltp = (TextView) mView.findViewById(R.id.dwtextView_ltp);
            change = (TextView) mView.findViewById(R.id.dwtextView_change);
            scripCode = (TextView) mView.findViewById(R.id.dwScripCode);
            contribution = (TextView) mView.findViewById(R.id.dwtextView_value1);
            // All four visible fields use the same base list size.
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize);
            contribution.setTextSize(Sizes.listViewDataSize);
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                // The code is read from the view text set during binding; a row whose code view is
                // empty ignores the tap.
                String scrip = ((TextView) mView.findViewById(R.id.dwScripCode)).getText().toString();
                if (!scrip.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scrip);
                    bundle.putString("type", "EQ");
                    // The bundle passes the code under "scrips" with type "EQ" to the home
                    // activity's addFragment, with 202 as its first argument.
                    App.getHomeActivity().addFragment(202, bundle);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:IndicesInfoContributionAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            // Appends the code text for logging.
            return super.toString() + " '" + scripCode.getText();
        }


    }
}
