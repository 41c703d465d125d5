/*
 * Shows a commodity quote screen. onCreateView inflates the layout, caches and sizes the header
 * views, reads the series id, date, name and expiry from the fragment arguments, and starts a
 * background download. When the download finishes, the response is cut at its first "<!" marker
 * and parsed into the header. The same string is then handed to two child fragments, one for
 * trading statistics and one for market depth, each placed in its own container. Tapping the graph
 * image opens a graph screen for the same series, and most steps catch and log their own
 * exceptions so the screen stays up with partial data.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.GraphCommodityHeatMap;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetComQStockTradingFragment extends Fragment {

	private View rootView;
	private TextView tScripName = null, tScripId = null, tScripLTP = null, tScripCode = null, tChange, tPerChange, tDataTime;
	NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
	/**
	 * Both stay empty strings until onCreateView copies them from the arguments; the download and
	 * the graph intent both read them from here.
	 */
	private String Seriesid = "", Date = "";
	private ProgressBar mProgressBar;
	private ImageView img_graph;
	protected Typeface tfBold;
	private String Scripname,expDate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.frag_comm_getqoute, container, false);
		try {
			NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
			nF.setMaximumFractionDigits(4);
			nF.setMinimumFractionDigits(4);
			mProgressBar = (ProgressBar)rootView.findViewById(R.id.myprogressbar);
			img_graph = (ImageView)rootView.findViewById(R.id.img_graph);
			mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
			mProgressBar.setVisibility(ProgressBar.VISIBLE);		
			// Needs rootView to be inflated first because it looks views up in it; fillQuote later
			// writes into the fields it sets.
			setDataParams();
            settextsizes(rootView);
			// If no arguments were set, getArguments returns null and the next line throws, so the
			// outer catch skips the download and the click listener.
			Bundle bundle = this.getArguments();
			Seriesid = bundle.getString("scrips");		
			Date = bundle.getString("Date");
			Scripname = bundle.getString("Scripname");
			expDate = bundle.getString("expDate");	
			Log.d(App.TAG, "Seriesid : " + Seriesid);
			Log.d(App.TAG, "Date : " + Date);		
			App.sendFirebaseAnalytics("CommodityGetQuote");
			// Started only after Seriesid and Date are assigned, because doInBackground reads them
			// through getCommodityQuoteData; the empty string parameter is ignored.
			new DownloadQuote().execute("");
			
			// The listener reads Seriesid, Scripname and expDate at click time, so it sends
			// whatever values the arguments supplied.
			img_graph.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						Intent intent =new Intent(getActivity(), GraphCommodityHeatMap.class);
						intent.putExtra("strIndexScripCode", Seriesid);
						intent.putExtra("flag", "comm");
						intent.putExtra("Scripname",Scripname);
						intent.putExtra("expDate",expDate);
						startActivity(intent);
					}catch (Exception e){
						Log.e("IndicesGraph","Inside Catch 1294:" + e);
					}
				}
			});	

		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetCurrQStockTradingFragment.onCreateView):"+ Utilities.printErrorStack(e));
		}
		return rootView;
	}
    /**
     * Sizes the header relative to Sizes.textDataSize: the title is one step smaller, the value
     * two, the change, id and code lines three, and the timestamp four. With a base of 16 that
     * gives 15, 14, 13 and 12, and any missing view stops the remaining sizes through the catch.
     */
    private void settextsizes(View v) {
        try
        {
			RelativeLayout l=(RelativeLayout)v.findViewById(R.id.relativeLayout2);
			l.getLayoutParams().height=Sizes.getQInnerLayout;
            ((TextView) v.findViewById(R.id.lbltitle)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) v.findViewById(R.id.lblSensexValue)).setTextSize(Sizes.textDataSize - 2);
            ((TextView) v.findViewById(R.id.lblChangeValue)).setTextSize(Sizes.textDataSize - 3);
            ((TextView) v.findViewById(R.id.lblChangePer)).setTextSize(Sizes.textDataSize - 3);
            ((TextView) v.findViewById(R.id.lbldatetime)).setTextSize(Sizes.textDataSize - 4);
			((TextView) v.findViewById(R.id.lblScripiddisp)).setTextSize(Sizes.textDataSize - 3);
			((TextView) v.findViewById(R.id.lblScripid)).setTextSize(Sizes.textDataSize - 3);
			((TextView) v.findViewById(R.id.lblScripcodedisp)).setTextSize(Sizes.textDataSize - 3);
			((TextView) v.findViewById(R.id.lblScripcode)).setTextSize(Sizes.textDataSize - 3);

        }catch (Exception e)
        {
            Log.e(App.TAG, "Error(settextsizes):"+ Utilities.printErrorStack(e));
        }
    }
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(onDestroy):" + e.toString());

		}
	}

	private void setDataParams(){
		try {
			tScripName = (TextView)rootView.findViewById(R.id.lbltitle);
			tScripLTP = (TextView)rootView.findViewById(R.id.lblSensexValue);
			tChange = (TextView)rootView.findViewById(R.id.lblChangeValue);
			tPerChange = (TextView)rootView.findViewById(R.id.lblChangePer);
			tDataTime = (TextView)rootView.findViewById(R.id.lbldatetime);
			tScripId = (TextView)rootView.findViewById(R.id.lblScripid);
			tScripCode = (TextView)rootView.findViewById(R.id.lblScripcode);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(setDataParams):"+ Utilities.printErrorStack(e));
		}
	}
	/**
	 * Runs on the background thread from doInBackground; whatever Fetch returns, including null,
	 * goes straight to onPostExecute.
	 */
	private String getCommodityQuoteData(){
		Fetch fetch=new Fetch();		
		return fetch.getCommodityQuote(Seriesid,Date);
	}

	private class DownloadQuote extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			return getCommodityQuoteData();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The spinner is hidden whether or not data arrived.
				mProgressBar.setVisibility(android.widget.ProgressBar.GONE);
				if (result != null){
					// Everything from the first "<!" on is dropped, e.g. "[{...}]<!-- x -->"
					// becomes "[{...}]". A marker at position 0 leaves an empty string.
					int dataPos = result.indexOf("<!");
					if (dataPos >= 0) {
						result = result.substring(0, dataPos);
					}
					// The header is filled first, and both children then get the same trimmed
					// string, so each parses the first array element on its own.
					fillQuote(result);
					
					//Code to get Stock Trade Data 
					GetCommStDataFragment GC = new GetCommStDataFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putString("result", result);
					GC.setArguments(bundle1);
					// Goes through the child fragment manager, so each child replaces whatever is
					// already in its container inside this fragment's layout.
					addFragment("GetCommQStockTrading", R.id.commstdata, GC);
					
					//Code to get Stock Market Data 
					GetCommStMktDepthFragment GC1 = new GetCommStMktDepthFragment();
					Bundle bundle11 = new Bundle();
					bundle11.putString("result", result);
					GC1.setArguments(bundle11);
					addFragment("CommStMktDepthFragment", R.id.commstmktdepth, GC1);
					

				}
				else
				{
					System.out.println("No Data Arrived");
				}
			} catch (Exception e) {
				Log.e(App.TAG, "Error(GetCurrQStockTradingFragment.DownloadQuote):"+ Utilities.printErrorStack(e));
			}
		}
	}

	/**
	 * Reads only the first element of the JSON array. ChangePerc is trimmed and an empty value
	 * counts as 0, which picks the green branch: "-1.25" shows red "-1.25%", "0.50" shows green
	 * "+0.50%", and "" shows "+%". Non-numeric text throws, which is logged and leaves the later
	 * fields, including the scrip id, blank.
	 */
	private void fillQuote(String result){
		try {
			if (result != null){
				JSONArray jArrValue = new JSONArray(result);
				JSONObject jObjValue = jArrValue.getJSONObject(0);
				tScripName.setText(jObjValue.getString("Cotract_Name").trim());
				// The Category field is shown in the view cached as tScripCode.
				tScripCode.setText(jObjValue.getString("Category").trim());
				tScripLTP.setText(jObjValue.getString("LastTradeRate"));
				String strDate = jObjValue.getString("datetime");
				// The timestamp is reparsed from "MM/dd/yyyy hh:mm:ss aa" into "dd MMM yyyy |
				// hh:mm aa" for display.
				tDataTime.setText(Utilities.getFormatedDate("MM/dd/yyyy hh:mm:ss aa", "dd MMM yyyy | hh:mm aa", strDate));
				String change=jObjValue.getString("ChangePerc").trim();
				if (Float.valueOf(change.isEmpty() ? "0" : change) < 0){
					// The displayed text uses the untrimmed field; only the sign test uses the
					// trimmed copy.
					tPerChange.setText(jObjValue.getString("ChangePerc") + "%");
					tChange.setText(jObjValue.getString("Change"));

					tChange.setTextColor(Color.parseColor("#d40016"));
					tPerChange.setTextColor(Color.parseColor("#d40016"));
				}
				else
					{
					tPerChange.setText("+" + jObjValue.getString("ChangePerc") + "%");
					tChange.setText("+" + jObjValue.getString("Change"));

					tChange.setTextColor(Color.parseColor("#219502"));
					tPerChange.setTextColor(Color.parseColor("#219502"));
				}
				tScripId.setText(jObjValue.getString("ScripCode"));

			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(GetCurrQStockTradingFragment.fillQuote):"	+ Utilities.printErrorStack(e));
		}
	}

	/**
	 * The same name is used as the fragment tag and the back-stack entry name. A commit after the
	 * state has been saved throws IllegalStateException, which the catch only logs.
	 */
	public void addFragment(String backfragname, int layout, Fragment fragment) {
		try {
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(layout, fragment, backfragname).addToBackStack(backfragname);
			fragmentTransaction.commit();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(HomeFragment.addFragment):"+ Utilities.printErrorStack(e));
		}
	}
}
