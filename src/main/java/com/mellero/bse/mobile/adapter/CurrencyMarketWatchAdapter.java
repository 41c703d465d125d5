/*
 * Shows a JSONArray of currency quotes as RecyclerView rows, one row per array element. Each row
 * has symbol, name, last price, change, best buy and sell with quantities, and volume. The array
 * comes in through setDataAdapter after construction, and getItemCount reads it, so setDataAdapter
 * must be called before the RecyclerView asks for the count. Colours come from comparing the
 * change against zero and each best price against its previous price. That happens inside an inner
 * try, so a bad number only skips the colouring. Tapping a row reads the symbol and a date tag
 * stored on the symbol view and passes both to the home activity's addFragment.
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
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyMarketWatchAdapter extends
        RecyclerView.Adapter<CurrencyMarketWatchAdapter.ViewHolder> {
    private int lastPosition = -1;
    private Context context;
    private NumberFormat nFormat;
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);
    private JSONArray mValues;

    public CurrencyMarketWatchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only the reference is replaced. Nothing here notifies the RecyclerView, so the caller has to
     * trigger a refresh for new data to appear.
     */
    public void setDataAdapter(JSONArray str) {
        this.mValues = str;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_curr_watch_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // getJSONObject throws if the element is not an object. The getString calls below
            // throw if a key is missing. These reads come before any setText, so a missing field
            // leaves the whole row as inflated.
            holder.mBoundString = mValues.getJSONObject(position);
            if (holder.mBoundString != null) {
                JSONObject jStock = holder.mBoundString;
                if (jStock != null) {
                    String change = jStock.getString("change");
                    String changePer = jStock.getString("changePer");
                    String oldBuy = jStock.getString("oldBuyPrice");
                    String oldSell = jStock.getString("oldSellPrice");
                    String bestBuy = jStock.getString("BuyPrice");
                    String bestBuyQty = jStock.getString("BuyQty");
                    String bestSell = jStock.getString("SellPrice");
                    String bestSellQty = jStock.getString("SellQty");
                    holder.scripCode.setText(jStock.getString("Symbol"));
                    holder.scripName.setText(jStock.getString("scripName"));
                    holder.ltp.setText(Utilities.getFloatFormatedText(
                            jStock.getString("Price"), "%,.4f"));
                    // The date is stored as a tag on the symbol view so onClick can read it back
                    // without the JSON. onClick casts the tag to String.
                    holder.scripCode.setTag(Utilities.getDate(jStock.getString("date")));

                    // Example: change "0.0025" is at least zero, so the price is blue, the name
                    // green, and the text gets "+" before both the change and the percent. Change
                    // "-0.01" turns both red and adds no "+". A parse failure anywhere in this
                    // block stops the colouring, but buy, sell and volume are still filled in
                    // below.
                    try {
                        // Empty, "-" and "null" changes count as zero
                        if (change.equals("") || change.equals("-")
                                || change.equals("null")
                                || Float.valueOf(change) >= 0) {
                            holder.ltp.setTextColor(ContextCompat.getColor(
                                    context, R.color.blueStreaming_2_0));
                            holder.change.setText("+"
                                    + Utilities.getFloatFormatedText(change, "%,.4f")
                                    + "  +"
                                    + Utilities.getFloatFormatedText(changePer) + "%");
                            holder.scripName.setTextColor(ContextCompat
                                    .getColor(context, R.color.green_2_0));
                        } else {
                            holder.ltp.setTextColor(ContextCompat.getColor(
                                    context, R.color.red_2_0));
                            holder.change.setText(Utilities.getFloatFormatedText(change,
                                    "%,.4f")
                                    + "  " + Utilities.getFloatFormatedText(changePer)
                                    + "%");
                            holder.scripName.setTextColor(ContextCompat
                                    .getColor(context, R.color.red_2_0));
                        }
                        // Missing previous prices become "0", so any positive best price compares
                        // higher. For example, oldBuy "-" and bestBuy "83.25" gives blue. Equal
                        // prices give red, because the test is strictly greater.
                        if (oldBuy == null || oldBuy.equals("")
                                || oldBuy.equals("-"))
                            oldBuy = "0";
                        if (oldSell == null || oldSell.equals("")
                                || oldSell.equals("-"))
                            oldSell = "0";
                        if (Float.valueOf(bestBuy) > Float.valueOf(oldBuy))
                            holder.buy.setTextColor(context.getResources()
                                    .getColor(R.color.blueStreaming_2_0));
                        else
                            holder.buy.setTextColor(context.getResources()
                                    .getColor(R.color.red_2_0));

                        if (Float.valueOf(bestSell) > Float.valueOf(oldSell))
                            holder.sell.setTextColor(context.getResources()
                                    .getColor(R.color.blueStreaming_2_0));
                        else
                            holder.sell.setTextColor(context.getResources()
                                    .getColor(R.color.red_2_0));
                    } catch (Exception e) {
                    }
                    // Price and quantity are joined raw, without formatting, e.g. "83.25(500)".
                    holder.buy.setText(bestBuy + "(" + bestBuyQty + ")");
                    holder.sell.setText(bestSell + "(" + bestSellQty + ")");
                    holder.volume.setText(Utilities.rupeeFormat(jStock
                            .getString("Volume")));
                    sb.setLength(0);
                }
            }
            // Each holder is kept out of recycling, so every position gets a holder of its own.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CurrencyMarketWatchAdapter"
                    + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // Every array element gets a row. An element that is not an object binds nothing and only
        // logs.
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView ltp;
        public final TextView change;
        public final TextView volume;
        public final TextView buy;
        public final TextView sell;
        public final TextView scripCode;
        public JSONObject mBoundString;
        public MaterialRippleLayout rippleLayout;

        /**
         * Name is one size below Sizes.listViewDataSize, and change, buy, sell and volume are two
         * below; the last price uses the full size. Only the ripple layout gets the click
         * listener.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.cwtextView_value);
            volume = (TextView) mView.findViewById(R.id.cwtextView_volume);
            ltp = (TextView) mView.findViewById(R.id.cwtextView_ltp);
            change = (TextView) mView.findViewById(R.id.cwtextView_change);
            buy = (TextView) mView.findViewById(R.id.cwtextView_value1);
            sell = (TextView) mView.findViewById(R.id.cwtextView_value2);
            scripCode = (TextView) mView.findViewById(R.id.cwScripCode);
            scripName.setTextSize(Sizes.listViewDataSize - 1);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize - 2);
            sell.setTextSize(Sizes.listViewDataSize - 2);
            buy.setTextSize(Sizes.listViewDataSize - 2);
            volume.setTextSize(Sizes.listViewDataSize - 2);
            // Material ripple layout
            rippleLayout = (MaterialRippleLayout) mView
                    .findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // The symbol is looked up in the row's root view, not the clicked view, so it is
                // still found when the click comes from the ripple layout.
                final TextView cDetail = (TextView) mView
                        .findViewById(R.id.cwScripCode);
                String str = cDetail.getText().toString();

                if (!str.equals("")) {
                    // A tag that is not a String throws ClassCastException, which the catch below
                    // logs. A missing tag puts a null date in the bundle.
                    String date = (String) cDetail.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", str);
                    bundle.putString("Date", date);
                    App.getHomeActivity().addFragment(205, bundle);
                }
            } catch (Exception e) {
                // Failures here are logged only, so a bad tap leaves the screen as it was.
                Log.e(App.TAG, "onClick Error:CurrencyMarketWatchAdapter"
                        + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }
    }
}
