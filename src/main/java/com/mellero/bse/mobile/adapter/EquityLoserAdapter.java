/*
 * Feeds a RecyclerView of losing equities from an array of comma-separated strings, one string per
 * row. Binding splits each string into scrip code, last price, change and name, and then works out
 * a percentage change from the price and the change, showing both with their own signs. The
 * ViewHolder sets its text sizes from Sizes when it is created. A tap on its ripple layout opens a
 * fragment for the row's scrip code through the home activity. Binding errors are logged, and a
 * failed percentage calculation is dropped without a log.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class EquityLoserAdapter extends RecyclerView.Adapter<EquityLoserAdapter.ViewHolder>{
    private String[] mValues;
   private  NumberFormat nFormat;

    public EquityLoserAdapter(Context context, String[] items) {
        mValues = items;
        // The formatter always writes exactly two decimals, so a value of -5 becomes -5.00.
        nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_equity_losers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Field 0 of the comma-separated row is the scrip code, 1 the last price, 2 the change
            // and 4 the name.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null && mValues[position].trim() != "") {
                String token[] = mValues[position].split("\\,");
                // The views are filled only when there are at least four fields, and the name
                // needs a fifth; split drops trailing empty fields, so empty trailing columns do
                // not count.
                if (token.length > 3) {
                    holder.scripCode.setText(token[0]);
                    if (token.length > 4) {
                        holder.scripName.setText(token[4]);
                    }
                    holder.ltp.setText(token[1]);
                    // The change is shown exactly as received, with no sign added.
                    holder.change.setText(token[2]);
                }

                // Percentage change is computed for short rows too; missing fields are silently skipped
                float ltp = 0.0f, change = 0.0f, netLtp = 0.0f, pchange = 0.0f;
                try {
                    // Empty, "-" and "null" count as zero; other text that is not a number throws,
                    // and the empty catch below leaves the percentage view unchanged without
                    // logging anything.
                    ltp = (token[1].equals("") || token[1].equals("-") || token[1].equals("null")) ? 0.0f : Float.valueOf(token[1]);
                    change = (token[2].equals("") || token[2].equals("-") || token[2].equals("null")) ? 0.0f : Float.valueOf(token[2]);
                    // netLtp is the earlier price: for ltp 95 and change -5 it is 100, and pchange
                    // is (95 - 100) / 100 * 100 = -5, shown as -5.00%.
                    netLtp = ltp - change;
                    // If change equals ltp, netLtp is zero and float division gives infinity or
                    // NaN rather than an exception, so that value is what gets formatted.
                    pchange = ((ltp - netLtp) / netLtp) * 100.0f;
                    holder.perChange.setText(nFormat.format(pchange) + "%");
                } catch (Exception e) {
                }
            }

            // Keeping the holder out of the recycled pool means views left unset for a short row
            // are never shown with another row's text.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:EquityLoserAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }


    /**
     * Holds the row's views, looked up once at creation, and the raw string last bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        private final TextView scripName;
        private final TextView ltp;
        private final TextView change;
        private final TextView perChange;
        private final TextView scripCode;
        private final RelativeLayout layout;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.ltextView_value);
            ltp = (TextView) mView.findViewById(R.id.ltextView_value1);
            change = (TextView) mView.findViewById(R.id.ltextView_value3);
            perChange = (TextView) mView.findViewById(R.id.ltextView_value2);
            scripCode = (TextView) mView.findViewById(R.id.tlScripCode);

            // Name and price use Sizes.listViewDataSize, while change and percentage are two units
            // smaller; the one-argument setTextSize takes scaled pixels.
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize - 2);
            perChange.setTextSize(Sizes.listViewDataSize - 2);
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // Taps are taken on the ripple layout and not on the row view itself.
            rippleLayout.setOnClickListener(this);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View view) {

            try {
                // The code comes from the view filled during binding, and only a non-empty code
                // leads to addFragment with the code under "scrips" and "EQ" under "type".
                String scrip = ((TextView) mView.findViewById(R.id.tlScripCode)).getText().toString();
                if (!scrip.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scrip);
                    bundle.putString("type", "EQ");
                    App.getHomeActivity().addFragment(202, bundle);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:EquityLoserAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
