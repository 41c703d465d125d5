/*
 * Binds a JSONArray of watchlist quote objects to swipeable RecyclerView rows. onBindViewHolder
 * reads each object's string fields with fallbacks, writes them into the row's text views, and
 * colours them by the sign of the change and by how the buy and sell prices compare with their old
 * values. The delete icon passes the row's position, stored as its tag, to the fragment's
 * ctx_remove. Tapping a row header opens a detail fragment chosen by the numeric range of the
 * scrip code. setArrayData must run before the adapter is queried, since getItemCount and binding
 * both read values.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.fragments.WatchlistFragment;
import com.mellero.bse.mobile.utility.Utilities;
import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistAdapterNew extends RecyclerView.Adapter<WatchlistAdapterNew.ViewHolder> {

    /**
     * Rows shown by the adapter; set only through setArrayData, and indexed directly by adapter
     * position.
     */
    private JSONArray values;
    /**
     * Swipe layout of the row bound most recently, overwritten on every bind.
     */
    public SwipeRevealLayout temp_swipe_layout;
    /**
     * Receives context-menu registration for each row and the remove calls from delete clicks.
     */
    private WatchlistFragment watchlistFragment;
    private Context context;
    private NumberFormat nFormat;
    private JSONArray mValues;

    public void setArrayData(JSONArray array) {
        values = array;
    }

    public WatchlistAdapterNew(Context context, WatchlistFragment WatchlistFragment) {
        this.watchlistFragment = WatchlistFragment;
        this.context = context;

        // Configured to always print exactly two fraction digits.
        nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_watchlist_item_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Both price views get a "0" tag on every bind.
            holder.buy.setTag("0");
            holder.sell.setTag("0");
            // The adapter position is read back in the delete click handler to tell the fragment
            // which row to remove.
            holder.imgDelete.setTag(position);

            final JSONObject MyObj = values.getJSONObject(position);
            String scripCode = "";
            String scripName = "";
            String ltp = "";
            String change = "";
            String pctChange = "";
            String buyPrice = "";
            String buyQty = "";
            // Old prices default to "0" rather than "" so the comparisons below have a baseline
            // when the fields are absent.
            String oldBuyPrice = "0";
            String oldSellPrice = "0";
            String sellPrice = "";
            String sellQty = "";
            String trdQty = "";

            // A missing field keeps its default; the other fields are still read
            try {
                scripCode = MyObj.optString("Symbol", scripCode);
                scripName = MyObj.optString("scripName", scripName);
                ltp = MyObj.optString("Price", ltp);
                change = MyObj.optString("change", change);
                pctChange = MyObj.optString("PecrChange", pctChange);
                oldBuyPrice = MyObj.optString("oldBuyPrice", oldBuyPrice);
                oldSellPrice = MyObj.optString("oldSellPrice", oldSellPrice);
                buyPrice = MyObj.optString("BuyPrice", buyPrice);
                buyQty = MyObj.optString("BuyQty", buyQty);
                sellPrice = MyObj.optString("SellPrice", sellPrice);
                sellQty = MyObj.optString("SellQty", sellQty);
                trdQty = MyObj.optString("Volume", trdQty);
            } catch (Exception e) {
                e.printStackTrace();
            }


            holder.scripCode.setText(scripCode);
            // This tag is read back in ViewHolder.onClick and sent as the "Date" bundle entry for
            // codes above 1000000.
            holder.scripCode.setTag(Utilities.getDate("4/28/2015 12:00:00 AM"));

            float chng = 0;
            // Empty, "null" and "-" all count as zero change, which colours the row green.
            if (!(change.equalsIgnoreCase("") || change.equalsIgnoreCase("null") || change.equalsIgnoreCase("-"))) {
                chng = Float.valueOf(change);
            }

            if (chng >= 0) {
                holder.ltp.setTextColor(context.getResources().getColor(R.color.green_2_0));
                holder.scripName.setTextColor(context.getResources().getColor(R.color.green_2_0));
            } else {
                holder.ltp.setTextColor(context.getResources().getColor(R.color.red_2_0));
                holder.scripName.setTextColor(context.getResources().getColor(R.color.red_2_0));
            }

            holder.scripName.setText(scripName);
            // The row view's id becomes the numeric scrip code; a non-numeric code throws here,
            // and the outer catch skips everything below for this row.
            holder.mView.setId(Integer.parseInt(scripCode.trim()));
            watchlistFragment.registerForContextMenu(holder.mView);
            holder.ltp.setText(ltp);
            // This text is replaced in the block below, which adds plus signs when the change is
            // zero or positive.
            holder.change.setText(Utilities.getFloatFormatedText(change, "%.2f") + "  " + Utilities.getFloatFormatedText(pctChange, "%.2f") + "%");
            holder.buy.setText(buyPrice + "(" + buyQty + ")");
            holder.sell.setText(sellPrice + "(" + sellQty + ")");
            int trdqty = 0;
            // Volume must be a plain integer string; a value such as "12.5" throws and ends
            // binding through the outer catch.
            if (!trdQty.equals("") && !trdQty.equals("-") && !trdQty.equals("null")) {
                trdqty = Integer.parseInt(trdQty);
            }
            holder.trdQty.setText(Utilities.rupeeFormat(String.valueOf(trdqty)));
            temp_swipe_layout = holder.swipe_layout;

            try {
                float chng1 = 0;
                // Same sign test as above but with case-sensitive checks; the ltp colour set
                // earlier is replaced here, blue for non-negative and red for negative.
                if (!change.equals("") && !change.equals("-") && !change.equals("null")) {
                    chng1 = Float.valueOf(change);

                }
                if (chng1 >= 0) {
                    holder.ltp.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                    holder.change.setText("+" + Utilities.getFloatFormatedText(change, "%.2f") + "  +" + Utilities.getFloatFormatedText(pctChange, "%.2f") + "%");
                    holder.scripName.setTextColor(context.getResources().getColor(R.color.green_2_0));
                } else {
                    holder.ltp.setTextColor(context.getResources().getColor(R.color.red_2_0));
                    holder.change.setText(Utilities.getFloatFormatedText(change, "%.2f") + "  " + Utilities.getFloatFormatedText(pctChange, "%.2f") + "%");
                    holder.scripName.setTextColor(context.getResources().getColor(R.color.red_2_0));
                }


                // optString can return "" or "-" from the feed, so these fall back to "0" before
                // being parsed as floats.
                if (oldBuyPrice == null || oldBuyPrice.equals("") || oldBuyPrice.equals("-")) {
                    oldBuyPrice = "0";
                }
                if (oldSellPrice == null || oldSellPrice.equals("") || oldSellPrice.equals("-")) {
                    oldSellPrice = "0";
                }
                // With buyPrice "101.5" and oldBuyPrice "100", 101.5 > 100 gives blue; an equal or
                // lower price gives red. An empty buyPrice makes Float.valueOf throw, the catch
                // below handles it, and the buy and sell colours are left as they were.
                if (Float.valueOf(buyPrice) > Float.valueOf(oldBuyPrice)) {
                    holder.buy.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                } else {
                    holder.buy.setTextColor(context.getResources().getColor(R.color.red_2_0));
                }
                if (Float.valueOf(sellPrice) > Float.valueOf(oldSellPrice)) {
                    holder.sell.setTextColor(context.getResources().getColor(R.color.blueStreaming_2_0));
                } else {
                    holder.sell.setTextColor(context.getResources().getColor(R.color.red_2_0));
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(IndicesInfoScripsAdapter):" + Utilities.printErrorStack(e));
            }

            // A new listener is attached on every bind and captures this holder, so it closes this
            // row's swipe layout.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipe_layout.close(true);

                    // v is the delete icon itself, and findViewById returns the view when its own
                    // id matches, so this resolves to the same ImageView.
                    final ImageView imageview = (ImageView) v.findViewById(R.id.imgDelete);

                    watchlistFragment.ctx_remove(Integer.parseInt(imageview.getTag().toString()));

                }
            });

            // Holders are never recycled, so each tag, listener and colour set here stays with the
            // row it was bound for.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onBindViewHolder) : " + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // Throws if setArrayData has not been called, because values starts out null.
        return values.length();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Root row view, also used as the context-menu target and given the scrip code as its id.
         */
        public final View mView;
        private final TextView scripName;
        private final TextView trdQty;
        private final TextView ltp;
        private final TextView change;
        private final TextView buy;
        private final TextView sell;
        /**
         * Hidden view holding the scrip code as text and the date as its tag; onClick reads both.
         */
        private final TextView scripCode;


        private final TextView txt_pos_invisible;

        private final ImageView imgDelete;

        private final FrameLayout frame_layout;
        private final SwipeRevealLayout swipe_layout;
        private final LinearLayout litviewheader2;
        private final RelativeLayout reliewheader;

        public JSONObject mBoundString;

        /**
         * Looks up each child once; the two header containers send their clicks to this holder's
         * onClick.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.txt_watch_scriptName);
            trdQty = (TextView) view.findViewById(R.id.txt_watch_trdQty);
            ltp = (TextView) view.findViewById(R.id.txt_watch_ltp);
            change = (TextView) view.findViewById(R.id.txt_watch_change);
            buy = (TextView) view.findViewById(R.id.txt_watch_buyPrice);
            sell = (TextView) view.findViewById(R.id.txt_watch_sellPrice);
            scripCode = (TextView) view.findViewById(R.id.txt_watch_invisible);
            txt_pos_invisible = (TextView) view.findViewById(R.id.txt_pos_invisible);
            imgDelete = (ImageView) view.findViewById(R.id.imgDelete);

            frame_layout = (FrameLayout) mView.findViewById(R.id.frame_layout);
            swipe_layout = (SwipeRevealLayout) mView.findViewById(R.id.swipe_layout);
            litviewheader2 = (LinearLayout) mView.findViewById(R.id.litviewheader2);
            reliewheader = (RelativeLayout) mView.findViewById(R.id.reliewheader);
            reliewheader.setOnClickListener(this);
            litviewheader2.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public void onClick(View v) {
            try {
                // v is one of the two header containers; if the hidden code view is not among its
                // descendants the lookup gives null and the click does nothing.
                TextView textView = (TextView) v.findViewById(R.id.txt_watch_invisible);
                if (textView == null) {
                    return;
                }
                if (textView.getText().toString().equals("")) {
                    return;
                }
                String scripId = textView.getText().toString();
                // Cast to String because bind stores Utilities.getDate's result as the tag.
                String date = (String) textView.getTag();
                int iscripId = Integer.parseInt(scripId);
                // Codes above 1000000 open fragment 205 with the date; codes 800001 to 1000000
                // open 203; all others open 202 with type "EQ". A code of 500325 therefore goes to
                // 202, and 900001 goes to 203.
                if (iscripId > 1000000) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scripId);
                    bundle.putString("Date", date);
                    App.homeActivity.addFragment(205, bundle);
                    Log.d(App.TAG, "205");
                } else if (iscripId > 800000) {
                    Log.d(App.TAG, "203");
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scripId);
                    App.homeActivity.addFragment(203, bundle);

                } else {
                    Log.d(App.TAG, "202");
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", scripId);
                    bundle.putString("type", "EQ");
                    App.homeActivity.addFragment(202, bundle);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
            }
        }
    }
}
