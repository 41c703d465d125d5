/*
 * Shows the statistics block of a currency quote from the text that GetCurrQStockTradingFragment
 * passes under the "result" argument. onCreateView splits that text into '@' records. fillQuote
 * writes fields 7 to 19 of the first record's comma fields into labels, formats three numeric
 * fields with grouping separators, then sets text sizes on the values, the colons and the
 * captions. One Formatter writes into the shared StringBuilder sb, so sb is cleared after each
 * formatted value.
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

import java.util.Formatter;
import java.util.Locale;

public class GetCurrStDataFragment extends Fragment {

    private String strResult = "";
    private StringBuilder sb = new StringBuilder();
    /**
     * Formats with Locale.US, so grouping uses commas and decimals use a point whatever the device
     * locale is.
     */
    private Formatter formatter = new Formatter(sb, Locale.US);

    public GetCurrStDataFragment() {
	// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState) {
	// Inflate the layout for this fragment
	View rootview = inflater.inflate(R.layout.frag_curr_getqoute_st_data, container, false);
	try {
	    Bundle bundle = this.getArguments();
	    // A missing argument or a null result throws here and is logged, and the layout is
	    // returned with its default texts.
	    strResult = bundle.getString("result");
	    String Quotedata[] = strResult.split("\\@");
	    fillQuote(rootview, Quotedata);
	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(GetDeriStDataFragment):" + Utilities.printErrorStack(ex));
	}
	return rootview;
    }

    @Override
    public void onDestroy() {
	try {
	    super.onDestroy();
	} catch (Exception e) {
	    Log.e(App.TAG, "Error(onDestroy):" + Utilities.printErrorStack(e));
	}

    }


    private void fillQuote(View rootview, String quotedata[]) {
	if (quotedata != null) {
	    try {
		TextView lblprvclose = (TextView) rootview.findViewById(R.id.lblprvclose);
		TextView lblopen = (TextView) rootview.findViewById(R.id.lblopen);
		TextView lblhigh = (TextView) rootview.findViewById(R.id.lblhigh);
		TextView lbllow = (TextView) rootview.findViewById(R.id.lbllow);
		TextView lbl_wtd_avg_price = (TextView) rootview.findViewById(R.id.lbl_wtd_avg_price);
		TextView lbl_oi_qty = (TextView) rootview.findViewById(R.id.lbl_oi_qty);
		TextView lbl_ttq_l = (TextView) rootview.findViewById(R.id.lbl_ttq_l);
		TextView lbl_alltime_high = (TextView) rootview.findViewById(R.id.lbl_alltime_high);
		TextView lbl_alltime_low = (TextView) rootview.findViewById(R.id.lbl_alltime_low);
		TextView lbl_mkt_lot = (TextView) rootview.findViewById(R.id.lbl_mkt_lot);
		TextView lbl_rbiref = (TextView) rootview.findViewById(R.id.lbl_rbiref);
		TextView lbl_expiry = (TextView) rootview.findViewById(R.id.lbl_expiry);
		TextView lbl_to_not = (TextView) rootview.findViewById(R.id.lbl_to_not);

		// The first record needs at least 20 comma fields; a shorter one throws at the first
		// missing index and leaves the later labels unset.
		String tempStr[] = quotedata[0].split("\\,");
		lblprvclose.setText(tempStr[8]);
		lblopen.setText(tempStr[9]);
		lblhigh.setText(tempStr[10]);
		lbllow.setText(tempStr[11]);
		lbl_wtd_avg_price.setText(tempStr[12]);
		// Fields 14 and 15 must parse as long. A value that is non-numeric or beyond the long range
		// throws, and the labels after it stay unset.
		lbl_ttq_l.setText(formatter.format("%,d", Long.parseLong("" + tempStr[14])).toString());
		// format appends to sb, and toString returns all of sb, so without this clear the next
		// value would be joined to this one; for "1234567" this label reads "1,234,567".
		sb.setLength(0);
		lbl_oi_qty.setText(formatter.format("%,d", Long.parseLong("" + tempStr[15])).toString());
		sb.setLength(0);
		lbl_alltime_high.setText(tempStr[16]);
		lbl_alltime_low.setText(tempStr[17]);
		lbl_mkt_lot.setText(tempStr[18]);
		lbl_rbiref.setText(tempStr[19]);
		lbl_expiry.setText(tempStr[7]);
		// Field 13 is parsed as a double and shown with two decimals, so "12345.678" becomes
		// "12,345.68"; sb is cleared right after for the next use.
		lbl_to_not.setText(formatter.format("%,.2f", Double.parseDouble("" + tempStr[13])).toString());
		sb.setLength(0);
		// Sizes are applied only after every field is filled, so any throw above leaves all sizes
		// at their layout defaults.
		lblprvclose.setTextSize(Sizes.textDataSize - 3);
		lblopen.setTextSize(Sizes.textDataSize - 3);
		lblhigh.setTextSize(Sizes.textDataSize - 3);
		lbllow.setTextSize(Sizes.textDataSize - 3);
		lbl_wtd_avg_price.setTextSize(Sizes.textDataSize - 3);
		lbl_oi_qty.setTextSize(Sizes.textDataSize - 3);
		lbl_ttq_l.setTextSize(Sizes.textDataSize - 3);
		lbl_alltime_high.setTextSize(Sizes.textDataSize - 3);
		lbl_alltime_low.setTextSize(Sizes.textDataSize - 3);
		lbl_mkt_lot.setTextSize(Sizes.textDataSize - 3);
		lbl_rbiref.setTextSize(Sizes.textDataSize - 3);
		lbl_expiry.setTextSize(Sizes.textDataSize - 3);
		lbl_to_not.setTextSize(Sizes.textDataSize - 3);
		settextsizes(rootview);
	    } catch (Exception e) {
		Log.e(App.TAG, "Error(GetDeriStDataFragment) fillQuote = " + Utilities.printErrorStack(e));
	    }

	}

    }

    /**
     * Sizes the fourteen colon labels and the thirteen caption labels beside the values.
     */
    private void settextsizes(View rootview) {

	try {
	    setsizesinner(rootview, R.id.lblcolon1);
	    setsizesinner(rootview, R.id.lblcolon2);
	    setsizesinner(rootview, R.id.lblcolon3);
	    setsizesinner(rootview, R.id.lblcolon4);
	    setsizesinner(rootview, R.id.lblcolon5);
	    setsizesinner(rootview, R.id.lblcolon6);
	    setsizesinner(rootview, R.id.lblcolon7);
	    setsizesinner(rootview, R.id.lblcolon8);
	    setsizesinner(rootview, R.id.lblcolon9);
	    setsizesinner(rootview, R.id.lblcolon10);
	    setsizesinner(rootview, R.id.lblcolon11);
	    setsizesinner(rootview, R.id.lblcolon12);
	    setsizesinner(rootview, R.id.lblcolon13);
	    setsizesinner(rootview, R.id.lblcolon14);

	    setsizesinner(rootview, R.id.lblprvclose1);
	    setsizesinner(rootview, R.id.lblopen1);
	    setsizesinner(rootview, R.id.lblhigh1);
	    setsizesinner(rootview, R.id.lbllow1);
	    setsizesinner(rootview, R.id.lbl_wtd_avg_price1);
	    setsizesinner(rootview, R.id.lbl_oi_qty1);
	    setsizesinner(rootview, R.id.lbl_ttq_l1);
	    setsizesinner(rootview, R.id.lbl_alltime_high1);
	    setsizesinner(rootview, R.id.lbl_alltime_low1);
	    setsizesinner(rootview, R.id.lbl_mkt_lot1);
	    setsizesinner(rootview, R.id.lbl_rbiref1);
	    setsizesinner(rootview, R.id.lbl_expiry1);
	    setsizesinner(rootview, R.id.lbl_to_not1);

	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(settextsizes) fillQuote = " + Utilities.printErrorStack(ex));
	}


    }

    /**
     * Each view is sized in its own try, so a missing id is logged and the remaining views are
     * still sized.
     */
    private void setsizesinner(View rootView, int id) {
	try {
	    TextView tv = (TextView) rootView.findViewById(id);
	    tv.setTextSize(Sizes.textDataSize - 3);
	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(setsizesinner - GetQCurrstdata):" + Utilities.printErrorStack(ex));
	}
    }


}
