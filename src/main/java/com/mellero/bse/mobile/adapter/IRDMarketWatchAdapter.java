/*
 * Feeds a RecyclerView with one row per JSON object in a JSONArray. Each row shows a scrip's
 * symbol, name, last price, change, buy and sell price with quantity, and volume.
 * onCreateViewHolder inflates the row layout, and the ViewHolder looks up its text views and sizes
 * them once. onBindViewHolder then reads string fields from the object at the row's position,
 * formats them and colours the name and price by the sign of the change. Rows are marked not
 * recyclable after binding, so a bound holder is not reused for another position.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRDMarketWatchAdapter extends RecyclerView.Adapter<IRDMarketWatchAdapter.ViewHolder> {

    private Context context;
    private NumberFormat nFormat;
    /**
     * Row source, read by index in onBindViewHolder and sized by getItemCount; the constructor
     * stores the caller's array reference as given.
     */
    private JSONArray mValues;

    public IRDMarketWatchAdapter(Context context, JSONArray mValues) {
        this.mValues = mValues;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ird_watch_items, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            try {
                // If the index lookup throws, the field keeps its earlier value (null for a fresh
                // holder), and the null check below then leaves the row unfilled.
                holder.mBoundString = mValues.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (holder.mBoundString != null) {
                JSONObject watch = holder.mBoundString;
                String change = "", changePer = "", oldBuyPrice = "", oldSellPrice = "", BuyPrice = "", BuyQty = "", SellPrice = "", SellQty = "",Volume="";
                float changePercentage = 0;
                // Fields are read in order and each getString throws on a missing key, so a
                // missing key leaves every view set after it in this block unfilled for the row;
                // the error is only logged.
                try {
                    change = watch.getString("change");
                    changePer = watch.getString("changePer");
                    oldBuyPrice = watch.getString("oldBuyPrice");
                    oldSellPrice = watch.getString("oldSellPrice");
                    BuyPrice = watch.getString("BuyPrice");
                    BuyQty = watch.getString("BuyQty");
                    SellPrice = watch.getString("SellPrice");
                    SellQty = watch.getString("SellQty");
                    Volume=watch.getString("Volume");
                    holder.scripCode.setText(watch.getString("Symbol"));
                    holder.scripName.setText(watch.getString("scripName"));
                    holder.ltp.setText(watch.getString("Price"));
                    // An empty, "-" or "null" change counts as zero. Any other text that is not a
                    // number makes Float.valueOf throw, which skips buy, sell and volume for the
                    // row.
                    if (!change.equals("") && !change.equals("-") && !change.equals("null")) {
                        changePercentage = Float.valueOf(change);
                    } else {
                        changePercentage = 0;
                    }
                    // Zero goes to the rising branch. For change "2.5" and changePer "1.1" the
                    // text is "+2.5+1.1%" in blue; for "-2.5" and "-1.1" it is "-2.5-1.1%" in red,
                    // with the minus signs coming from the raw strings.
                    if (changePercentage >= 0) {
                        holder.change.setText("+" + change.toString() + "+" + changePer + "%");
                        holder.ltp.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                    } else {
                        holder.ltp.setTextColor(context.getResources().getColor(R.color.red_2_0));
                        holder.change.setText(change.toString() + changePer + "%");
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.red_2_0));
                    }

                    // An empty quantity shows as a dash: price "101.5" with quantity "200" gives
                    // "101.5(200)", and with "" it gives "101.5(-)".
                    if (BuyQty.equals("")) {
                        holder.buy.setText(BuyPrice + "(-)");
                    } else {
                        holder.buy.setText(BuyPrice + "(" + BuyQty + ")");
                    }
                    // The tag keeps the bare price, without the quantity suffix that the visible
                    // text carries.
                    holder.buy.setTag(BuyPrice);

                    if (SellQty.equals("")) {
                        holder.sell.setText(SellPrice + "(-)");
                    } else {
                        holder.sell.setText(SellPrice + "(" + SellQty + ")");
                    }
                    holder.sell.setTag(SellPrice);
                    // untraded scrips are shown in black
                    if(Volume.equalsIgnoreCase("0")) {
                        // This runs after the sign colouring, so black overrides the blue or red
                        // set above; only the text "0" in any case matches, not "0.0" or an empty
                        // volume.
                        holder.scripName.setTextColor(Color.BLACK);
                        holder.ltp.setTextColor(Color.BLACK);

                    }
                    holder.volume.setText(Volume);
                } catch (Exception e1) {
                    Log.e(App.TAG, "Error(IRDWatchAdapter):" + e1.toString());
                }
            }
            // Reached whether or not the field reads succeed, because both inner failures are
            // caught; only an exception escaping them skips this and reaches the outer log.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:IRDMarketWatchAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // One row per array element, so the positions passed to onBindViewHolder run from 0 to
        // length minus one.
        return mValues.length();
    }

    public void setAdapterData(JSONArray data) {
    }

    /**
     * Caches the row's seven text views and the bound JSON object; the object field is public and
     * is written by the adapter during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        public final TextView scripName;
        public final TextView scripCode;
        public final TextView ltp;
        public final TextView change;
        public final TextView buy;
        public final TextView sell;
        public final TextView volume;
        public JSONObject mBoundString;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) mView.findViewById(R.id.cwtextView_value);
            volume = (TextView) mView.findViewById(R.id.cwtextView_volume);
            ltp = (TextView) mView.findViewById(R.id.cwtextView_ltp);
            change = (TextView) mView.findViewById(R.id.cwtextView_change);
            buy = (TextView) mView.findViewById(R.id.cwtextView_value1);
            sell = (TextView) mView.findViewById(R.id.cwtextView_value2);
            scripCode = (TextView) mView.findViewById(R.id.cwScripCode);
            // Name and price use the base list size, and the four secondary fields are drawn two
            // units smaller.
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize - 2);
            sell.setTextSize(Sizes.listViewDataSize - 2);
            buy.setTextSize(Sizes.listViewDataSize - 2);
            volume.setTextSize(Sizes.listViewDataSize - 2);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
        }

        @Override
        public String toString() {
            // Appends the symbol text so that a logged holder can be told apart.
            return super.toString() + " '" + scripCode.getText();
        }

    }
}
