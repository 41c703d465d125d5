/*
 * Shows trading statistics for one commodity contract from the JSON string passed in the "result"
 * argument. onCreateView parses the first array element, and fillQuote copies prices, volume, open
 * interest, expiry and other fields into labelled text views before sizing the value, colon and
 * caption views to Sizes.textDataSize - 3. The value, OI and Volume fields are formatted with
 * grouping separators through one shared Formatter backed by a StringBuilder, which has to be
 * cleared after each use. An exception is logged and leaves every field after the failing one
 * unset.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommStDataFragment extends Fragment {

	private String strResult = "";
	/**
	 * Formatter.format appends to this buffer, and toString returns the whole buffer, so it is
	 * reset to length 0 after each formatted value; otherwise the second number would be appended
	 * to the first.
	 */
	private StringBuilder sb = new StringBuilder();
	private Formatter formatter = new Formatter(sb, Locale.US);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.frag_comm_getqoute_st_data,
				container, false);
		try {
			Bundle bundle = this.getArguments();
			// A null or empty string makes the JSONArray constructor throw, and the inflated
			// layout is returned with no values.
			strResult = bundle.getString("result");
			JSONArray jArrValue = new JSONArray(strResult);
			JSONObject jObjValue = jArrValue.getJSONObject(0);
			fillQuote(v, jObjValue);

		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetDeriStDataFragment):"
					+ Utilities.printErrorStack(e));
		}
		return v;
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			Log.e(App.TAG,
					"Error(onDestroy):" + Utilities.printErrorStack(e));

		}
	}

	/**
	 * A null object leaves every view at its layout default.
	 */
	private void fillQuote(View v, JSONObject jObjData) {
		if (jObjData != null) {
			try {
				TextView tPrvClose, tOpen, tHigh, tLow, tOI, tNot, tVolume, tNoT, tAvg, tExpiry,mktLot,allhigh,alllow,underline,ins;
				tPrvClose = (TextView) v.findViewById(R.id.lblprvclose);
				tOpen = (TextView) v.findViewById(R.id.lblopen);
				tHigh = (TextView) v.findViewById(R.id.lblhigh);
				tLow = (TextView) v.findViewById(R.id.lbllow);
				tAvg = (TextView) v.findViewById(R.id.lbl_wtd_avg_price);
				tOI = (TextView) v.findViewById(R.id.lbl_oi_qty);
				tVolume = (TextView) v.findViewById(R.id.lbl_ttq_l);
				allhigh = (TextView) v.findViewById(R.id.lbl_alltime_high);
				alllow= (TextView) v.findViewById(R.id.lbl_alltime_low);
				mktLot = (TextView) v.findViewById(R.id.lbl_mkt_lot);
				tNoT = (TextView) v.findViewById(R.id.lbl_rbiref);
				tExpiry = (TextView) v.findViewById(R.id.lbl_expiry);
				tNot = (TextView) v.findViewById(R.id.lbl_to_not);
				underline = (TextView) v.findViewById(R.id.lbl_underlying);
				ins = (TextView) v.findViewById(R.id.lbl_category);

				tPrvClose.setText(jObjData.getString("PreviousCloseRate"));
				tOpen.setText(jObjData.getString("OpenRate"));
				tHigh.setText(jObjData.getString("HighRate"));
				tLow.setText(jObjData.getString("LowRate"));
				tAvg.setText(jObjData.getString("WeightedAverage"));
				// "value" must parse as a double, so "1234567.891" is shown as "1,234,567.89";
				// text that does not parse throws and stops all later fields.
				double dbValue = Double.parseDouble(jObjData.getString("value"));
				tNot.setText(formatter.format("%,.2f", dbValue).toString());
				sb.setLength(0);
				// An empty or "-" OI shows the placeholder string without touching the formatter,
				// so only the numeric branch clears sb. "150000" becomes "150,000", and a value
				// outside int range throws.
				if (jObjData.getString("OI").equals("") || jObjData.getString("OI").equals("-"))
					tOI.setText(R.string.none_to_display);
				else {
					tOI.setText(formatter.format("%,d", (int) Integer.parseInt(jObjData.getString("OI"))).toString());
					sb.setLength(0);
				}
				// The view cached as mktLot receives the ChginOI field, and the one cached as tNoT
				// receives NoOfTrades.
				mktLot.setText(jObjData.getString("ChginOI"));
				// Volume must be integer text; a decimal or blank value throws here.
				tVolume.setText(formatter.format("%,d", (int) Integer.parseInt(jObjData.getString("Volume"))).toString());
				sb.setLength(0);
				tNoT.setText(jObjData.getString("NoOfTrades"));
				tExpiry.setText(jObjData.getString("Expiry"));
				underline.setText(jObjData.getString("Underlying"));
				ins.setText(jObjData.getString("Category"));
				allhigh.setText(jObjData.getString("allhigh"));
				alllow.setText(jObjData.getString("alllow"));


				tPrvClose.setTextSize(Sizes.textDataSize - 3);
				tOpen.setTextSize(Sizes.textDataSize - 3);
				tHigh.setTextSize(Sizes.textDataSize - 3);
				tLow.setTextSize(Sizes.textDataSize - 3);
				tAvg.setTextSize(Sizes.textDataSize - 3);
				tOI.setTextSize(Sizes.textDataSize - 3);
				tVolume.setTextSize(Sizes.textDataSize - 3);
				allhigh.setTextSize(Sizes.textDataSize - 3);
				alllow.setTextSize(Sizes.textDataSize - 3);
				mktLot.setTextSize(Sizes.textDataSize - 3);
				tNoT.setTextSize(Sizes.textDataSize - 3);
				tExpiry.setTextSize(Sizes.textDataSize - 3);
				tNot.setTextSize(Sizes.textDataSize - 3);
				underline.setTextSize(Sizes.textDataSize - 3);
				ins.setTextSize(Sizes.textDataSize - 3);
				// Runs after the values are set, so captions and colons get the same size as the
				// values beside them.
				settextsizes(v);
			} catch (Exception e) {
				Log.e(App.TAG, "Error(GetDeriStDataFragment) fillQuote = "	+ Utilities.printErrorStack(e));
			}
		}
	}

        /**
         * Sizes colons 1 to 16 and each caption view. Each call catches its own exception, so a
         * missing id is logged and the rest are still sized.
         */
        private void settextsizes(View v) {
                try
                {

                    setsizesinner(v, R.id.lblcolon1);
                    setsizesinner(v, R.id.lblcolon2);
                    setsizesinner(v, R.id.lblcolon3);
                    setsizesinner(v, R.id.lblcolon4);
                    setsizesinner(v, R.id.lblcolon5);
					setsizesinner(v, R.id.lblcolon6);
					setsizesinner(v, R.id.lblcolon7);
					setsizesinner(v, R.id.lblcolon8);
					setsizesinner(v, R.id.lblcolon9);
					setsizesinner(v, R.id.lblcolon10);
					setsizesinner(v, R.id.lblcolon11);
					setsizesinner(v, R.id.lblcolon12);
					setsizesinner(v, R.id.lblcolon13);
					setsizesinner(v, R.id.lblcolon14);
					setsizesinner(v, R.id.lblcolon15);
					setsizesinner(v, R.id.lblcolon16);



                    setsizesinner(v, R.id.lblprvclose1);
                    setsizesinner(v, R.id.lblopen1);
                    setsizesinner(v, R.id.lblhigh1);
                    setsizesinner(v, R.id.lbllow1);
                    setsizesinner(v, R.id.lbl_wtd_avg_price1);
                    setsizesinner(v, R.id.lbl_oi_qty1);
                    setsizesinner(v, R.id.lbl_ttq_l1);
					setsizesinner(v, R.id.lbl_alltime_high1);
					setsizesinner(v, R.id.lbl_alltime_low1);
					setsizesinner(v, R.id.lbl_mkt_lot1);
					setsizesinner(v, R.id.lbl_rbiref1);
					setsizesinner(v, R.id.lbl_expiry1);
					setsizesinner(v, R.id.lbl_to_not1);
					setsizesinner(v, R.id.lbl_underlying1);
					setsizesinner(v, R.id.lbl_category1);



                }catch (Exception e)
                {
                    Log.e(App.TAG, "Error(settextsizes) fillQuote = "	+ Utilities.printErrorStack(e));
                }
            }
        private void setsizesinner(View v, int id) {
            try{

                ((TextView) v.findViewById(id)).setTextSize(Sizes.textDataSize - 3);
            }
        catch (Exception e)
        {
         Log.e(App.TAG, "Error(setsizesinner - GetQCurrstdata):"	+ Utilities.printErrorStack(e));
        }
    }
	}
