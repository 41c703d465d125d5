/*
 * Feeds a RecyclerView of equities ranked by turnover from an array of comma-separated strings.
 * Binding needs at least seven fields: it shows the scrip code, name, last price and turnover, and
 * colours the price green or red by the sign of the change field. Shorter rows show a no-data
 * message instead. The Context passed to the constructor supplies the colours and that message
 * during binding. A tap on a row's ripple layout opens a fragment for its scrip code through the
 * home activity, and binding or click errors are logged and swallowed.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import java.text.NumberFormat;
import java.util.Locale;

public class EquityTopTurnoverAdapter extends RecyclerView.Adapter<EquityTopTurnoverAdapter.ViewHolder> {

    /**
     * Used during binding to resolve the price colours and the no-data string.
     */
    private  Context context;
    private  String[] mValues;

    /**
     * The context is held per instance, so each adapter uses the context it was created with.
     */
    public EquityTopTurnoverAdapter(Context context, String[] items) {
        mValues = items;
        this.context=context;
        NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_equity_topturnover, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Field 0 of the row is the scrip code, 1 the last price, 2 the change, 5 the turnover
            // and 6 the name, and fields 3 and 4 are not read.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null && holder.mBoundString.trim() != "") {
                String token[] = holder.mBoundString.split("\\,");
                // Seven fields are required, and split drops trailing empty fields, so a row such
                // as A,1,2,3,4,5, with an empty name has six tokens and falls into the no-data
                // branch.
                if (token.length > 6) {

                    holder.scripCode.setText(token[0]);
                    // The name and the price are trimmed, while the turnover is shown as received.
                    holder.scripName.setText(token[6].trim());
                    holder.ltp.setText(token[1].trim());
                    holder.txt_turnover.setText(token[5]);

                    try {
                        float change = 0.0f;
                        // Empty, "-" or "null" counts as zero and so colours the price green;
                        // other text that is not a number throws, and the empty catch leaves the
                        // colour as it was.
                        change = (token[2].equals("") || token[2].equals("-") || token[2].equals("null")) ? 0.0f : Float
                                .valueOf(token[2]);
                        // Zero counts as a rise: a change of 0.0 gives green, and -0.5 gives red.
                        if (change >= 0) {
                            holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.green_2_0));
                        } else {
                            holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                        }
                    } catch (Exception e) {
                    }

                } else {
                    // A row with six fields or fewer shows the no-data message in the name slot
                    // and hides the price and turnover.
                    holder.scripName.setText(context.getResources().getString(R.string.msg_no_data));
                    // GONE takes the views out of the layout so they use no space, and this method
                    // never makes them visible again.
                    holder.ltp.setVisibility(View.GONE);
                    holder.txt_turnover.setVisibility(View.GONE);
                }

            }
            // Because a holder whose price was hidden is kept out of the recycled pool, the hidden
            // views never carry over to a full row.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:EquityTopTurnoverAdapter" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }


    /**
     * Holds the row's views, found once at creation with all three text views set to
     * Sizes.listViewDataSize, and the raw string last bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView ltp;
        public final TextView txt_turnover;
        public final TextView scripCode;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.turnoverscripname);
            ltp = (TextView) mView.findViewById(R.id.turnoverltp);
            txt_turnover = (TextView) mView.findViewById(R.id.turnover);
            scripCode = (TextView) mView.findViewById(R.id.turnoverScripCode);

            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            txt_turnover.setTextSize(Sizes.listViewDataSize);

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
                // The code is read from the view set during binding, so a no-data row keeps the
                // layout's text there, and only a non-empty code reaches addFragment with the code
                // under "scrips" and "EQ" under "type".
                String scrip = ((TextView) mView.findViewById(R.id.turnoverScripCode)).getText().toString();
                if (!scrip.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scrip);
                    bundle.putString("type", "EQ");
                    App.getHomeActivity().addFragment(202, bundle);

                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:EquityTopTurnoverAdapter" + Utilities.printErrorStack(e));
            }
        }
    }

}
