/*
 * Feeds a RecyclerView of gaining equities from an array of comma-separated strings, one string
 * per row. onCreateViewHolder inflates the row layout, and onBindViewHolder splits the row's
 * string into scrip code, last price, change and name, then works out a percentage change from the
 * price and the change. Each ViewHolder listens for taps on its ripple layout and, when the row
 * carries a scrip code, asks the home activity to open a fragment for that code. Errors while
 * binding or clicking are logged and swallowed, so a bad row leaves its views partly filled and
 * the list keeps going.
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
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class EquityGainerAdapter extends RecyclerView.Adapter<EquityGainerAdapter.ViewHolder> {

    private String[] mValues;
    private NumberFormat nFormat;

    public EquityGainerAdapter(Context context, String[] items) {
        mValues = items;
        // The formatter always writes exactly two decimals, so a percentage of 5 is shown as 5.00.
        nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_equity_gainers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Rows are comma-separated: field 0 is the scrip code, 1 the last price, 2 the change
            // and 4 the name, and field 3 is not read.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null && holder.mBoundString.trim() != "") {
                String token[] = holder.mBoundString.split("\\,");
                // Nothing is shown unless there are at least four fields, and the name needs a
                // fifth; String.split drops trailing empty fields, so a row such as A,1,2,, yields
                // only three tokens and stays blank.
                if (token.length > 3) {
                    holder.scripCode.setText(token[0]);
                    if (token.length > 4) {
                        holder.scripName.setText(token[4]);
                    }
                    holder.ltp.setText(token[1]);
                    // A plus sign is put in front of the change text as received, without checking
                    // its sign.
                    holder.change.setText("+" + token[2]);


                    float ltp = 0.0f, change = 0.0f, netLtp = 0.0f, pchange = 0.0f;
                    try {
                        // Empty, "-" and "null" count as zero, while any other text that is not a
                        // number throws NumberFormatException, which the inner catch logs, leaving
                        // the percentage view as it was.
                        ltp = (token[1].equals("") || token[1].equals("-") || token[1].equals("null")) ? 0.0f : Float.valueOf(token[1]);
                        change = (token[2].equals("") || token[2].equals("-") || token[2].equals("null")) ? 0.0f : Float.valueOf(token[2]);
                        // netLtp is the earlier price, ltp minus change: for ltp 105 and change 5
                        // it is 100, and pchange is (105 - 100) / 100 * 100 = 5, shown as +5.00%.
                        netLtp = ltp - change;
                        // When change equals ltp, netLtp is zero, and float division then gives
                        // infinity or NaN instead of throwing, so that value is formatted and
                        // shown.
                        pchange = ((ltp - netLtp) / netLtp) * 100.0f;
                        holder.perChange.setText("+" + nFormat.format(pchange) + "%");
                    } catch (Exception e) {
                        Log.e(App.TAG, "onBindViewHolder Error:EquityGainerAdapter" + Utilities.printErrorStack(e));
                    }
                }
            }

            // A holder marked not recyclable is not put back in the RecyclerView pool, so it is
            // never handed to a different row that might leave some of these views unset.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:EquityGainerAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }


    /**
     * Holds the row's views, looked up once when the holder is created, and the raw string last
     * bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView ltp;
        public final TextView change;
        public final TextView perChange;
        public final TextView scripCode;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.textView_value);
            ltp = (TextView) mView.findViewById(R.id.textView_value1);
            change = (TextView) mView.findViewById(R.id.textView_value3);
            perChange = (TextView) mView.findViewById(R.id.textView_value2);
            scripCode = (TextView) mView.findViewById(R.id.tgScripCode);
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View view) {

            try {
                // The code is read back from the view filled during binding, and only a non-empty
                // code reaches addFragment, which gets the code under "scrips" and "EQ" under
                // "type".
                String scrip = ((TextView) mView.findViewById(R.id.tgScripCode)).getText().toString();
                if (!scrip.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scrip);
                    bundle.putString("type", "EQ");
                    App.getHomeActivity().addFragment(202, bundle);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:EquityGainerAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
