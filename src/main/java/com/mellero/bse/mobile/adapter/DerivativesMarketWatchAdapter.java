/*
 * Binds a JSON array of derivative quotes into RecyclerView rows, one JSON object per row, and
 * turns a row tap into navigation. The caller supplies rows through setAdapterData.
 * onBindViewHolder then reads string fields from each object and formats the change. It colours
 * the price and name by the sign of the change, and colours the buy and sell texts by comparing
 * them with the previous buy and sell prices. ViewHolder finds and sizes the row views once, and
 * its click handler reads the symbol back from the row to open screen 203 in the home activity.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DerivativesMarketWatchAdapter extends RecyclerView.Adapter<DerivativesMarketWatchAdapter.ViewHolder>{

    /**
     * Row data, which stays null until setAdapterData is called. getItemCount reads its length
     * directly, so data must be set before the list first asks for its size.
     */
    private JSONArray mValues;
    private Context context;

    /**
     * The context is kept by this adapter instance, which uses it to resolve colors.
     */
    public DerivativesMarketWatchAdapter(Context context) {
        this.context = context;
        NumberFormat nformate = NumberFormat.getInstance(new Locale("en_US"));
        nformate.setMaximumFractionDigits(2);
        nformate.setMinimumFractionDigits(2);
    }

    /**
     * Replaces the rows without notifying the RecyclerView, so the caller must request a refresh
     * for new data to appear.
     */
    public void setAdapterData(JSONArray values) {
        mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_deri_watch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // getJSONObject throws when the position has no object; the outer catch logs this and
            // the row stays unbound.
            holder.mBoundString = mValues.getJSONObject(position);
            if(holder.mBoundString!=null) {
                JSONObject summaryObj = holder.mBoundString;
                if(summaryObj!=null) {

                    // All eight fields here are read with getString before any view is touched, so
                    // a missing key throws to the outer catch and leaves every text in the row
                    // unset.
                    String change = Utilities.getFloatFormatedText(summaryObj.getString("change"));
                    String changePer = Utilities.getFloatFormatedText(summaryObj.getString("changePer"));
                    String OldBuyPrice = summaryObj.getString("oldBuyPrice");

                    String OldSellPrice = summaryObj.getString("oldSellPrice");
                    String BuyPrice = summaryObj.getString("BuyPrice");
                    String BuyQty = summaryObj.getString("BuyQty");
                    String SellPrice = summaryObj.getString("SellPrice");
                    String SellQty = summaryObj.getString("SellQty");

                    holder.scripCode.setText(summaryObj.getString("Symbol"));
                    holder.scripName.setText(summaryObj.getString("scripName"));
                    holder.ltp.setText(summaryObj.getString("Price"));

                    // Failures in this block, such as a non-numeric price, are logged and the buy,
                    // sell and volume texts below are still set. A failure while parsing the
                    // change leaves the change text and all colours unset.
                    try{
                        // An empty, "-" or "null" change counts as 0, which is non-negative: blue
                        // price, green name and a "+" prefix. A negative change already carries
                        // its sign, so it is shown as given, e.g. "-1.50  -0.75%". The formatted
                        // change is parsed without its grouping, e.g. "1,150.00" as 1150.
                        float change_ = (change.equals("") || change.equals("-") || change.equals("null")) ? 0 : Float.valueOf(change.replace(",", ""));
                        if(change_ >= 0) {
                            holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.blueStreaming_2_0));
                            holder.change.setText("+" + change + "  +" + changePer + "%");
                            holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.green_2_0));
                        }else{
                            holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                            holder.change.setText(change + "  " + changePer + "%");
                            holder.scripName.setTextColor(ContextCompat.getColor(context,R.color.red_2_0));

                        }
                        // A blank or "-" previous price becomes "0", so any positive current price
                        // counts as higher. For example, BuyPrice "101.5" against "-" compares
                        // 101.5 > 0 and gives a blue buy text.
                        if(OldBuyPrice==null || OldBuyPrice.equals("") || OldBuyPrice.equals("-"))
                            OldBuyPrice = "0";
                        if(OldSellPrice==null || OldSellPrice.equals("") || OldSellPrice.equals("-"))
                            OldSellPrice = "0";
                        // Only a strictly higher price is blue; an unchanged price, such as 100
                        // against 100, is red like a fall.
                        if(Float.valueOf(BuyPrice)>Float.valueOf(OldBuyPrice)){
                            holder.buy.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                        }else{
                            holder.buy.setTextColor(context.getResources().getColor(R.color.red_2_0));
                        }
                        if(Float.valueOf(SellPrice)>Float.valueOf(OldSellPrice)){
                            holder.sell.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                        }else{
                            holder.sell.setTextColor(context.getResources().getColor(R.color.red_2_0));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e(App.TAG, "onBindViewHolder Error:DerivativesMarketWatchAdapter" +
                                Utilities.printErrorStack(e));
                    }
                    // The quantity follows the price in brackets, e.g. "101.5(200)".
                    holder.buy.setText(BuyPrice + "(" + BuyQty +")");
                    holder.sell.setText(SellPrice + "(" + SellQty +")");
                    holder.volume.setText(Utilities.rupeeFormat(summaryObj.getString("Volume")));
                }
            }
            // Marks the holder as not reusable so each bound row keeps its own views. This line is
            // reached only when binding did not throw.
            holder.setIsRecyclable(false);
        }catch(Exception e){
            Log.e(App.TAG, "onBindViewHolder Error:DerivativesMarketWatchAdapter" +
                    Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    /**
     * Looks up its views once, so list_deri_watch must contain every id used here as well as a
     * ripple layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView volume;
        public final TextView ltp;
        public final TextView change;
        public final TextView buy;
        public final TextView sell;
        public final TextView scripCode;
        /**
         * The JSON object last bound to this row, set by onBindViewHolder.
         */
        public JSONObject mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName       = (TextView) view.findViewById(R.id.dwtextView_value);
            volume          = (TextView) mView.findViewById(R.id.dwtextView_volume);
            ltp             = (TextView) mView.findViewById(R.id.dwtextView_ltp);
            change          = (TextView) mView.findViewById(R.id.dwtextView_change);
            buy             = (TextView) mView.findViewById(R.id.dwtextView_value1);
            sell            = (TextView) mView.findViewById(R.id.dwtextView_value2);
            scripCode       = (TextView) mView.findViewById(R.id.dwScripCode);

            // Name and price use the shared list size; the change, buy, sell and volume texts are
            // two units smaller.
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize-2);
            sell.setTextSize(Sizes.listViewDataSize-2);
            buy.setTextSize(Sizes.listViewDataSize-2);
            volume.setTextSize(Sizes.listViewDataSize-2);
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // Only taps on the ripple layout, not on the whole item view, reach onClick.
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View v) {
            try{
                // The symbol comes from the displayed text, not from mBoundString; an empty symbol
                // means no navigation.
                TextView scripCode = (TextView) mView.findViewById(R.id.dwScripCode);
                String scripCode_ = scripCode.getText().toString();
                if(!scripCode_.equals("")){
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scripCode_);
                    // The symbol is passed to screen 203 under the key "scrips". Any exception
                    // along the way is caught and logged.
                    App.getHomeActivity().addFragment(203, bundle);
                }
            }catch(Exception e){
                Log.e(App.TAG, "onClick Error:DerivativesMarketWatchAdapter" + Utilities.printErrorStack(e));
            }
        }


    }
}
