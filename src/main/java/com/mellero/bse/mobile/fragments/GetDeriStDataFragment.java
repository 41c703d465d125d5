/*
 * Fills the quote statistics table from the "result" argument, which is the cleaned quote text
 * passed by GetDeriQStockTradingFragment. onCreateView splits it on '@', and fillQuote reads comma
 * fields 9 to 20 of the first part. Some fields are shown as raw text; the numeric ones are
 * formatted with US grouping through a shared Formatter. settextsizes then sizes the static
 * captions, and any failure is logged with the layout returned as far as it was filled.
 */
package com.mellero.bse.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;
import java.util.Locale;

public class GetDeriStDataFragment extends Fragment {
	private String strResult = "";
	/**
	 * The Formatter appends into sb, so sb must be cleared after each format call; otherwise the
	 * next label would show the earlier text followed by the new one. Locale.US fixes ',' grouping
	 * and '.' decimals whatever the device locale is.
	 */
	private StringBuilder sb = new StringBuilder();
	private Formatter formatter = new Formatter(sb, Locale.US);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_deri_getqoute_st_data, container, false);
		try {			
			Bundle bundle = this.getArguments();
			// A missing bundle or "result" key throws here, and the catch leaves every label as
			// the layout defines it.
			strResult = bundle.getString("result");
			String[] response = strResult.split("\\@");
			fillQuote(rootView, response);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + "):" + sw);
			Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + "):" + Utilities.printErrorStack(ex));
		}
		return rootView;
	}

	/** Called when the fragment is no longer in use.*/
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
		}
	}

	/**
	 * Fields 9 to 13 are copied as text, while 14 to 16 and 18 to 20 are parsed and formatted.
	 * Text sizes are applied only after all parsing succeeds, so one bad number leaves the values
	 * set after it, and every size, unset.
	 */
	private void fillQuote(View rootView, String[] response) {
		if (response != null) {
			try {
				TextView lblprvclose=(TextView) rootView.findViewById(R.id.lblprvclose);
				TextView lblopen=(TextView) rootView.findViewById(R.id.lblopen);
				TextView lblhigh=(TextView) rootView.findViewById(R.id.lblhigh); 
				TextView lbllow=(TextView) rootView.findViewById(R.id.lbllow);
				TextView lbl_wtd_avg_price=(TextView) rootView.findViewById(R.id.lbl_wtd_avg_price); 
				TextView lbl_oi_qty=(TextView) rootView.findViewById(R.id.lbl_oi_qty); 
				TextView lbl_ttq_l=(TextView) rootView.findViewById(R.id.lbl_ttq_l);
				TextView lbl_alltime_high=(TextView) rootView.findViewById(R.id.lbl_alltime_high); 
				TextView lbl_alltime_low=(TextView) rootView.findViewById(R.id.lbl_alltime_low); 
				TextView lbl_undervalue=(TextView) rootView.findViewById(R.id.lbl_undervalue);
				TextView lbl_to_not=(TextView) rootView.findViewById(R.id.lbl_to_not);
				
				// A part with fewer than 21 fields throws ArrayIndexOutOfBoundsException at the
				// first missing index.
				String[] resulttemp = response[0].split("\\,"); // comma-separated quote fields
				lblprvclose.setText(resulttemp[9]);
				lblopen.setText(resulttemp[10]);
				lblhigh.setText(resulttemp[11]);
				lbllow.setText(resulttemp[12]);
				lbl_wtd_avg_price.setText(resulttemp[13]);
				// Long.parseLong rejects decimal text such as "10.0" and values beyond the long
				// range.
				lbl_oi_qty.setText(formatter.format("%,d", Long.parseLong("" + resulttemp[16])).toString());
				sb.setLength(0);
				// %,.2f rounds to two decimals with grouping; for example, 1234.5 becomes
				// "1,234.50".
				lbl_alltime_high.setText(formatter.format("%,.2f", Float.parseFloat(resulttemp[18])).toString());
				sb.setLength(0);
				lbl_alltime_low.setText(formatter.format("%,.2f", Float.parseFloat(resulttemp[19])).toString());
				sb.setLength(0);
				lbl_undervalue.setText(formatter.format("%,.2f", Float.parseFloat(resulttemp[20])).toString());
				sb.setLength(0);
				// %,d groups thousands; for example, "1234567" becomes "1,234,567".
				lbl_ttq_l.setText(formatter.format("%,d", Long.parseLong("" + resulttemp[15])).toString());
				sb.setLength(0);
				// Field 14 goes through Double rather than Float, which keeps more digits before
				// rounding to two decimals.
				lbl_to_not.setText(formatter.format("%,.2f", Double.parseDouble(""+resulttemp[14])).toString());
				sb.setLength(0);
				
				lblprvclose.setTextSize(Sizes.textDataSize - 3);
				lblopen.setTextSize(Sizes.textDataSize - 3);
				lblhigh.setTextSize(Sizes.textDataSize - 3);
				lbllow.setTextSize(Sizes.textDataSize - 3);
				lbl_wtd_avg_price.setTextSize(Sizes.textDataSize - 3);
				lbl_oi_qty.setTextSize(Sizes.textDataSize - 3);
				lbl_ttq_l.setTextSize(Sizes.textDataSize - 3);
				lbl_alltime_high.setTextSize(Sizes.textDataSize - 3);
				lbl_alltime_low.setTextSize(Sizes.textDataSize - 3);
				lbl_undervalue.setTextSize(Sizes.textDataSize - 3);
				lbl_to_not.setTextSize(Sizes.textDataSize - 3);
				// Sizes the static captions and colons, which the value sizing above does not
				// cover.
				settextsizes(rootView);
			} catch (Exception ex) {
				Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + ") fillquote:" + Utilities.printErrorStack(ex));
			}
		}
	}

	/**
	 * Each id goes through setsizesinner, which has its own catch, so one missing view does not
	 * stop the rest.
	 */
	private void settextsizes(View view) {
		try {
			setsizesinner(view, R.id.lblcolon1);
			setsizesinner(view, R.id.lblcolon2);
			setsizesinner(view, R.id.lblcolon3);
			setsizesinner(view, R.id.lblcolon4);
			setsizesinner(view, R.id.lblcolon5);
			setsizesinner(view, R.id.lblcolon6);
			setsizesinner(view, R.id.lblcolon7);
			setsizesinner(view, R.id.lblcolon8);
			setsizesinner(view, R.id.lblcolon9);
			setsizesinner(view, R.id.lblcolon10);
			setsizesinner(view, R.id.lblcolon11);
			setsizesinner(view, R.id.lblcolon12);
			setsizesinner(view, R.id.lblprvclose1);
			setsizesinner(view, R.id.lblopen1);
			setsizesinner(view, R.id.lblhigh1);
			setsizesinner(view, R.id.lbllow1);
			setsizesinner(view, R.id.lbl_wtd_avg_price1);
			setsizesinner(view, R.id.lbl_oi_qty1);
			setsizesinner(view, R.id.lbl_ttq_l1);
			setsizesinner(view, R.id.lbl_alltime_high1);
			setsizesinner(view, R.id.lbl_alltime_low1);
			setsizesinner(view, R.id.lbl_undervalue1);
			setsizesinner(view, R.id.lbl_to_not1);
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(settextsizes)" + Utilities.printErrorStack(ex));
		}
	}

	/**
	 * Sets one label to Sizes.textDataSize - 3, the same size fillQuote gives every value; a
	 * missing id is logged and skipped.
	 */
	private void setsizesinner(View view, int resouce_id) {
		try {
			TextView lbl = (TextView) view.findViewById(resouce_id);
			lbl.setTextSize(Sizes.textDataSize - 3);
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(setsizesinner):" + Utilities.printErrorStack(ex));
		}
	}
}
