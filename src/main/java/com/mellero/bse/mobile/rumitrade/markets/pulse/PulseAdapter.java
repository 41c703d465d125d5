/*
 * Binds FeedItem rows to pulse cards showing symbol, event description coloured by event type,
 * close price, and event time. The item list is passed in and shared with the owning fragment; add
 * appends to it and redraws everything. firstMilliToday, fixed at construction, decides whether a
 * card shows a clock time (event later than midnight) or a day and month. Tapping a card whose
 * instrument ID contains "XBOM-" opens GetQuoteActivity with the part after the first hyphen as
 * the scrip code.
 */
package com.mellero.bse.mobile.rumitrade.markets.pulse;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.GetQuoteActivity;
import com.mellero.bse.mobile.rumitrade.api.feeds.FeedItem;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PulseAdapter  extends RecyclerView.Adapter {
    private final List<FeedItem> mMessageList;
    private final MarketsActivity activity;
    /**
     * timeFormat is 12-hour with an AM/PM marker; dateFormat is day number and short month name;
     * both use the default locale and time zone.
     */
    SimpleDateFormat timeFormat= new SimpleDateFormat("hh:mm a");
    SimpleDateFormat dateFormat= new SimpleDateFormat("dd MMM");
    /**
     * Computed once in the constructor, so every comparison uses the midnight that started the day
     * the adapter was built.
     */
    final long firstMilliToday;

    /**
     * The list is kept by reference, so a clear() by the fragment is seen here after
     * notifyDataSetChanged.
     */
    public PulseAdapter(List<FeedItem> mMessageList, MarketsActivity activity) {
        this.mMessageList = mMessageList;
        this.activity=activity;

        // The hour, minute, second and millisecond are set to 0 to get the start of today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        firstMilliToday=c.getTimeInMillis();
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the event category.
    @Override
    public int getItemViewType(int position) {
        // A null category gives type 1, "QUANT" gives 0, anything else gives -1.
        FeedItem message = mMessageList.get(position);

        if (message.getEventCategory() == null) {
            return 1;
        } else if ("QUANT".equals(message.getEventCategory())) {
            return 0;
        }
        return -1; // Not supported
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Both branches inflate the same layout into the same holder type, so every view type gets
        // a TechnicalEventItemHolder.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.markets_card_pulse_item, parent, false);
            return new TechnicalEventItemHolder(view);
        }

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.markets_card_pulse_item, parent, false);
        return new TechnicalEventItemHolder(view);
    }

    // Passes the feed item object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItem message = mMessageList.get(position);

        // Only view type 0, a QUANT item, calls bind.
        switch (getItemViewType(position)) {
            case 0:
                ((TechnicalEventItemHolder) holder).bind(message);
        }
    }

    /**
     * Appends to the shared list and redraws the whole list rather than inserting one row.
     */
    public void add(FeedItem pulse) {
        mMessageList.add(pulse);
        notifyDataSetChanged();
    }

    private class TechnicalEventItemHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder so bind does not search the view tree on every scroll.
         */
        final TextView instrumentName, description, price, time;
        final View itemView;

        TechnicalEventItemHolder(View itemView) {
            super(itemView);
            instrumentName = (TextView) itemView.findViewById(R.id.card_pulse_item_symbol);
            description = (TextView) itemView.findViewById(R.id.card_pulse_item_event);
            price = (TextView) itemView.findViewById(R.id.card_pulse_item_price);
            time = (TextView) itemView.findViewById(R.id.eventTime);
            this.itemView = itemView;
        }

        void bind(final FeedItem message) {
            try {
                description.setText(message.getEventDescription());
                // A null type is mapped to "" because switching on a null String throws; "" falls
                // to the default colour.
                switch (message.getEventType() == null ? "" : message.getEventType()) {
                    case "GAP_UP":
                    case "MONTHLY_HIGH":
                    case "YEARLY_HIGH":
                    case "BULLISH_ENGULFING":
                    case "TREND_CHANGE_UP":
                        description.setTextColor(ContextCompat.getColor(activity, R.color.colorUpDirection));
                        break;
                    case "GAP_DOWN":
                    case "MONTHLY_LOW":
                    case "YEARLY_LOW":
                    case "BEARISH_ENGULFING":
                    case "TREND_CHANGE_DOWN":
                        description.setTextColor(ContextCompat.getColor(activity, R.color.colorDownDirection));
                        break;
                    default:
                        description.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        break;
                }
                instrumentName.setText(message.getSymbol());
                // A missing close price leaves the price empty.
                price.setText(message.getModelClose() == null ? "" : message.getModelClose().toString());

                // Strictly after midnight shows the time; an event exactly at midnight or earlier
                // shows the date, e.g. firstMilliToday + 1 shows a time.
                if(message.getEventTimestamp()>firstMilliToday) {
                    time.setText(timeFormat.format(new Timestamp(message.getEventTimestamp())));
                }else{
                    time.setText(dateFormat.format(new Timestamp(message.getEventTimestamp())));
                }
                // Set on every bind, replacing the listener a recycled view held for its previous
                // item.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String instrumentID = message.getInstrumentID();
                            String scrip = message.getSymbol();

                            // For "XBOM-500325" the scrip code becomes "500325"; a null instrument
                            // ID throws inside the try and the tap does nothing.
                            if (instrumentID.contains("XBOM-")) {
                                String scripCode = instrumentID.substring(instrumentID.indexOf("-") + 1);

                                Intent intentGetCash = new Intent(activity, GetQuoteActivity.class);
                                intentGetCash.putExtra("scrips", scripCode);
                                intentGetCash.putExtra("type", "EQ");
                                intentGetCash.putExtra("scripName", scrip);
                                activity.startActivity(intentGetCash);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                // Any failure while binding is logged and the card is left partly filled.
                Log.e("Watchlistadapter","error loading pulse item",e);
            }
        }
    }
}
