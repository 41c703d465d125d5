/*
 * Renders a two-row quote screen for a single instrument from pre-split strings. Row 0 inflates a
 * quote layout and fills its labels from values[0]. Row 1 inflates a market-depth layout from
 * values[1] and hands its depth entries to GetQMarketDepthAdapter in a nested ListView. getView
 * picks the layout by position, splits the raw string on its outer separator and passes the pieces
 * to fillQuote or loadMarketDepth, each of which catches and logs its own errors, so a bad field
 * leaves labels unfilled instead of failing the list. Numeric fields are grouped through one
 * shared Formatter that writes into sb, so sb must be emptied after every format call.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;

public class GetQCurrStockTradingAdapter extends ArrayAdapter<String> {
  private final Context context;
  /**
   * Raw row strings: index 0 holds the '@'-separated quote record and index 1 the '#'-separated
   * depth record, and getView reads only these two.
   */
  private final String[] values;
  private StringBuilder sb = new StringBuilder();
  /**
   * Formatter appends into sb, and format returns the Formatter itself, whose text is the whole
   * buffer. Callers read it right after one format call and then reset sb with setLength(0);
   * otherwise the next value would be shown glued to the previous one. Locale.US gives comma
   * grouping, so 1234567 with "%,d" becomes "1,234,567".
   */
  private Formatter formatter = new Formatter(sb, Locale.US);

  public GetQCurrStockTradingAdapter(Context context, String[] values) {
    super(context, R.layout.list_gq_curr_st_data, values);
    this.context = context;
    this.values = values;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is not reused; a fresh row is inflated on every call because rows 0 and 1 use
    // different layouts.
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Only positions 0 and 1 assign rowView; for any other position the method returns null.
    View rowView = null;
    try {
      if (position == 0) {
        rowView = inflater.inflate(R.layout.list_gq_curr_st_data, parent, false);
        String data = values[0];
        // Only the first '@' piece is read by fillQuote; any further pieces are ignored.
        String[] stdata = data.split("\\@");
        fillQuote(rowView, stdata);
      } else if (position == 1) {
        rowView = inflater.inflate(R.layout.list_gq_st_mkt_depth, parent, false);
        String data = values[1];
        String[] stdata = data.split("\\#");
        loadMarketDepth(rowView, stdata);
      }
    } catch (Exception e) {
      Log.e(App.TAG, "Error(GetQCurrStockTradingAdapter):" + Utilities.printErrorStack(e));
    }
    return rowView;

  }

  private void fillQuote(View rowView, String[] stdata) {
    if (stdata != null) {
      try {
        TextView prvclose = (TextView) rowView.findViewById(R.id.lblprvclose);
        TextView open = (TextView) rowView.findViewById(R.id.lblopen);
        TextView high = (TextView) rowView.findViewById(R.id.lblhigh);
        TextView low = (TextView) rowView.findViewById(R.id.lbllow);

        TextView wtd_avg_price = (TextView) rowView.findViewById(R.id.lbl_wtd_avg_price);
        TextView oi_qty = (TextView) rowView.findViewById(R.id.lbl_oi_qty);
        TextView mktval = (TextView) rowView.findViewById(R.id.lbl_ttq_l);
        TextView alltime_high = (TextView) rowView.findViewById(R.id.lbl_alltime_high);
        TextView alltime_low = (TextView) rowView.findViewById(R.id.lbl_alltime_low);
        TextView mkt_lot = (TextView) rowView.findViewById(R.id.lbl_mkt_lot);
        TextView rbi_ref = (TextView) rowView.findViewById(R.id.lbl_rbiref);
        TextView exp_dt = (TextView) rowView.findViewById(R.id.lbl_expiry);

        TextView total_val_not = (TextView) rowView.findViewById(R.id.lbl_to_not);

        TextView total_val_prem = (TextView) rowView.findViewById(R.id.lbl_to_prem);

        // The quote record is comma-separated and fields 7 through 20 are read, so it needs at
        // least 21 fields. A shorter record throws ArrayIndexOutOfBoundsException at the first
        // missing index, the catch logs it, and every label after that point keeps its layout
        // text.
        String[] data = stdata[0].split("\\,");

        prvclose.setText(data[8]);
        open.setText(data[9]);
        high.setText(data[10]);
        low.setText(data[11]);
        wtd_avg_price.setText(data[12]);
        // A quantity of "", "-" or "null" is treated as zero and shown as "0". Any other text must
        // be a plain integer: a value such as "12.5" makes parseInt throw and skips the rest of
        // this method.
        int ttqlval = 0;
        if (!data[14].equals("") &&
            !(data[14].equals("-")) && !data[14].equals("null")) {
          ttqlval = Integer.parseInt(data[14] + "");
        }
        // sb is empty here, both on the first call and after the reset at the end of the previous
        // fillQuote, so the label gets only this number.
        mktval.setText(formatter.format("%,d", ttqlval) + "");

        sb.setLength(0);
        int lblqtyoi = 0;
        if (!data[15].equals("") &&
            !(data[15].equals("-")) && !data[15].equals("null")) {
          lblqtyoi = Integer.parseInt(data[15] + "");
        }
        oi_qty.setText(formatter.format("%,d", lblqtyoi) + "");
        sb.setLength(0);
        alltime_high.setText("" + data[16]);
        alltime_low.setText("" + data[17]);

        mkt_lot.setText("" + data[18]);
        rbi_ref.setText("" + data[19]);
        exp_dt.setText("" + data[7]);

        // The two turnover values get two decimals with grouping, so 1234567.891 becomes
        // "1,234,567.89". These have no placeholder check, so "-" or an empty field throws and
        // leaves the size settings below unapplied.
        total_val_not.setText(formatter.format("%,.2f", Double.parseDouble(data[13] + "")) + "");
        sb.setLength(0);
        total_val_prem.setText(formatter.format("%,.2f", Double.parseDouble(data[20] + "")) + "");
        sb.setLength(0);

        // All value labels use three units below Sizes.textDataSize, the same size settextsizes
        // gives the colons and companion labels.
        prvclose.setTextSize(Sizes.textDataSize - 3);
        open.setTextSize(Sizes.textDataSize - 3);
        high.setTextSize(Sizes.textDataSize - 3);
        low.setTextSize(Sizes.textDataSize - 3);

        wtd_avg_price.setTextSize(Sizes.textDataSize - 3);
        oi_qty.setTextSize(Sizes.textDataSize - 3);
        mktval.setTextSize(Sizes.textDataSize - 3);
        alltime_high.setTextSize(Sizes.textDataSize - 3);
        alltime_low.setTextSize(Sizes.textDataSize - 3);
        mkt_lot.setTextSize(Sizes.textDataSize - 3);
        rbi_ref.setTextSize(Sizes.textDataSize - 3);
        exp_dt.setTextSize(Sizes.textDataSize - 3);
        total_val_not.setTextSize(Sizes.textDataSize - 3);
        total_val_prem.setTextSize(Sizes.textDataSize - 3);

        settextsizes(rowView);
      } catch (Exception e) {
        Log.e(App.TAG, "Error(GetQCurrStockTradingAdapter) fillQuote = " + Utilities.printErrorStack(e));
      }
    }

  }

  /**
   * Applies the same reduced size to the fourteen colon labels and the fourteen labels whose ids
   * end in 1. Each id goes through setsizesinner, so one failed lookup is logged without stopping
   * the rest.
   */
  private void settextsizes(View rowView) {
    try {
      setsizesinner(rowView, R.id.lblcolon1);
      setsizesinner(rowView, R.id.lblcolon2);
      setsizesinner(rowView, R.id.lblcolon3);
      setsizesinner(rowView, R.id.lblcolon4);
      setsizesinner(rowView, R.id.lblcolon5);
      setsizesinner(rowView, R.id.lblcolon6);
      setsizesinner(rowView, R.id.lblcolon7);
      setsizesinner(rowView, R.id.lblcolon8);
      setsizesinner(rowView, R.id.lblcolon9);
      setsizesinner(rowView, R.id.lblcolon10);
      setsizesinner(rowView, R.id.lblcolon11);
      setsizesinner(rowView, R.id.lblcolon12);
      setsizesinner(rowView, R.id.lblcolon13);
      setsizesinner(rowView, R.id.lblcolon14);
      setsizesinner(rowView, R.id.lblprvclose1);
      setsizesinner(rowView, R.id.lblopen1);
      setsizesinner(rowView, R.id.lblhigh1);
      setsizesinner(rowView, R.id.lbllow1);

      setsizesinner(rowView, R.id.lbl_wtd_avg_price1);
      setsizesinner(rowView, R.id.lbl_oi_qty1);
      setsizesinner(rowView, R.id.lbl_ttq_l1);
      setsizesinner(rowView, R.id.lbl_alltime_high1);
      setsizesinner(rowView, R.id.lbl_alltime_low1);
      setsizesinner(rowView, R.id.lbl_mkt_lot1);
      setsizesinner(rowView, R.id.lbl_rbiref1);
      setsizesinner(rowView, R.id.lbl_expiry1);
      setsizesinner(rowView, R.id.lbl_to_not1);
      setsizesinner(rowView, R.id.lbl_to_prem1);
    } catch (Exception e) {
      Log.e(App.TAG, "Error(settextsizes)  = " + Utilities.printErrorStack(e));
    }
  }

  /**
   * A lookup that returns null or a view that is not a TextView throws inside this method's own
   * try, so only that one label is logged and skipped.
   */
  private void setsizesinner(View rowView, int id) {
    try {
      TextView inner = (TextView) rowView.findViewById(id);
      inner.setTextSize(Sizes.textDataSize - 3);
    } catch (Exception e) {
      Log.e(App.TAG, "Error(GetQCurrStockTradingAdapter):" + Utilities.printErrorStack(e));
    }
  }

  /**
   * Sizes the depth layout's headings and totals. The imtitle label is two units larger than the
   * rest (textDataSize - 1 against textDataSize - 3).
   */
  private void settextsizes1(View rowView) {
    try {
      TextView imtitle = (TextView) rowView.findViewById(R.id.imtitle);
      imtitle.setTextSize(Sizes.textDataSize - 1);
      setsizesinner(rowView, R.id.lblgqstbuy);
      setsizesinner(rowView, R.id.lblgqstsell);
      setsizesinner(rowView, R.id.lblgqstquan1);
      setsizesinner(rowView, R.id.lblgqstprice1);
      setsizesinner(rowView, R.id.lblgqstquan2);
      setsizesinner(rowView, R.id.lblgqstprice2);
      setsizesinner(rowView, R.id.lbl_total_buy);
      setsizesinner(rowView, R.id.lbl_total);
      setsizesinner(rowView, R.id.lbl_total_sell);
    } catch (Exception e) {
      Log.e(App.TAG, "Error(settextsizes1):" + Utilities.printErrorStack(e));
    }
  }

  /**
   * Splits the first '#' piece on '|' into depth entries followed by one totals entry, fills the
   * buy and sell totals, and binds the first five entries to the nested ListView.
   */
  private void loadMarketDepth(View rowView, String[] stdata) {
    try {
      if (stdata != null && stdata.length > 0) {
        TextView total_buy = (TextView) rowView.findViewById(R.id.lbl_total_buy);
        TextView total_sell = (TextView) rowView.findViewById(R.id.lbl_total_sell);
        ListView listview = (ListView) rowView.findViewById(R.id.g_listviewmdepth);

        String data = stdata[0];
        String[] aData = data.split("\\|");
        String[] fData = new String[6];
        // Copy all but the last entry; from index 6 on, entries shift back by one
        for (int i = 0; i < aData.length - 1; i++) {
          // With 8 entries, indexes 0 to 5 land in slots 0 to 5, index 6 then replaces slot 5, and
          // index 7 is the totals. With 7 entries, slot 5 keeps index 5. Slot 5 is never passed
          // on, because only slots 0 to 4 are copied below.
          if (i >= 6) {
            fData[i - 1] = aData[i];
          } else {
            fData[i] = aData[i];
          }
        }
        // The last entry holds the totals
        String last = aData[aData.length - 1];
        // The totals entry is comma-separated; field 0 is shown as total buy and field 3 as total
        // sell, so it needs at least four fields.
        String[] lastData = last.split("\\,");
        total_buy.setText(lastData[0]);
        total_sell.setText(lastData[3]);
        // With fewer than five depth entries the trailing slots stay null.
        // GetQMarketDepthAdapter's split then throws inside its try, and that row is shown
        // unfilled.
        listview.setAdapter(new GetQMarketDepthAdapter(context, Arrays.copyOfRange(fData, 0, 5)));
        settextsizes1(rowView);
      }
    } catch (Exception e) {
      Log.e(App.TAG, "Error(GetQCurrStockTradingAdapter) loadMarketDepth:" + Utilities.printErrorStack(e));
    }

  }
}
