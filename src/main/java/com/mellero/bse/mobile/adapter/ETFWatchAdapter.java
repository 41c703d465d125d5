/*
 * Binds a JSONArray of ETF quote objects to list rows. For each row it shows the code, name, last
 * price, buy and sell with their quantities, and volume. It also computes the change and percent
 * change of the last price against the previous close, and colours the row by the sign of that
 * change. Tapping a row reads the code back from the row's code view and asks the home activity
 * for fragment 202 with that code and type "ETF".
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
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETFWatchAdapter extends RecyclerView.Adapter<ETFWatchAdapter.ViewHolder> {

    /**
     * Held per instance, so each adapter uses the Context it was constructed with.
     */
    private Context context;
    public JSONArray mValues;
    private String cat_id;
    /**
     * Formats every change and percentage with exactly two fraction digits, and onBindViewHolder
     * parses the change string back with it, so formatting and parsing must use this same
     * instance.
     */
    protected NumberFormat nFormat;

    public ETFWatchAdapter(Context context, JSONArray data) {
        mValues = data;
        this.context = context;
        Locale myLocale = new Locale("en" + "_" + "US");
        nFormat = NumberFormat.getInstance(myLocale);
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_etf_watch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // strChange stays "" when ltp or PrevClose is blank, so parsing it below throws and the
        // inner catch skips the change text and colours.
        String strScripCode, strScripName, strLtp, strBuy, strBuyQty, strSell, strSellQty,strVol = null, strChange = "";
        String strPrevClose, strPerChange = "";
        float floC = 0;
        double dPrevClose, dLTP, difference;
        try {
            // The row object is kept on the holder. Each index of mValues must hold a JSONObject,
            // or getJSONObject throws into the outer catch, which only logs.
            holder.mBoundString = mValues.getJSONObject(position);
            if (holder.mBoundString != null) {
                JSONObject obj = mValues.getJSONObject(position);
                if (mValues.length() != 0) {
                    strScripCode = obj.getString("scode");
                    strScripName = obj.getString("sname");
                    strLtp = obj.getString("ltp");
                    strBuy = obj.getString("bbuy");
                    strBuyQty = obj.getString("bqty");
                    strSell = obj.getString("bsell");
                    strSellQty = obj.getString("sqty");
                    strVol = obj.getString("totvol");
                    strPrevClose = obj.getString("PrevClose");

                    // Example: ltp "105.5" and PrevClose "100" give difference 5.5, so strChange
                    // is "5.50" and strPerChange (5.5 / 100 * 100) is "5.50". The row then reads
                    // "+5.50  +5.50%".
                    if (!strLtp.equalsIgnoreCase("") && !strPrevClose.equalsIgnoreCase("")) {
                        dLTP = Double.parseDouble(strLtp);
                        dPrevClose = Double.parseDouble(strPrevClose);
                        difference = dLTP - dPrevClose;
                        strChange = nFormat.format(difference);
                        strPerChange = nFormat.format((difference / dPrevClose) * 100.00);

                    }

                    try {
                        holder.scripCode.setText(strScripCode);
                        holder.scripName.setText(strScripName);
                        holder.ltp.setText(strLtp);
                        // The change is parsed back from its formatted text so its sign can pick
                        // the colours. A change of exactly zero takes the rising branch.
                        floC = nFormat.parse(strChange).floatValue();

                        if (floC >= 0) {
                            holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.blueStreaming_2_0));

                            holder.change.setText("+" + strChange + "  +" + strPerChange + "%");

                            holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.green_2_0));
                        } else {
                            // A negative change already carries the formatter's minus sign, so no
                            // prefix is added; ltp 98 against 100 shows "-2.00  -2.00%".
                            holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                            holder.change.setText(strChange + "  " + strPerChange + "%");
                            holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                        }
                    } catch (Exception e) {
                        // An unparsable change leaves the row uncoloured; buy/sell/volume are still shown
                    }
                    // Buy and sell prices are also stored as the views' tags, apart from the
                    // displayed text that appends the quantity in brackets.
                    holder.buy.setText(strBuy + "(" + strBuyQty + ")");
                    holder.buy.setTag(strBuy);
                    holder.sell.setText(strSell + "(" + strSellQty + ")");
                    holder.sell.setTag(strSell);
                    // totvol must be a whole number within int range, so "1234567" shows as
                    // "1,234,567". A decimal or empty value throws here and jumps to the outer
                    // catch, so setIsRecyclable(false) is not reached for that row.
                    holder.volume.setText(String.format(Locale.US, "%,d", Integer.parseInt(strVol)));
                }
            }
            // While this flag is false, RecyclerView does not reuse the holder for another
            // position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:ETFWatchAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    /**
     * Static, so it needs no adapter instance; the holder itself is the click listener of its
     * ripple layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView scripName, scripCode, ltp, change, volume, buy, sell;
        public final View mView;
        public JSONObject mBoundString;
        public MaterialRippleLayout rippleLayout;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.dwtextView_value);
            volume = (TextView) view.findViewById(R.id.dwtextView_volume);
            ltp = (TextView) view.findViewById(R.id.dwtextView_ltp);
            change = (TextView) view.findViewById(R.id.dwtextView_change);
            buy = (TextView) view.findViewById(R.id.dwtextView_value1);
            sell = (TextView) view.findViewById(R.id.dwtextView_value2);
            scripCode = (TextView) view.findViewById(R.id.dwScripCode);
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
                // The code is read from the displayed text, not from the bound JSON. An empty code
                // makes the click do nothing.
                TextView txt_Code = (TextView) mView.findViewById(R.id.dwScripCode);
                String strScripCode = txt_Code.getText().toString();

                if (!strScripCode.equals("")) {
                    Bundle b = new Bundle();
                    b.putString("scrips", strScripCode);
                    b.putString("type", "ETF");
                    App.getHomeActivity().addFragment(202, b);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:ETFWatchAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
