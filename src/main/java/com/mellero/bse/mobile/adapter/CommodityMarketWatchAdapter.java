/*
 * Binds a JSONArray of commodity quotes into RecyclerView rows and opens a detail fragment when a
 * row is tapped. The array arrives through setDataAdapter, and getItemCount reads it directly, so
 * it has to be set before the list asks for its size. onBindViewHolder copies each JSONObject's
 * fields into the ViewHolder's text views and colours them by the sign of the change and by price
 * movement. It also keeps hidden values as view tags: the expiry date on the name view and the
 * timestamp on the code view. The click handler reads those texts and tags back from the row, so
 * bind and click rely on the same view ids and tag placement.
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

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommodityMarketWatchAdapter extends RecyclerView.Adapter<CommodityMarketWatchAdapter.ViewHolder> {
    private JSONArray mValues;
    /**
     * Backing buffer for formatter below. Every format call appends to it, so onBindViewHolder
     * empties it after each use; otherwise one row's volume text would carry into the next.
     */
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);
    /**
     * Held per instance, so each adapter uses the context it was built with.
     */
    private Context context;


    public CommodityMarketWatchAdapter(Context context1) {
        context = context1;
    }

    /**
     * Only swaps the array reference. Nothing here tells the RecyclerView to redraw.
     */
    public void setDataAdapter(JSONArray dataAdapter){
        mValues = dataAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_comm_watch_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mBoundString = mValues.getJSONObject(position);
            if(holder.mBoundString == null) {
                holder.setIsRecyclable(false);
                return;
            }

            JSONObject json = holder.mBoundString;
            // getString throws when a key is absent, so a single missing field sends the whole row
            // to the outer catch and leaves it partly bound.
            String change = json.getString("change");
            String changePer = json.getString("changePer");
            String oldBuyPrice = json.getString("oldBuyPrice");
            String oldSellPrice = json.getString("oldSellPrice");

            String buyPrice = json.getString("BuyPrice");
            String buyQty = json.getString("BuyQty");
            String sellPrice = json.getString("SellPrice");
            String sellQty = json.getString("SellQty");

            holder.scripCode.setText(json.getString("Symbol"));
            // The row's view id becomes the numeric Symbol. A non-numeric symbol throws
            // NumberFormatException here, and the fields below stay unbound.
            holder.mView.setId(Integer.parseInt(json.getString("Symbol")));
            holder.scripName.setText(json.getString("scripName").trim());
            // The expiry date is kept as a tag so onClick can send it without reparsing the JSON.
            holder.scripName.setTag(json.getString("expdate"));
            holder.ltp.setText(Utilities.getFloatFormatedText(json.getString("Price")));
            // The timestamp tag is read back in onClick and sent as "Date".
            holder.scripCode.setTag(json.getString("datetime"));

            // Empty, "-" or "null" percentages leave changeDiff at 0, so they take the
            // non-negative colours. For example, "-1.25" parses to -1.25 and gives red text, while
            // "0.50" gives blue and green.
            float changeDiff = 0.0F;
            try{
                if(!changePer.equals("") && !changePer.equals("-") && !changePer.equals("null")) {
                    changeDiff = Float.valueOf(changePer);
                }
                if(changeDiff >= 0.0F){
                    holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.blueStreaming_2_0));
                    // Positive strings carry no sign, so "+" is prefixed to both the change and
                    // the percent. Negative strings already start with "-", so the else branch
                    // adds none.
                    holder.change.setText("+"+Utilities.getFloatFormatedText(change) + "  +" +Utilities.getFloatFormatedText(changePer) + "%");
                    holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.green_2_0));
                }else{
                    holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                    holder.change.setText(Utilities.getFloatFormatedText(change) + "  " +Utilities.getFloatFormatedText(changePer) + "%");
                    holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                }
                // A blank or "-" old price becomes "0", so any positive current price counts as
                // higher. For example, buyPrice "102.5" against "-" compares 102.5 > 0 and turns
                // blue.
                if(oldBuyPrice == null || (oldBuyPrice!= null && (oldBuyPrice.equals("") || oldBuyPrice.equals("-")))){
                    oldBuyPrice = "0";
                }
                if(oldSellPrice == null || (oldSellPrice!= null && (oldSellPrice.equals("") || oldSellPrice.equals("-")))){
                    oldSellPrice = "0";
                }

                // The comparison is strict, so an unchanged price is shown in red. A non-numeric
                // price throws here, which skips the remaining colouring but not the text set
                // below the inner catch.
                if(Float.valueOf(buyPrice) > Float.valueOf(oldBuyPrice)){
                    holder.buy.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                }else
                    holder.buy.setTextColor(context.getResources().getColor(R.color.red_2_0));
                if(Float.valueOf(sellPrice) > Float.valueOf(oldSellPrice)){
                    holder.sell.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                }else
                    holder.sell.setTextColor(context.getResources().getColor(R.color.red_2_0));

            }catch (Exception e){
                // This catch only logs, so the buy, sell and volume text below is still filled
                // after a colouring failure.
                Log.e(App.TAG, "onBindViewHolder : "+ Utilities.printErrorStack(e));
            }

            // The quantity is appended raw in parentheses. A buyQty of "10" puts "(10)" after the
            // formatted price.
            holder.buy.setText(Utilities.getFloatFormatedText(buyPrice) + "(" + buyQty + ")");
            holder.sell.setText(Utilities.getFloatFormatedText(sellPrice) + "(" + sellQty + ")");
            // With Locale.US, "%,d" groups thousands with commas, so 1234567 becomes "1,234,567".
            // Volume has to parse as an int; a larger or decimal value throws into the outer
            // catch.
            holder.volume.setText(formatter.format("%,d",
                    Integer.parseInt(json.getString("Volume"))).toString());
            // Cleared after toString has already copied the text, so the next row starts with an
            // empty buffer.
            sb.setLength(0);
            // The holder is marked non-recyclable, so each bound row keeps its own views.
            holder.setIsRecyclable(false);

        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CurrencyMarketWatchAdapter"+ Utilities.printErrorStack(ex));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    /**
     * Finds the row's views once, scales their text from Sizes.listViewDataSize, and listens for
     * taps on the ripple layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener  {
        public final View mView;
        public final TextView scripName,volume;
        public final TextView ltp;
        public final TextView change;
        public final TextView buy;
        public final TextView sell;
        public final TextView scripCode;
        public JSONObject mBoundString;
        public MaterialRippleLayout rippleLayout;
        public  ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.cwtextView_value);
            volume = (TextView)mView.findViewById(R.id.cwtextView_volume);
            ltp=(TextView)mView.findViewById(R.id.cwtextView_ltp);
            change = (TextView)mView.findViewById(R.id.cwtextView_change);
            buy = (TextView)mView.findViewById(R.id.cwtextView_value1);
            sell = (TextView)mView.findViewById(R.id.cwtextView_value2);
            scripCode= (TextView)mView.findViewById(R.id.cwScripCode);


            Log.d(App.TAG, "listViewDataSize : "+ Sizes.listViewDataSize);
            // Sizes are offsets from one base value. A base of 14 gives 13 for the name, 14 for
            // the price and 12 for the other fields.
            scripName.setTextSize(Sizes.listViewDataSize-1);
            ltp.setTextSize(Sizes.listViewDataSize);
            change.setTextSize(Sizes.listViewDataSize-2);
            sell.setTextSize(Sizes.listViewDataSize-2);
            buy.setTextSize(Sizes.listViewDataSize-2);
            volume.setTextSize(Sizes.listViewDataSize-2);

            rippleLayout = (MaterialRippleLayout)mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        /**
         * Rebuilds the request from what the row shows rather than from mBoundString. It returns
         * when the code text is empty, and otherwise opens fragment 701 with the code, timestamp,
         * name and expiry. The expiry tag is read before the empty check, so a row without that
         * tag throws and the catch only logs.
         */
        @Override
        public void onClick(View v) {
            try {
                TextView tScripCode = (TextView)mView.findViewById(R.id.cwScripCode);
                String key = tScripCode.getText().toString();
                TextView tScripName = (TextView)mView.findViewById(R.id.cwtextView_value);
                String ScripName = tScripName.getText().toString();
                String expDate = tScripName.getTag().toString();
                if(key.equals(""))
                    return;
                String curtimeStamp = (String)tScripCode.getTag();
                final Bundle bundle = new Bundle();
                bundle.putString("scrips", key);
                bundle.putString("Date", curtimeStamp);
                bundle.putString("Scripname", ScripName);
                bundle.putString("expDate", expDate);
                App.getHomeActivity().addFragment(701, bundle);

            } catch (Exception ex) {
                Log.e(App.TAG, "onClick Error:CurrencyMarketWatchAdapter" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }


    }
}
