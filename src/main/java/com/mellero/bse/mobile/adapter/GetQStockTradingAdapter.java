/*
 * Renders a stock's trading detail as list rows 0 to 3, each fed by the string at the same index
 * of the values array: quote figures, market depth, highs and lows, and a price band. getView
 * picks the layout and parser by position, and getCount leaves out the last row when the
 * price-band string is empty or "[]". The parsers share one StringBuilder-backed Formatter, so
 * each one clears the builder before it formats a number. Market depth and price band pass their
 * parsed rows to nested list adapters. Each method catches and logs its own exceptions, so a bad
 * string leaves its row partly filled and the list still shows.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.text.Html;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQStockTradingAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * Shared output buffer of formatter below. Format appends to it, so every numeric label clears
	 * it with setLength(0) first; without that, earlier numbers would carry into the next label.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Locale.US fixes "%,.2f" to comma grouping and a dot decimal whatever the device locale, e.g.
	 * 1234.5 becomes "1,234.50".
	 */
	private Formatter formatter = new Formatter(sb, Locale.US);

	/**
	 * values is read at indices 0 to 3 as the quote, depth, high-low and price-band strings; the
	 * same array backs the superclass.
	 */
	public GetQStockTradingAdapter(Context context, String[] values) {
		super(context, R.layout.list_gq_st_data, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stays null for any position above 3, or when inflation throws, and that null is what is
		// returned.
		View rowView = null;
		// convertView is never reused: a fresh row is inflated on each call, which keeps each of
		// the four positions on its own layout.
		try {
			if (position == 0) {
				/**
				 * Load Quotes
				 */
				rowView = inflater.inflate(R.layout.list_gq_st_data, parent, false);
				// fillQuote only reads segment 0 of this '#' split.
				String[] data = values[0].split("\\#");
				fillQuote(rowView, data);
			} else if (position == 1) {
				/**
				 * Load Market Depth
				 */
				rowView = inflater.inflate(R.layout.list_gq_st_mkt_depth, parent, false);
				// loadMarketDepth reads segment 1, so this string needs at least one '#' or the
				// row is left empty.
				String[] data = values[1].split("\\#");
				loadMarketDepth(rowView, data);
			} else if (position == 2) {
				/**
				 * Load Highs and Low and MTH
				 */
				rowView = inflater.inflate(R.layout.list_gq_st_high_lows, parent, false);
				// fillHighLows only reads segment 0 of this split.
				String[] data = values[2].split("\\#");
				fillHighLows(rowView, data);
			} else if (position == 3) {
				/**
				 * Load price band data
				 */
				rowView = inflater.inflate(R.layout.list_gq_st_price_band, parent, false);
				// The price-band string is passed whole, without splitting.
				loadPriceBand(rowView, values[3]);
			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter):" + Utilities.printErrorStack(e));
		}
		return rowView;
	}

	@Override
	public int getCount() {
		try {
			// Row 3 is counted only when the price-band string is neither empty nor "[]"; with
			// four entries this gives 3 or 4 rows. An array shorter than four throws here and the
			// adapter then reports 0 rows.
			if (values[3].length() == 0 || values[3].equalsIgnoreCase("[]")) {
				return values.length - 1;
			} else {
				return values.length;
			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter.getCount):" + Utilities.printErrorStack(e));
		}
		return 0;
	}

	/**
	 * private functions
	 */

	private void fillQuote(View rowView, String[] quote) {

		if (quote != null) {

			try {

				TextView lblprvclose = (TextView) rowView.findViewById(R.id.lblprvclose);// 7
				TextView lblopen = (TextView) rowView.findViewById(R.id.lblopen);// 8
				TextView lblhigh = (TextView) rowView.findViewById(R.id.lblhigh); // 9
				TextView lbllow = (TextView) rowView.findViewById(R.id.lbllow); // 10
				TextView lbl_wtd_avg_price = (TextView) rowView.findViewById(R.id.lbl_wtd_avg_price); // 11
				TextView lbltradedvalue = (TextView) rowView.findViewById(R.id.lbl_tradedvalue_l); // 14
				TextView lblupper_ckt = (TextView) rowView.findViewById(R.id.lbl_upper_ckt); // 12
				TextView lblttq = (TextView) rowView.findViewById(R.id.lbl_ttq_l); // 15
				TextView lbllower_ckt = (TextView) rowView.findViewById(R.id.lbl_lower_ckt); // 13
				TextView lbl_2w_avg_q_l = (TextView) rowView.findViewById(R.id.lbl_2w_avg_q_l); // 17
				TextView lbl_mcap_full_cr = (TextView) rowView.findViewById(R.id.lbl_mcap_full_cr); // 20
				TextView lbl_mcap_ff_cr = (TextView) rowView.findViewById(R.id.lbl_mcap_ff_cr); // 19
				TextView lbl_face_value = (TextView) rowView.findViewById(R.id.lbl_face_value);// 3
				TextView lbl_isin_value = (TextView) rowView.findViewById(R.id.lbl_isin_value);// 22

				// Fields 3, 7 to 15, 17, 19, 20 and 22 are read, so fewer than 23 comma fields
				// throws; the catch below logs it and labels not yet set keep their layout text.
				String[] quotes = quote[0].split("\\,");

				sb.setLength(0);

				// A field that is "", "-" or "null" counts as 0 and shows "0.00"; any other
				// non-numeric text makes parseFloat throw and stops the fill at that field.
				float prvclose = (!quotes[7].equals("") && !quotes[7].equals("-") && !quotes[7].equals("null")) ? Float
						.parseFloat(quotes[7]) : 0;
				// format returns the Formatter itself; toString gives the builder's contents,
				// which hold only this number because the builder was just cleared.
				lblprvclose.setText(formatter.format("%,.2f", prvclose).toString());

				sb.setLength(0);

				float open = (!quotes[8].equals("") && !quotes[8].equals("-") && !quotes[8].equals("null")) ? Float
						.parseFloat(quotes[8]) : 0;
				lblopen.setText(formatter.format("%,.2f", open).toString());

				sb.setLength(0);

				float high = (!quotes[9].equals("") && !quotes[9].equals("-") && !quotes[9].equals("null")) ? Float
						.parseFloat(quotes[9]) : 0;
				lblhigh.setText(formatter.format("%,.2f", high).toString());

				sb.setLength(0);

				float low = (!quotes[10].equals("") && !quotes[10].equals("-") && !quotes[10].equals("null")) ? Float
						.parseFloat(quotes[10]) : 0;
				lbllow.setText(formatter.format("%,.2f", low).toString());

				sb.setLength(0);

				float wtd_avg_q = (!quotes[11].equals("") && !quotes[11].equals("-") && !quotes[11].equals("null")) ? Float
						.parseFloat(quotes[11]) : 0;
				lbl_wtd_avg_price.setText(formatter.format("%,.2f", wtd_avg_q).toString());

				sb.setLength(0);

				float upper = (!quotes[12].equals("") && !quotes[12].equals("-") && !quotes[12].equals("null")) ? Float
						.parseFloat(quotes[12]) : 0;
				lblupper_ckt.setText(formatter.format("%,.2f", upper).toString());

				sb.setLength(0);

				float lower = (!quotes[13].equals("") && !quotes[13].equals("-") && !quotes[13].equals("null")) ? Float
						.parseFloat(quotes[13]) : 0;
				lbllower_ckt.setText(formatter.format("%,.2f", lower).toString());

				sb.setLength(0);

				float tradedvalue = (!quotes[14].equals("") && !quotes[14].equals("-") && !quotes[14].equals("null")) ? Float
						.parseFloat(quotes[14]) : 0;
				lbltradedvalue.setText(formatter.format("%,.2f", tradedvalue).toString());

				sb.setLength(0);

				float ttq = (!quotes[15].equals("") && !quotes[15].equals("-") && !quotes[15].equals("null")) ? Float
						.parseFloat(quotes[15]) : 0;
				lblttq.setText(formatter.format("%,.2f", ttq).toString());

				sb.setLength(0);

				float avg_2wk = (!quotes[17].equals("") && !quotes[17].equals("-") && !quotes[17].equals("null")) ? Float
						.parseFloat(quotes[17]) : 0;
				lbl_2w_avg_q_l.setText(formatter.format("%,.2f", avg_2wk).toString());

				sb.setLength(0);

				float mcap_ff = (!quotes[19].equals("") && !quotes[19].equals("-") && !quotes[19].equals("null")) ? Float
						.parseFloat(quotes[19]) : 0;
				lbl_mcap_ff_cr.setText(formatter.format("%,.2f", mcap_ff).toString());

				sb.setLength(0);

				float mcap_full = (!quotes[20].equals("") && !quotes[20].equals("-") && !quotes[20].equals("null")) ? Float
						.parseFloat(quotes[20]) : 0;
				lbl_mcap_full_cr.setText(formatter.format("%,.2f", mcap_full).toString());

				sb.setLength(0);

				float face_val = (!quotes[3].equals("") && !quotes[3].equals("-") && !quotes[3].equals("null")) ? Float
						.parseFloat(quotes[3]) : 0;
				lbl_face_value.setText(formatter.format("%,.2f", face_val).toString());

				// Field 22 is shown as text, without parsing.
				lbl_isin_value.setText(quotes[22]);

				// Every value label is set three units below the shared data size, the same size
				// settextsizes1 gives the captions.
				lblprvclose.setTextSize(Sizes.textDataSize - 3);
				lblopen.setTextSize(Sizes.textDataSize - 3);
				lblhigh.setTextSize(Sizes.textDataSize - 3);
				lbllow.setTextSize(Sizes.textDataSize - 3);
				lbl_wtd_avg_price.setTextSize(Sizes.textDataSize - 3);
				lbltradedvalue.setTextSize(Sizes.textDataSize - 3);
				lblupper_ckt.setTextSize(Sizes.textDataSize - 3);
				lblttq.setTextSize(Sizes.textDataSize - 3);
				lbllower_ckt.setTextSize(Sizes.textDataSize - 3);
				lbl_2w_avg_q_l.setTextSize(Sizes.textDataSize - 3);
				lbl_mcap_full_cr.setTextSize(Sizes.textDataSize - 3);
				lbl_mcap_ff_cr.setTextSize(Sizes.textDataSize - 3);
				lbl_face_value.setTextSize(Sizes.textDataSize - 3);
				lbl_isin_value.setTextSize(Sizes.textDataSize - 3);

				settextsizes1(rowView);

			} catch (Exception e) {
				Log.e(App.TAG, "Error(GetQStockTradingAdapter) fillquote:" + Utilities.printErrorStack(e));
			}
		}
	}

	private void loadMarketDepth(View rowView, String[] depthContent) {
		try {
			// Needs at least two '#' segments; segment 1 holds '|'-separated depth rows whose
			// final entry is the totals line.
			if (depthContent != null && depthContent.length > 1) {
				TextView lbl_total_buy = (TextView) rowView.findViewById(R.id.lbl_total_buy);
				TextView lbl_total_sell = (TextView) rowView.findViewById(R.id.lbl_total_sell);

				ListView lstView = (ListView) rowView.findViewById(R.id.g_listviewmdepth);
				String[] depths = depthContent[1].split("\\|");

				// The loop skips the totals entry. Segments 0 to 5 go to slots 0 to 5, and a
				// segment at index 6 goes to slot 5, replacing what was there.
				String[] toSend = new String[6];
				for (int i = 0; i < depths.length - 1; i++) {
					if (i >= 6) {
						toSend[i - 1] = depths[i];
					} else {
						toSend[i] = depths[i];
					}
				}

				// In the totals line, field 0 is shown as the buy total and field 3 as the sell
				// total; fields 1 and 2 are not read.
				String[] srs = depths[depths.length - 1].split("\\,");

				lbl_total_buy.setText(srs[0]);
				lbl_total_sell.setText(srs[3]);

				// Only slots 0 to 4 reach the depth adapter. Example: five segments (four rows
				// plus totals) fill slots 0 to 3, and slot 4 stays null.
				lstView.setAdapter(new GetQMarketDepthAdapter(context, Arrays.copyOfRange(toSend, 0, 5)));

				settextsizes2(rowView);

			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter) loadMarketDepth:" + Utilities.printErrorStack(e));
		}
	}

	private void fillHighLows(View rowView, String[] data) {
		if (data != null) {

			try {
				TextView lbl52_wk_h_adj = (TextView) rowView.findViewById(R.id.lbl52_wk_h_adj);// 0
				TextView lbl52_wk_l_adj = (TextView) rowView.findViewById(R.id.lbl52_wk_l_adj);// 3
				TextView lbl52_wk_h_un = (TextView) rowView.findViewById(R.id.lbl52_wk_h_un);// 6
				TextView lbl52_wk_l_un = (TextView) rowView.findViewById(R.id.lbl52_wk_l_un);// 9
				TextView lblmonth_h = (TextView) rowView.findViewById(R.id.lblmonth_h);// 12
				TextView lblmonth_l = (TextView) rowView.findViewById(R.id.lblmonth_l);// 15

				TextView tv52_wk_h_adj = (TextView) rowView.findViewById(R.id.lbl52_wk_h_adj_);// 0
				TextView tv52_wk_l_adj = (TextView) rowView.findViewById(R.id.lbl52_wk_l_adj_);// 3
				TextView tv52_wk_h_un = (TextView) rowView.findViewById(R.id.lbl52_wk_h_un_);// 6
				TextView tv52_wk_l_un = (TextView) rowView.findViewById(R.id.lbl52_wk_l_un_);// 9
				TextView tvmonth_h = (TextView) rowView.findViewById(R.id.lblmonth_h_);// 12
				TextView tvmonth_l = (TextView) rowView.findViewById(R.id.lblmonth_l_);// 15

				// Needs at least 18 '@' fields, read as six groups of three: caption, number, and
				// a line shown under the number, e.g. hl[0], hl[1], hl[2] for the first group.
				String[] hl = data[0].split("\\@");

				tv52_wk_h_adj.setText(hl[0]);
				tv52_wk_l_adj.setText(hl[3]);
				tv52_wk_h_un.setText(hl[6]);
				tv52_wk_l_un.setText(hl[9]);
				tvmonth_h.setText(hl[12]);
				tvmonth_l.setText(hl[15]);

				sb.setLength(0);

				// Concatenating the Formatter calls its toString, giving the cleared builder's
				// single number. These values have no "-" or "" fallback, so such text throws and
				// leaves the remaining labels unset.
				lbl52_wk_h_adj.setText(formatter.format("%,.2f", Float.parseFloat(hl[1])) + "\n" + hl[2]);

				sb.setLength(0);

				lbl52_wk_l_adj.setText(formatter.format("%,.2f", Float.parseFloat(hl[4])) + "\n" + hl[5]);

				sb.setLength(0);

				lbl52_wk_h_un.setText(formatter.format("%,.2f", Float.parseFloat(hl[7])) + "\n" + hl[8]);

				sb.setLength(0);

				lbl52_wk_l_un.setText(formatter.format("%,.2f", Float.parseFloat(hl[10])) + "\n" + hl[11]);

				sb.setLength(0);

				lblmonth_h.setText(formatter.format("%,.2f", Float.parseFloat(hl[13])) + "\n" + hl[14]);

				sb.setLength(0);

				lblmonth_l.setText(formatter.format("%,.2f", Float.parseFloat(hl[16])) + "\n" + hl[17]);

				// The TextView overload logs and carries on when a view is null, so one missing
				// label does not stop the rest.
				setsizesinner(tv52_wk_h_adj);
				setsizesinner(tv52_wk_l_adj);
				setsizesinner(tv52_wk_h_un);
				setsizesinner(tv52_wk_l_un);
				setsizesinner(tvmonth_h);
				setsizesinner(tvmonth_l);

				setsizesinner(lbl52_wk_h_adj);
				setsizesinner(lbl52_wk_l_adj);
				setsizesinner(lbl52_wk_h_un);
				setsizesinner(lbl52_wk_l_un);
				setsizesinner(lblmonth_h);
				setsizesinner(lblmonth_l);

				settextsizes3(rowView);
			} catch (Exception e) {
				Log.e(App.TAG, "Error(GetQStockTradingAdapter) fillHighLows:" + Utilities.printErrorStack(e));
			}
		}
	}

	private void loadPriceBand(View rowView, String priceband) {
		try {
			// Strings of length 0 or 1 leave the inflated layout unfilled.
			if (priceband != null && priceband.length() > 1) {
				TextView imtitle = (TextView) rowView.findViewById(R.id.imtitle);
				imtitle.setTextSize(Sizes.textDataSize - 1);
				ListView lstView = (ListView) rowView.findViewById(R.id.g_listviewmdepth);
				// The comma text is first rebuilt as JSON, then read back by key; a malformed
				// result makes the JSONObject constructor or a getter throw, which is caught
				// below.
				String jsonString = getJSonPriceBandData(priceband);
				JSONObject jObj = new JSONObject(jsonString);
				String dt = jObj.getString("dttm");
				String perchg = jObj.getString("perchg");
				JSONArray json = jObj.getJSONArray("data");

				String title = context.getString(R.string.gq_price_band);
				// Shows the bold caption followed, in grey, by "As on <dttm> : (<perchg>)".
				imtitle.setText(Html.fromHtml("<B>" + context.getString(R.string.gq_price_band)
						+ "</B><font color=\"#5f5f5f\"> As on " + dt + " : (" + perchg + ")"));
				lstView.setAdapter(new GetQPriceBandAdapter(context, json));
			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter) loadMarketDepth:" + Utilities.printErrorStack(e));
		}
	}

	/**
	 * Turns a comma list of "key:value" fields into {dttm, perchg, data:[{name, upper, lower},
	 * ...]}. Each value is inserted as it stands, with no added quotes, so it becomes the JSON
	 * token; on an exception the partly built text, or "", is returned.
	 */
	private String getJSonPriceBandData(String priceband) {

		String js = "";

		try {
			String[] split = priceband.split(",");

			String dttm = split[0];
			String perchg = split[1];
			js = "{\"dttm\" : " + After(dttm) + ",";
			js += "\"perchg\" : " + After(perchg) + ",";
			js += "\"data\" : [{";

			int v = 0;

			// Entry count is (length - 2) / 3 with integer division: 8, 9 or 10 fields all give 2
			// entries, and leftover fields are ignored. With no entries the loop is skipped and
			// data becomes [{}].
			for (int m = 0; m < (split.length - 2) / 3; m++) {
				// v is the index of the entry's name field: the first pass adds 3 and then resets
				// it to 2, and later passes add 3, giving 2, 5, 8 and so on.
				v += 3;
				if (m == 0)
					v = 2;

				js += "\"name\" : " + After(split[v]) + ",";
				js += "\"upper\" : " + After(split[v + 1]) + ",";
				js += "\"lower\" : " + After(split[v + 2]);
				// "},{" goes between entries but not after the last one, so the closing "}]}" ends
				// the array correctly.
				if (m != ((split.length - 2) / 3) - 1)
					js += "},{";
			}

			js += "}]}";

		} catch (Exception e) {
			Log.e(App.TAG, "Error(getPJSonPriceBandData) loadMarketDepth:" + Utilities.printErrorStack(e));
		}

		return js;
	}

	/**
	 * Example: "upper:105.5" gives "105.5". A value that itself contains colons keeps only the
	 * text after the final colon.
	 */
	private String After(String value) {
		// Get position of last ':'.
		int posLastColon = value.lastIndexOf(":");
		// If there is no ':'.
		if (posLastColon == -1)
			return "";
		// If ':' is last character.
		if (posLastColon + 1 >= value.length())
			return "";
		// Otherwise, return substring.
		return value.substring(posLastColon + 1);
	}

	/**
	 * Note: the inner view may be missing; any error is logged.
	 * 
	 * @param rowView
	 * @param id
	 */
	private void setsizesinner(View rowView, int id) {
		// findViewById returns null for an id absent from rowView, and the resulting exception is
		// logged here, so the caller's list of ids continues.
		try {
			TextView tview = (TextView) rowView.findViewById(id);
			tview.setTextSize(Sizes.textDataSize - 3);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(e));
		}
	}

	/**
	 * Same catch-and-log for a view that has already been looked up.
	 */
	private void setsizesinner(TextView tview) {
		try {
			tview.setTextSize(Sizes.textDataSize - 3);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(e));
		}
	}

	/**
	 * Sizes the colon and caption labels of the quote row to textDataSize - 3, matching its value
	 * labels.
	 */
	private void settextsizes1(View rowView) {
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
			setsizesinner(rowView, R.id.lbl_tradedvalue_l1);
			setsizesinner(rowView, R.id.lbl_upper_ckt1);
			setsizesinner(rowView, R.id.lbl_ttq_l1);
			setsizesinner(rowView, R.id.lbl_lower_ckt1);
			setsizesinner(rowView, R.id.lbl_2w_avg_q_l1);
			setsizesinner(rowView, R.id.lbl_mcap_full_cr1);
			setsizesinner(rowView, R.id.lbl_mcap_ff_cr1);
			setsizesinner(rowView, R.id.lbl_face);
			setsizesinner(rowView, R.id.lbl_isin);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(settextsizes1) :" + Utilities.printErrorStack(e));
		}

	}

	private void settextsizes2(View rowView) {

		try {
			TextView imtitle = (TextView) rowView.findViewById(R.id.imtitle);
			// The title is textDataSize - 1, two units larger than the column labels that follow.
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
			Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(e));
		}
	}

	private void settextsizes3(View rowView) {

		try {
			// The high-low layout reuses the ids lblcolon1 to lblcolon6; the lookup is within
			// rowView, so these are that layout's own views.
			TextView imtitle_hl = (TextView) rowView.findViewById(R.id.imtitle_hl);
			imtitle_hl.setTextSize(Sizes.textDataSize - 1);

			setsizesinner(rowView, R.id.lblcolon1);
			setsizesinner(rowView, R.id.lblcolon2);
			setsizesinner(rowView, R.id.lblcolon3);
			setsizesinner(rowView, R.id.lblcolon4);
			setsizesinner(rowView, R.id.lblcolon5);
			setsizesinner(rowView, R.id.lblcolon6);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(e));
		}
	}

}
