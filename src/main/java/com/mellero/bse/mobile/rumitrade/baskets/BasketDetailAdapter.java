/*
 * Fills the basket stock rows. Each row shows the symbol, the date it was added, the last traded
 * price, the percent change since entry coloured up or down, and an event description. Tapping a
 * row whose instrument id contains "XBOM-" opens GetQuoteActivity with the code after the first
 * dash. The item list is the one owned by BasketDetailActivity, which adds rows and notifies this
 * adapter.
 */
package com.mellero.bse.mobile.rumitrade.baskets;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.Common;
import com.mellero.bse.mobile.rumitrade.GetQuoteActivity;
import com.mellero.bse.mobile.rumitrade.api.baskets.BasketItem;

import java.sql.Timestamp;
import java.util.List;

/**
 * Package-private and created only by BasketDetailActivity, which also serves as the context for
 * colours and intents.
 */
class BasketDetailAdapter extends RecyclerView.Adapter {
  private final List<BasketItem> mMessageList;
  private final BasketDetailActivity activity;

  public BasketDetailAdapter(List<BasketItem> messageList, BasketDetailActivity activity) {
    mMessageList = messageList;
    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    // Logs the size every time the RecyclerView asks for the count.
    Log.i("basketdetailadapter", "size:" + mMessageList.size());
    return mMessageList.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.card_basket_detail_item, parent, false);
    return new WatchlistItemViewHolder(view);
  }

  // Passes the basket item to a ViewHolder so that the contents can be bound to UI.
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    BasketItem message = mMessageList.get(position);
    ((WatchlistItemViewHolder) holder).bind(message);
  }


  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  private class WatchlistItemViewHolder extends RecyclerView.ViewHolder {
    final TextView instrumentName;
    final TextView added_date;
    final TextView description;
    final TextView price;
    final TextView pct_change;
    /**
     * This field hides the inherited itemView, but both refer to the same row view assigned in the
     * constructor.
     */
    final View itemView;

    WatchlistItemViewHolder(View itemView) {
      super(itemView);
      instrumentName = itemView.findViewById(R.id.pulse_event_item_instrument_name);
      added_date = itemView.findViewById(R.id.basket_detail_entry_date);
      description = itemView.findViewById(R.id.card_stock_price_description);
      price = itemView.findViewById(R.id.pulse_event_item_now);
      pct_change = itemView.findViewById(R.id.card_stock_price_pct_change);
      this.itemView = itemView;
    }

    void bind(final BasketItem message) {
      try {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              String instrumentID = message.getInstrumentID();
              String scripName = message.getSymbol();
              // For example, "XBOM-500325" has its first dash at index 4, so the substring from 5
              // gives "500325". Ids without "XBOM-" make the tap do nothing, and a null id throws
              // and is printed below.
              if (instrumentID.contains("XBOM-")) {
                String scripID = instrumentID.substring(instrumentID.indexOf("-") + 1);
                Intent getRates = new Intent(activity, GetQuoteActivity.class);
                getRates.putExtra("scrips", scripID);
                getRates.putExtra("type", "EQ");
                getRates.putExtra("scripName", scripName);
                activity.startActivity(getRates);
              }
            }catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        instrumentName.setText(message.getSymbol());
        if (message.getEntryMillis() != null) {
          // The entry time in milliseconds is wrapped in a Timestamp, a java.util.Date subclass,
          // so the shared formatter can render it as a date.
          added_date.setText("(Added " + Common.SimpleDateFormatter.format(new Timestamp(message.getEntryMillis())) + ")");
        } else {
          // Views are recycled, so each missing field is cleared here; otherwise it would keep the
          // previous item's text.
          added_date.setText("");
        }
        if (message.getLastTradedPrice() != null) {
          price.setText(Common.getFormattedRupee(message.getLastTradedPrice()));
        } else {
          price.setText("");
        }
        if (message.getEntryPrice() != null && message.getLastTradedPrice() != null) {
          // The change is (last − entry) / entry × 100, so entry 200 and last 230 give 15.0,
          // printed with the same formatter as prices plus "%".
          pct_change.setText(Common.getFormattedRupee(((message.getLastTradedPrice() - message.getEntryPrice()) / message.getEntryPrice() * 100.0)) + "%");
          // Only a strictly higher price gets the up colour; equal prices use the down colour.
          if (message.getLastTradedPrice() > message.getEntryPrice()) {
            pct_change.setTextColor(ContextCompat.getColor(activity, R.color.colorUpDirection));
          } else {
            pct_change.setTextColor(ContextCompat.getColor(activity, R.color.colorDownDirection));
          }
        } else {
          pct_change.setText("");
        }
        if (message.getEventDescription() != null) {
          description.setText(message.getEventDescription());
        } else {
          description.setText("");
        }

      } catch (Exception e) {
        // Fields set before an exception keep their new values, and the rest keep whatever the
        // recycled view showed before.
        Log.e(BasketDetailActivity.LOG_TAG, "Exception", e);
      }
    }
  }
}
