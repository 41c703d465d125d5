/*
 * Shows a currency quote screen for one series and expiry passed in the fragment arguments,
 * loading its parts one after another on background tasks. onCreateView binds the header views,
 * wires the watch-list and chart buttons and starts DownloadQuote. That task fills the header from
 * the quote, hosts GetCurrStDataFragment with the same text, then starts DownloadDepth.
 * DownloadDepth hosts GetCurrStMktDepthFragment and hides both progress bars, then GetNoteDetails
 * shows an optional note. The series id, the expiry and the scrip name parsed from the quote are
 * fields shared by the listeners and the tasks.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.GraphCommodityHeatMap;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class GetCurrQStockTradingFragment extends Fragment
{
    private View rootView;
    private ImageView img_watch_add, img_graph;
    private TextView tChange, tPerChange, tDataTime, tScripId, tScripCode, lbl_note_getq_der;
    private TextView tScripName = null, tScripLTP = null;
    /**
     * Set from field 0 of the quote by fillQuote and read by both click listeners, so it holds no
     * name until the quote has arrived.
     */
    private String scripname;
    private String EDATE = "";
    NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    /**
     * Read from the fragment arguments in onCreateView and passed unchanged to every Fetch call
     * and to the chart screen.
     */
    private String Seriesid = "", Date = "";
    private ProgressBar mProgressBarbottom, mProgressBar1;
    protected Typeface tfBold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState) {
	// GET SELECTED SCRIP CODE FROM BUNDLE
	rootView = inflater.inflate(R.layout.frag_curr_getqoute, container, false);
	try {
	    NumberFormat format = NumberFormat.getInstance(new Locale("en_US"));
	    format.setMaximumFractionDigits(4);
	    format.setMinimumFractionDigits(4);
	    // Must run after inflation because it looks up views in rootView; it also makes both
	    // progress bars visible until the downloads finish.
	    setDataParams();
	    settextsizes(rootView);

	    img_watch_add = (ImageView) rootView.findViewById(R.id.imgPlus);
	    img_graph = (ImageView) rootView.findViewById(R.id.img_graph);
	    lbl_note_getq_der = (TextView) rootView.findViewById(R.id.lbl_note_getq_der);
	    lbl_note_getq_der.setVisibility(View.GONE);
	    // Without arguments the next line throws and the outer catch logs it, so the inflated view
	    // is returned with no listeners and no download started.
	    Bundle bundle = this.getArguments();
	    Seriesid = bundle.getString("scrips");
	    Date = bundle.getString("Date");
	    Log.d(App.TAG, "Seriesid : " + Seriesid);
	    Log.d(App.TAG, "Date : " + Date);
	    App.sendFirebaseAnalytics("CurrencyGetQuote");
	    img_watch_add.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Adds the series to the portfolio with zero quantity and zero price and an empty last
		    // field; an empty name shows an error toast instead.
		    if (!scripname.equalsIgnoreCase("")) {
			HomeActivity.db.addToPortfolioDirect
			   (new PortfolioItem(Seriesid,
					      scripname,
					      0,
					      0.0,
					      ""));
		    } else {
			Toast.makeText(App.getContext(), R.string.msg_scrip_error_pw, Toast.LENGTH_LONG).show();
		    }

		}

	    });

	    img_graph.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    try {
			// The chart screen gets the series id, the name, the expiry and the flag "curr" under
			// the keys shown; any failure to start it is only logged.
			Intent intent = new Intent(getActivity(), GraphCommodityHeatMap.class);
			intent.putExtra("strIndexScripCode", Seriesid);
			intent.putExtra("flag", "curr");
			intent.putExtra("Scripname", scripname);
			intent.putExtra("expDate", Date);

			startActivity(intent);
		    }

		    catch (Exception ex) {
			Log.e("IndicesGraph", "Inside Catch 1294:" + ex);

		    }
		}
	    });
	    // Only the quote is requested here; the depth and note requests are each started from the
	    // previous task's onPostExecute.
	    new DownloadQuote().execute("");

	} catch (Exception e) {
	    Log.e(App.TAG, "Error(GetCurrQStockTradingFragment.onCreateView):"
			   + Utilities.printErrorStack(e));
	}
	return rootView;
    }

    private void settextsizes(View rootview) {

	try {

	    RelativeLayout ln = (RelativeLayout) rootview.findViewById(R.id.relativeLayout2);
	    // Each text size is an offset below the shared Sizes.textDataSize: the title is one unit
	    // smaller, the value two, the change and id fields three, and the time four. A missing
	    // view throws and the remaining sizes are skipped.
	    ln.getLayoutParams().height = Sizes.getQInnerLayout;
	    TextView tv = (TextView) rootview.findViewById(R.id.lbltitle);
	    tv.setTextSize(Sizes.textDataSize - 1);
	    tv = (TextView) rootview.findViewById(R.id.lblSensexValue);
	    tv.setTextSize(Sizes.textDataSize - 2);
	    tv = (TextView) rootview.findViewById(R.id.lblChangeValue);
	    tv.setTextSize(Sizes.textDataSize - 3);
	    tv = (TextView) rootview.findViewById(R.id.lblChangePer);
	    tv.setTextSize(Sizes.textDataSize - 3);
	    tv = (TextView) rootview.findViewById(R.id.lbldatetime);
	    tv.setTextSize(Sizes.textDataSize - 4);
	    tv = (TextView) rootview.findViewById(R.id.lblScripiddisp);
	    tv.setTextSize(Sizes.textDataSize - 3);
	    tv = (TextView) rootview.findViewById(R.id.lblScripid);
	    tv.setTextSize(Sizes.textDataSize - 3);
	    tv = (TextView) rootview.findViewById(R.id.lblScripcodedisp);
	    tv.setTextSize(Sizes.textDataSize - 3);
	    tv = (TextView) rootview.findViewById(R.id.lblScripcode);
	    tv.setTextSize(Sizes.textDataSize - 3);
	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(ex));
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

    private void setDataParams() {
	try {

	    tScripName = (TextView) rootView.findViewById(R.id.lbltitle);
	    tScripLTP = (TextView) rootView.findViewById(R.id.lblSensexValue);
	    tChange = (TextView) rootView.findViewById(R.id.lblChangeValue);
	    tPerChange = (TextView) rootView.findViewById(R.id.lblChangePer);
	    tDataTime = (TextView) rootView.findViewById(R.id.lbldatetime);
	    tScripId = (TextView) rootView.findViewById(R.id.lblScripid);
	    tScripCode = (TextView) rootView.findViewById(R.id.lblScripcode);
	    img_watch_add = (ImageView) rootView.findViewById(R.id.imgPlus);
	    img_watch_add.setVisibility(View.GONE);
	    mProgressBarbottom = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
	    mProgressBar1 = (ProgressBar) rootView.findViewById(R.id.myprogressbar1);
	    // Tints the bottom bar's spinner with the accent color; mProgressBar1 keeps its default
	    // look.
	    mProgressBarbottom.getIndeterminateDrawable()
			      .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
					      PorterDuff.Mode.SRC_ATOP);
	    mProgressBarbottom.setVisibility(View.VISIBLE);
	    mProgressBar1.setVisibility(View.VISIBLE);


	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(setDataParams):" + Utilities.printErrorStack(ex));
	}
    }

    private String getQuoteData() {
	Fetch SdProxy = new Fetch();
	// Runs on the DownloadQuote worker thread, and a new Fetch is made for each request.
	return SdProxy.getCurrencyQuote(Seriesid, Date);
    }

    private String getDepthData() {
	Fetch SdProxy = new Fetch();
	return SdProxy.getCurrencyDepth(Seriesid, Date);
    }

    private void fillQuote(String quotedata[]) {
	if (quotedata != null) {
	    try {
		// Only the first '@' record is read; its comma fields are taken as name, code, last price,
		// time, change and percent change, in that order.
		String tempStr[] = quotedata[0].split("\\,");
		tScripName.setText(tempStr[0]);
		tScripCode.setText(tempStr[1].trim());
		tScripLTP.setText(tempStr[2]);
		tDataTime.setText(tempStr[3]);
		scripname = tempStr[0];
		// The sign of field 5 chooses the style. For fields "-0.12" and "-0.15" the labels read
		// "-0.12" and "-0.15%" in the negative color, while "0.12" and "0.15" gain a "+" prefix. A
		// non-numeric field 5 throws here, after the name, code, price and time are already shown.
		if ((Float.valueOf(tempStr[5]) < 0)) {
		    tPerChange.setText(tempStr[5] + "%");
		    tChange.setText("" + tempStr[4]);
		    tChange.setTextColor(Color.parseColor("#d40016"));
		    tPerChange.setTextColor(Color.parseColor("#d40016"));
		} else {
		    tPerChange.setText("+" + tempStr[5] + "%");
		    tChange.setText("+" + tempStr[4]);
		    tChange.setTextColor(Color.parseColor("#219502"));
		    tPerChange.setTextColor(Color.parseColor("#219502"));
		}

		tScripId.setText(tempStr[0] + " ");
		// The bottom bar is hidden whether filling succeeds or throws; mProgressBar1 stays visible
		// until the depth arrives.
		mProgressBarbottom.setVisibility(View.GONE);

	    } catch (Exception e) {
		mProgressBarbottom.setVisibility(View.GONE);
		Log.e(App.TAG, "Error(GetCurrQStockTradingFragment.fillQuote):"
			       + Utilities.printErrorStack(e));
	    }
	}
    }

    public void addFragment(String name, int ContainerID,
			    Fragment componentFragment) {
	try {
	    FragmentManager childFm = getChildFragmentManager();
	    FragmentTransaction childFt = childFm.beginTransaction();
	    // replace clears whatever the container held, and addToBackStack adds an entry to the
	    // child manager on every call; commit applies the change later on the main thread.
	    childFt.replace(ContainerID, componentFragment, name).addToBackStack(name);
	    childFt.commit();
	} catch (Exception e) {
	    Log.e(App.TAG, "Error(HomeFragment.addFragment):"
			   + Utilities.printErrorStack(e));
	}
    }


    private class DownloadQuote extends AsyncTask<String, Void, String> {
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... Param) {
	    // Runs off the main thread; the result is handled in onPostExecute on the main thread,
	    // where views may be touched.
	    return getQuoteData();

	}

	@Override
	protected void onPostExecute(String result) {
	    try {
		String Quotedata[] = null;
		if (result != null) {
		    // Drop any trailing markup that follows the quote data
		    int i = result.indexOf("<!");
		    // A response that starts with "<!" becomes empty.
		    if (i >= 0) {
			result = result.substring(0, i);
		    }
		    // The trimmed text is split into '@' records here and also passed whole to the child
		    // fragment, which splits it again.
		    Quotedata = result.split("\\@");
		    fillQuote(Quotedata);

		    GetCurrStDataFragment cseStAdapter = new GetCurrStDataFragment();

		    Bundle bundle = new Bundle();
		    bundle.putString("result", result);
		    cseStAdapter.setArguments(bundle);

		    addFragment("GetCurrQStockTrading", R.id.currstdata, cseStAdapter);
		    // The depth request starts only after a non-null quote, so a null quote also leaves
		    // the depth area and the note empty.
		    new DownloadDepth(result).execute("");

		} else {
		    System.out.println("No Data Arrived");
		    // Only the bottom bar is hidden here; mProgressBar1 is hidden by DownloadDepth, which
		    // this branch never starts.
		    mProgressBarbottom.setVisibility(View.GONE);
		}
	    } catch (Exception ex) {
		mProgressBarbottom.setVisibility(View.GONE);
		Log.e(App.TAG, "Error(GetCurrQStockTradingFragment.DownloadQuote):"
			       + Utilities.printErrorStack(ex));
	    }
	}
    }

    private class DownloadDepth extends AsyncTask<String, Void, String> {


	public DownloadDepth(String result) {

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... Param) {
	    // Fetches the depth text with the same series id and expiry as the quote.
	    return getDepthData();

	}

	@Override
	protected void onPostExecute(String result) {
	    try {

		if (result != null) {
		    // Trimmed at the first "<!" in the same way as the quote, before it is handed to the
		    // depth fragment.
		    int i = result.indexOf("<!");
		    if (i >= 0) {
			result = result.substring(0, i);
		    }
		    GetCurrStMktDepthFragment GetCurrStMktDepthFragment =
		       new GetCurrStMktDepthFragment();
		    Bundle bundle = new Bundle();
		    bundle.putString("result", result);
		    GetCurrStMktDepthFragment.setArguments(bundle);
		    // Placed in its own container, so it does not replace the statistics fragment added by
		    // DownloadQuote.
		    addFragment("GetCurrStMktDepthFragment", R.id.currstmktdepth,
				GetCurrStMktDepthFragment);
		    mProgressBar1.setVisibility(View.GONE);
		    mProgressBarbottom.setVisibility(View.GONE);
		    // The note request runs last, with the flag "C"; on a null depth result it never
		    // starts and the note label stays hidden.
		    new GetNoteDetails(false, "C").execute("");
		} else {
		    System.out.println("No Data Arrived");
		}
	    } catch (Exception ex) {
		Log.e(App.TAG, "Error(DownloadDepth.DownloadDepth):"
			       + Utilities.printErrorStack(ex));
	    }
	}
    }

    private String getNote(final String flag) {
	Fetch SdProxy = new Fetch();
	return SdProxy.getNote(flag);
    }

    public class GetNoteDetails extends AsyncTask<String, Void, String> {
	private String flag;

	public GetNoteDetails(final boolean isLoading, String flag) {
	    // Only the flag is kept; it is passed to Fetch.getNote in doInBackground.
	    this.flag = flag;

	}

	@Override
	protected String doInBackground(String... params) {
	    try {
		String response = getNote(flag);
		Log.d(App.TAG, "GetNoteDetails response : " + response);
		return response;
	    } catch (Exception exception) {
		Log.e(App.TAG,
		      "Error(GetNoteDetails):" + exception.toString());
		// An exception while fetching yields an empty string, which the JSON parse in
		// onPostExecute rejects, so the note stays hidden.
		return "";
	    }
	}

	@Override
	protected void onPostExecute(final String result) {

	    Log.d(App.TAG, "GetNoteDetails Resp Currency : " + result.toString());

	    try {
		// The response must be a JSON object with a "note" key; a missing key or invalid JSON
		// throws and is logged, and the label keeps the hidden state set in onCreateView.
		JSONObject getNoteData = new JSONObject(result);
		String note = getNoteData.getString("note");
		// An empty note, or the text "null" in any letter case, keeps the label hidden; any other
		// text is shown as it is.
		if (note.equalsIgnoreCase("") || note == null || note.equalsIgnoreCase("null")) {
		    lbl_note_getq_der.setVisibility(View.GONE);
		} else {
		    lbl_note_getq_der.setVisibility(View.VISIBLE);
		    lbl_note_getq_der.setText(note);
		}
	    } catch (Exception ex) {
		Log.d(App.TAG, "Error:" + ex.toString());
	    }
	}
    }
}
