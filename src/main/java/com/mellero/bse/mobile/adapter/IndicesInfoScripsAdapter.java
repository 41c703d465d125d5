/*
 * Binds a JSON array of scrip quotes to RecyclerView rows, one JSONObject per position.
 * setArrayData supplies the array, and it must run before the list asks for getItemCount, because
 * the count is read straight from it. onBindViewHolder copies twelve string fields into the row.
 * It colours the price and name by the sign of the change, and colours the buy and sell cells by
 * comparing each price with its previous value, then stores raw values as view tags. Tapping a
 * row's ripple opens screen 202 through the home activity with the row's scrip code and type EQ.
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

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicesInfoScripsAdapter extends RecyclerView.Adapter<IndicesInfoScripsAdapter.ViewHolder> {
    /**
     * Public and replaced as a whole by setArrayData; every bind reads the object at its position
     * straight from it, so its length must match what the RecyclerView was last told.
     */
    public JSONArray mValues;
    /**
     * Held per instance, so each adapter uses the context it was constructed with for its color
     * lookups.
     */
    private Context context;

    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);
    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));

    public IndicesInfoScripsAdapter(Context mContext) {
        context = mContext;
        // Pins nF to exactly two fraction digits, matching the %.2f pattern used for the displayed
        // prices.
        nF.setMinimumFractionDigits(2);
        nF.setMaximumFractionDigits(2);
    }

    /**
     * Only swaps the reference and makes no notify call, so the caller must refresh the list
     * itself after replacing the data.
     */
    public void setArrayData(JSONArray values) {
        mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_indices_info_scrips, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            try {
                // If the element is missing or is not an object, the exception is only printed and
                // mBoundString keeps its earlier value; when that value is null the row's views
                // are not filled at all.
                holder.mBoundString = mValues.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (holder.mBoundString != null) {
                String scripName = "";
                String scripCode = "";
                String ltp = "";
                String pecrChange = "";
                String change = "";
                String buyPrice = "";
                String sellPrice = "";
                String buyQty = "";
                String sellQty = "";
                String oldBuyPrice = "";
                String oldSellPrice = "";
                String volume = "";

                // fields are read in order; the first missing one leaves it and all later ones empty
                try {
                    scripCode = holder.mBoundString.getString("Symbol");
                    scripName = holder.mBoundString.getString("scripName");
                    ltp = holder.mBoundString.getString("Price");
                    change = holder.mBoundString.getString("change");
                    pecrChange = holder.mBoundString.getString("PecrChange");
                    oldBuyPrice = holder.mBoundString.getString("oldBuyPrice");
                    oldSellPrice = holder.mBoundString.getString("oldSellPrice");
                    buyPrice = holder.mBoundString.getString("BuyPrice");
                    buyQty = holder.mBoundString.getString("BuyQty");
                    sellPrice = holder.mBoundString.getString("SellPrice");
                    sellQty = holder.mBoundString.getString("SellQty");
                    volume = holder.mBoundString.getString("Volume");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The code is both shown and kept as a tag; onClick later reads the code back from
                // this TextView's text, not from the tag.
                holder.scripCode.setText(scripCode);
                holder.scripCode.setTag(scripCode);

                holder.scripName.setText(scripName);

                holder.ltp.setText(Utilities.getFloatFormatedText(ltp, "%.2f"));

                try {
                    // Empty, "-" and "null" count as zero and so take the rising branch. For
                    // example, "-1.5" gives -1.5 and the red branch, while "2" gives the
                    // blue/green branch with a "+" put before both the change and the percentage.
                    // NaN also fails chn >= 0 and lands in the red branch, and a non-numeric
                    // string throws here, so the row gets neither these colours nor any change
                    // text.
                    float chn = (change.equals("") || change.equals("-") || change.equals("null")) ? 0f : Float.valueOf(change);
                    if (!(chn >= 0)) {
                        holder.ltp.setTextColor(context.getResources().getColor(R.color.red_2_0));
                        holder.change.setText(Utilities.getFloatFormatedText(change, "%.2f") + "  " + Utilities.getFloatFormatedText(pecrChange, "%.2f") + "%");
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.red_2_0));
                    } else {
                        holder.ltp.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                        holder.change.setText("+" + Utilities.getFloatFormatedText(change, "%.2f") + "  " + "+" + Utilities.getFloatFormatedText(pecrChange, "%.2f") + "%");
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.green_2_0));
                    }

                    //up/down color representation of buy and sell
                    if (oldBuyPrice == null || oldBuyPrice.equals("") || oldBuyPrice.equals("-"))
                        oldBuyPrice = "0";
                    if (oldSellPrice == null || oldSellPrice.equals("") || oldSellPrice.equals("-"))
                        oldSellPrice = "0";
                    // A missing previous price becomes 0, so any positive current price shows
                    // blue, while an equal or lower price shows red (buy 10.5 against old 10.5 is
                    // red). An empty or non-numeric current price throws NumberFormatException,
                    // which is caught below and leaves the remaining colours unset.
                    if (Float.valueOf(buyPrice) > Float.valueOf(oldBuyPrice))
                        holder.buy.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                    else {
                        holder.buy.setTextColor(context.getResources().getColor(R.color.red_2_0));
                    }
                    if (Float.valueOf(sellPrice) > Float.valueOf(oldSellPrice))
                        holder.sell.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                    else {
                        holder.sell.setTextColor(context.getResources().getColor(R.color.red_2_0));
                    }

                } catch (Exception e) {
                    // Colouring failures are logged and swallowed, so the buy, sell and volume
                    // texts below are still filled.
                    Log.e(App.TAG, "Error(IndicesInfoScripsAdapter):" + Utilities.printErrorStack(e));
                }

                // These texts are set after the colouring try block, so they appear even when a
                // price failed to parse; quantities are shown raw inside the parentheses.
                holder.buy.setText(Utilities.getFloatFormatedText(buyPrice, "%.2f") + "(" + buyQty + ")");
                // The tag keeps the unformatted price string, not the two-decimal text.
                holder.buy.setTag(buyPrice);
                holder.sell.setText(Utilities.getFloatFormatedText(sellPrice, "%.2f") + "(" + sellQty + ")");
                holder.sell.setTag(sellPrice);

                holder.mView.setTag(scripCode);

                holder.volume.setText(Utilities.rupeeFormat(volume));
                // Clears the builder behind formatter so each bind starts with it empty.
                sb.setLength(0);
            }

            // Keeps this holder out of the recycled pool, so colours set for one position are not
            // carried onto another row.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:IndicesInfoScripsAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // mValues starts null, so this needs setArrayData to have been called first.
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public JSONObject mBoundString;
        public final TextView scripCode;
        public final TextView scripName;
        public final TextView volume;
        public final TextView ltp;
        public final TextView change;
        public final TextView buy;
        public final TextView sell;

        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.scrips_textView_value);
            volume = (TextView) mView.findViewById(R.id.scrips_textView_volume);
            ltp = (TextView) mView.findViewById(R.id.scrips_textView_ltp);
            change = (TextView) mView.findViewById(R.id.scrips_textView_change);
            buy = (TextView) mView.findViewById(R.id.scrips_textView_value1);
            sell = (TextView) mView.findViewById(R.id.scrips_textView_value2);
            scripCode = (TextView) mView.findViewById(R.id.scrips_ScripCode);

            // Name and last price use the base list size; the change, buy, sell and volume cells
            // are one unit smaller.
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize - 1);
            sell.setTextSize(Sizes.listViewDataSize - 1);
            buy.setTextSize(Sizes.listViewDataSize - 1);
            volume.setTextSize(Sizes.listViewDataSize - 1);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // Clicks are taken on the ripple layout, so onClick receives that layout as v.
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View v) {
            try {
                // The code is looked up inside the clicked ripple layout's subtree and read from
                // the text bound earlier.
                final TextView scripsCodeView = (TextView) v.findViewById(R.id.scrips_ScripCode);
                String scripcode = scripsCodeView.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("scrips", scripcode);
                bundle.putString("type", "EQ");
                // Any exception while opening screen 202 is logged rather than thrown.
                App.getHomeActivity().addFragment(202, bundle);
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:IndicesInfoScripsAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
