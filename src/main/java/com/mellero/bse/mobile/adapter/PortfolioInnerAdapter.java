/*
 * Lists portfolio holdings, one '@'-separated record per row. Binding reads fixed field positions
 * for name, current value, quantity, overall change, day change and last-price change. It colors
 * the name and both changes by the sign of field 9. The scrip code from field 0 and a date tag are
 * placed in an invisible TextView. A click reads that view back and opens one of three detail
 * screens, chosen by the code's numeric range.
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

public class PortfolioInnerAdapter extends RecyclerView.Adapter<PortfolioInnerAdapter.ViewHolder> {

    public String mBoundString;
    /**
     * Raw holding records, one per position. Each must have at least 12 fields, because index 11
     * is read first.
     */
    private String[] mValues;
    /**
     * A US format with exactly two decimals turns 12.5 into "12.50" and 1234.567 into "1,234.57".
     * The same object also parses field 9.
     */
    private NumberFormat nF = NumberFormat.getInstance(Locale.US);
    private Context context;

    public PortfolioInnerAdapter(Context context, String[] items) {
        mValues = items;
        this.context = context;
        nF.setMinimumFractionDigits(2);
        nF.setMaximumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_portfolio_inner, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mBoundString = mValues[position];

            if (holder.mBoundString != null) {
                if (holder.mBoundString.trim() != "") {
                    String[] vSplit = holder.mBoundString.split("\\@");
                    // This guard only ensures that a separator exists. A record with fewer than 12
                    // fields throws on the first read below, is caught, and keeps the inflated
                    // layout.
                    if (vSplit.length > 1) {

                        holder.txt_Name.setText(vSplit[11]);
                        holder.txt_currValue.setText(vSplit[3]);
                        holder.txt_invQty.setText(vSplit[4]);
                        holder.txt_overChng.setText(vSplit[6]);
                        // The scrip code is stored in the hidden view because onClick reads it
                        // back from there and parses it as an int.
                        holder.txt_invisible.setText(vSplit[0]);
                        // The tag is read back in onClick and passed as "Date" when the 205 screen
                        // opens.
                        holder.txt_invisible.setTag(Utilities.getDate("4/28/2015 12:00:00 AM"));


                        // Double.parseDouble does not accept grouping, so "1,234.5" throws here.
                        // Example: field 2 "12.5" with field 9 "1.20" shows "12.50(1.20)".
                        double dLtpChng = Double.parseDouble(vSplit[2]);
                        String sLtpChg = nF.format(dLtpChng);
                        holder.txt_ltpChng.setText(sLtpChg + "(" + vSplit[9] + ")");

                        holder.txt_daysChng.setText(vSplit[5]);
                        float c;
                        // The placeholders "", "null" and "-" count as zero, so such rows are
                        // shown in green.
                        if (vSplit[9].equalsIgnoreCase("") || vSplit[9].equalsIgnoreCase("null") || vSplit[9].equalsIgnoreCase("-")) {
                            c = 0f;
                        } else {
                            // nF.parse reads "-1.25" as -1.25, which turns the three views red.
                            // Text that is not numeric throws ParseException, which is caught, and
                            // the colors are left as they were.
                            c = nF.parse(vSplit[9]).floatValue();
                        }

                        if (c >= 0) {
                            holder.txt_Name.setTextColor(context.getResources().getColor(R.color.green_2_0));
                            holder.txt_ltpChng.setTextColor(context.getResources().getColor(R.color.green_2_0));
                            holder.txt_daysChng.setTextColor(context.getResources().getColor(R.color.green_2_0));
                        } else {
                            holder.txt_Name.setTextColor(context.getResources().getColor(R.color.red_2_0));
                            holder.txt_ltpChng.setTextColor(context.getResources().getColor(R.color.red_2_0));
                            holder.txt_daysChng.setTextColor(context.getResources().getColor(R.color.red_2_0));
                        }

                    }
                }
            }
            // Keeps the bound row from being recycled for another position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:PortfolioInnerAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView txt_Name, txt_currValue, txt_invQty, txt_daysChng, txt_overChng, txt_ltpChng, txt_invisible;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_Name = (TextView) view.findViewById(R.id.txt_port_scriptName);
            txt_currValue = (TextView) mView.findViewById(R.id.txt_port_currValue);
            txt_daysChng = (TextView) mView.findViewById(R.id.txt_port_daysChng);
            txt_overChng = (TextView) mView.findViewById(R.id.txt_port_overChng);
            txt_ltpChng = (TextView) mView.findViewById(R.id.txt_port_ltp);
            txt_invQty = (TextView) mView.findViewById(R.id.txt_port_invQty);
            txt_invisible = (TextView) mView.findViewById(R.id.txt_port_invisible_port);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                // The hidden view is looked up again from the row rather than through
                // txt_invisible. A missing view simply returns without navigating.
                TextView txt_grp = (TextView) mView.findViewById(R.id.txt_port_invisible_port);

                if (txt_grp == null)
                    return;

                String grp_scrip = txt_grp.getText().toString();
                // The tag is set only by a successful bind. On an unbound row it is null, and the
                // NullPointerException is caught and logged.
                String date = txt_grp.getTag().toString();

                // Hidden text that is empty or not numeric throws NumberFormatException, so the
                // tap does nothing beyond a log entry.
                int scripCode = Integer.parseInt(grp_scrip);

                // the scrip code range selects the detail screen to open
                Bundle bundle = new Bundle();
                // The bounds are strict. 1100000 goes to 205 with scrips and Date, while 1000000
                // and 850000 go to 203. 800000 and 500325 go to 202 with type "EQ".
                if (scripCode > 1000000) {
                    Log.d(App.TAG, "205");
                    bundle.putString("scrips", grp_scrip);
                    bundle.putString("Date", date);
                    App.getHomeActivity().addFragment(205, bundle);
                } else if (scripCode > 800000) {
                    Log.d(App.TAG, "203");
                    bundle.putString("scrips", grp_scrip);
                    App.getHomeActivity().addFragment(203, bundle);
                } else {
                    Log.d(App.TAG, "202");
                    bundle.putString("scrips", grp_scrip);
                    bundle.putString("type", "EQ");

                    App.getHomeActivity().addFragment(202, bundle);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error :PortfolioInnerAdapter " + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_Name.getText();
        }

    }
}
