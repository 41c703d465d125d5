/*
 * Binds news FeedItems to card rows of a RecyclerView. The constructor fixes the local midnight of
 * the day it runs. bind shows each item's time as a 12-hour clock time when it falls after that
 * midnight, and as day and month otherwise. Each bound card gets a click listener that opens
 * GetQuoteActivity for instruments whose id contains "XBOM-", passing the code after the first
 * '-'.
 */
package com.mellero.bse.mobile.rumitrade.markets.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.GetQuoteActivity;
import com.mellero.bse.mobile.rumitrade.api.feeds.FeedItem;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;
import com.mellero.bse.mobile.utility.Utilities;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * News items as cards: the stock, the headline and its time (a clock time for today, else day and
 * month). A tap on a BSE stock's card opens its quote.
 */
public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Held, not copied; add appends to this same list.
     */
    private final List<FeedItem> mMessageList;
    private final MarketsActivity activity;
    /**
     * "hh" is the 12-hour clock, so the "a" marker is what tells morning from evening.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
    final long firstMilliToday;

    public FeedAdapter(List<FeedItem> mMessageList, MarketsActivity activity) {
        this.mMessageList = mMessageList;
        this.activity = activity;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of the day the adapter was built, in the device's time zone; it is
        // not moved while the adapter lives.
        firstMilliToday = c.getTimeInMillis();
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.markets_card_news_item, parent, false);
        return new NewsItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NewsItemHolder) holder).bind(mMessageList.get(position));
    }

    public void add(FeedItem item) {
        mMessageList.add(item);
        // Redraws every row, not just the new last one.
        notifyDataSetChanged();
    }

    private class NewsItemHolder extends RecyclerView.ViewHolder {
        final TextView symbol, headline, time;

        NewsItemHolder(View itemView) {
            super(itemView);
            symbol = (TextView) itemView.findViewById(R.id.card_news_item_symbol);
            headline = (TextView) itemView.findViewById(R.id.card_news_item_headline);
            time = (TextView) itemView.findViewById(R.id.card_news_item_time);
        }

        void bind(final FeedItem message) {
            try {
                symbol.setText(message.getSymbol());
                headline.setText(message.getEventDescription());
                Timestamp when = new Timestamp(message.getEventTimestamp());
                // Strictly later: an event stamped exactly at midnight shows as a date. E.g. with
                // the adapter built at 14:00, an event at 09:15 the same day shows "09:15 AM",
                // while one from the evening before shows its day and month.
                time.setText(message.getEventTimestamp() > firstMilliToday ? timeFormat.format(when) : dateFormat.format(when));
                // Set on every bind because holders are recycled, so the listener must capture the
                // item shown now.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String instrumentID = message.getInstrumentID();
                            if (instrumentID != null && instrumentID.contains("XBOM-")) {
                                Intent quote = new Intent(activity, GetQuoteActivity.class);
                                // The code after the first '-', e.g. "XBOM-500325" gives "500325";
                                // a tap on an item without "XBOM-" in its id does nothing.
                                quote.putExtra("scrips", instrumentID.substring(instrumentID.indexOf("-") + 1));
                                quote.putExtra("type", "EQ");
                                quote.putExtra("scripName", message.getSymbol());
                                activity.startActivity(quote);
                            }
                        } catch (Exception e) {
                            Log.e(App.TAG, "Error(FeedAdapter.onClick):" + Utilities.printErrorStack(e));
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(App.TAG, "Error(FeedAdapter.bind):" + Utilities.printErrorStack(e));
            }
        }
    }
}
