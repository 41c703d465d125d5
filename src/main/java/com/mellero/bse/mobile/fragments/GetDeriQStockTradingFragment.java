/*
 * Shows a quote screen for the series id passed in the "scrips" argument, in three network steps
 * that run one after another. onCreateView binds the views and starts DownloadQuote. Its result
 * fills the header through fillQuote and is handed to a child GetDeriStDataFragment. DownloadDepth
 * then fetches depth for the same id for a child GetDeriStMktDepthFragment, and GetNoteDetails
 * fetches a note with flag "D". Each step starts from the previous task's onPostExecute on the
 * main thread, each fetch runs in doInBackground, and the two progress bars and scripname carry
 * state between the steps.
 */
package com.mellero.bse.mobile.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONObject;

public class GetDeriQStockTradingFragment extends Fragment{
    private LinearLayout myviewBottom;
    /**
     * mProgressBar1 is hidden when the depth step ends; mProgressBarbottom is hidden when the
     * quote step ends.
     */
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBarbottom;
    private TextView tScripName = null;
    private TextView tScripId = null;
    private TextView tScripLTP = null;
    private TextView tScripCode = null;
    private TextView tChange = null;
    private TextView tPerChange = null;
    private TextView tDataTime = null;
    private View rootView;
    /**
     * Series id read from the "scrips" argument; both fetches and the portfolio item use it, so it
     * must be set before DownloadQuote starts. It stays empty if reading the arguments throws.
     */
    private String Seriesid = "";
    private ImageView img_watch_add;
    /**
     * Name taken from quote field 0; it is null until fillQuote has run, and the click handler
     * reads it.
     */
    private String scripname;
    private TextView lbl_note_getq_der;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_deri_getqoute, container, false);
        try {
            rootView.getContext();
            // setDataParams must run before the listener is attached, because it assigns
            // img_watch_add and the text views that fillQuote writes to. If a lookup fails there,
            // the listener call throws and the outer catch skips the download.
            setDataParams();
            settextsizes(rootView);
            lbl_note_getq_der = (TextView) rootView.findViewById(R.id.lbl_note_getq_der);
            // Hidden until GetNoteDetails receives a non-empty note.
            lbl_note_getq_der.setVisibility(View.GONE);
            Bundle bundle = this.getArguments();
            App.getHomeActivity();
            // A missing argument bundle throws here; the catch logs it and returns the layout with
            // no request started.
            Seriesid = bundle.getString("scrips");
            App.sendFirebaseAnalytics("DerivativeGetQuote");
            Log.d(App.TAG, "GetDeriQStockTradingFragment");
            Log.d(App.TAG, "Seriesid : " + Seriesid);
            img_watch_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // scripname is null before the first quote arrives, so a click at that
                        // point throws inside equalsIgnoreCase and is only logged. An empty name
                        // shows the error toast instead of adding the item.
                        if (!scripname.equalsIgnoreCase("")) {
                            PortfolioItem portfolioItem = new PortfolioItem(Seriesid, scripname, 0, 0.00, "");
                            HomeActivity.db.addToPortfolioDirect(portfolioItem);
                        } else {
                            Toast.makeText(App.getContext(), R.string.msg_scrip_error_pw, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error:" + e.toString());
                    }
                }
            });
            // Starts the chain: quote, then depth, then note; doInBackground does not read the ""
            // parameter.
            new DownloadQuote().execute("");
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + ".onCreateView):" + Utilities.printErrorStack(ex));
        }
        return rootView;
    }

    /**
     * Sets text sizes relative to Sizes.textDataSize: the title at -1, the value at -2, the change
     * fields and scrip labels at -3, and the date-time at -4. One catch covers all the settings,
     * so the first missing view stops the rest.
     */
    private void settextsizes(View view) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            layoutParams.height = Sizes.getQInnerLayout;
            TextView lbltitle = (TextView) view.findViewById(R.id.lbltitle);
            lbltitle.setTextSize(Sizes.textDataSize - 1);
            TextView lblSensexValue = (TextView) view.findViewById(R.id.lblSensexValue);
            lblSensexValue.setTextSize(Sizes.textDataSize - 2);
            TextView lblChangeValue = (TextView) view.findViewById(R.id.lblChangeValue);
            lblChangeValue.setTextSize(Sizes.textDataSize - 3);
            TextView lblChangePer = (TextView) view.findViewById(R.id.lblChangePer);
            lblChangePer.setTextSize(Sizes.textDataSize - 3);
            TextView lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            lbldatetime.setTextSize(Sizes.textDataSize - 4);
            TextView lblScripiddisp = (TextView) view.findViewById(R.id.lblScripiddisp);
            lblScripiddisp.setTextSize(Sizes.textDataSize - 3);
            TextView lblScripid = (TextView) view.findViewById(R.id.lblScripid);
            lblScripid.setTextSize(Sizes.textDataSize - 3);
            TextView lblScripcodedisp = (TextView) view.findViewById(R.id.lblScripcodedisp);
            lblScripcodedisp.setTextSize(Sizes.textDataSize - 3);
            TextView lblScripcode = (TextView) view.findViewById(R.id.lblScripcode);
            lblScripcode.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + ".settextsizes):" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Looks up the header views into fields, hides img_watch_add, and shows both progress bars
     * until their steps finish.
     */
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
            // Only the bottom bar's spinner is tinted with colorAccent.
            mProgressBarbottom.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            mProgressBarbottom.setVisibility(View.VISIBLE);
            mProgressBar1.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + ".setDataParams):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Both fetch helpers are called from doInBackground, so they run off the main thread; each
     * call builds a new Fetch.
     */
    private String getQuoteData() {
        Fetch fetch = new Fetch();
        return fetch.getDeriGetQouteDetail(Seriesid);
    }

    private String getDepthData() {
        Fetch fetch = new Fetch();
        return fetch.getDeriGetQouteDepth(Seriesid);
    }

    /**
     * Reads response[0] as comma fields: 0 to tScripName and scripname, 1 trimmed to tScripId, 2
     * to tScripCode, 3 to tScripLTP, 4 to tDataTime, and 5 and 6 to the change labels.
     */
    private void fillQuote(String[] response) {
        try {
            if (response != null) {
                // Fewer than seven fields throws at the first missing index, for example an empty
                // response[0], which splits to [""]. Labels set before that point keep their text,
                // and the catch still hides the bottom bar.
                String[] result = response[0].split("\\,");
                tScripName.setText(result[0]);
                String tofirst = result[1].trim();
                tScripId.setText(tofirst);
                tScripLTP.setText(result[3]);
                tScripCode.setText(result[2]);
                tDataTime.setText(result[4]);
                scripname = result[0];

                // Zero counts as a gain: "0.00" is shown green as "+0.00", and the percent as
                // "+x%". Negative values keep their own sign and also get "%" appended. A
                // non-numeric field 5 throws after the text fields above are already set.
                if (Float.valueOf(result[5]) >= 0) {
                    tChange.setTextColor(Color.parseColor("#219502"));
                    tPerChange.setTextColor(Color.parseColor("#219502"));
                    tChange.setText("+" + result[5]);
                    tPerChange.setText("+" + result[6] + "%");
                } else {
                    tChange.setTextColor(Color.parseColor("#d40016"));
                    tPerChange.setTextColor(Color.parseColor("#d40016"));
                    tChange.setText(result[5]);
                    tPerChange.setText(result[6] + "%");
                }
            }
            // The bottom bar is hidden whether or not response was null.
            mProgressBarbottom.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + ".fillQuote):" + Utilities.printErrorStack(e));
            mProgressBarbottom.setVisibility(View.GONE);
        }
    }

    /**
     * First step of the chain. Its onPostExecute starts DownloadDepth, so depth and note are never
     * requested when the quote response is null.
     */
    private class DownloadQuote extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // NOP
        }

        @Override
        protected String doInBackground(String... param) {
            return getQuoteData();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response != null) {
                    // Everything from the first "<!" on is dropped, e.g. "a,b@c<!--x" becomes
                    // "a,b@c". A response that starts with "<!" becomes empty.
                    int pos = response.indexOf("<!");
                    if (pos >= 0) {
                        response = response.substring(0, pos);
                    }

                    // fillQuote receives the '@'-separated parts and reads part 0. The child
                    // fragment receives the whole cleaned text and splits it again itself.
                    String[] quoteResponse = response.split("\\@");
                    fillQuote(quoteResponse);

                    GetDeriStDataFragment getDeriStDataFragment = new GetDeriStDataFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    getDeriStDataFragment.setArguments(bundle);

                    // Replaces the child shown in R.id.deristdata under the tag
                    // "GetDeriQStockTrading".
                    addFragment("GetDeriQStockTrading", R.id.deristdata, getDeriStDataFragment);

                    // Depth is requested only after the quote has been handled.
                    new DownloadDepth(response).execute("");
                } else {
                    // On a null quote, mProgressBar1 stays visible because only DownloadDepth
                    // hides it.
                    System.out.println("No Data Arrived");
                    mProgressBarbottom.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetDeriQStockTradingFragment.DownloadQuote):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Second step, using the same Seriesid. It cleans the response the same way DownloadQuote does
     * and hands it to the market depth child.
     */
    private class DownloadDepth extends AsyncTask<String, Void, String> {
        public DownloadDepth(String result) {
        }

        @Override
        protected void onPreExecute() {
            // NOP
        }

        @Override
        protected String doInBackground(String... param) {
            return getDepthData();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response != null) {
                    int pos = response.indexOf("<!");
                    if (pos >= 0) {
                        response = response.substring(0, pos);
                    }

                    GetDeriStMktDepthFragment getDeriQStMktTradingFragment = new GetDeriStMktDepthFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    getDeriQStMktTradingFragment.setArguments(bundle);

                    // A failed commit is logged inside addFragment and does not stop the steps
                    // after it.
                    addFragment("GetDeriStMktDepthFragment", R.id.deristmktdepth, getDeriQStMktTradingFragment);

                    // This bar is hidden here, after a null depth response and in the catch.
                    mProgressBar1.setVisibility(View.GONE);
                    // The note is requested once the depth request has ended, with flag "D".
                    new GetNoteDetails(false, "D").execute("");
                } else {
                    System.out.println("No Data Arrived");
                    mProgressBar1.setVisibility(View.GONE);
                    new GetNoteDetails(false, "D").execute("");
                }
            } catch (Exception e) {
                // An exception here skips the note request, so the note label stays hidden.
                mProgressBar1.setVisibility(View.GONE);
                Log.e(App.TAG, "Error(GetDeriQStockTradingFragment.DownloadDepth):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Uses the child fragment manager, so the inner fragments live inside this fragment's view and
     * lifecycle. Each call replaces the container's content and pushes a back-stack entry named by
     * tag. commit() throws IllegalStateException once this fragment's state has been saved, for
     * example when a task finishes after the screen has gone to the background; the catch logs it
     * and the child is not shown.
     */
    public void addFragment(String tag, int id, Fragment newFragment) {
        try {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(id, newFragment, tag).addToBackStack(tag);
            ft.commit();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.addFragment):" + Utilities.printErrorStack(e));
        }
    }

    /** Called when the fragment is no longer in use.*/
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Third step: fetches the note for flag and shows it in lbl_note_getq_der, so onCreateView
     * must have assigned that label first.
     */
    public class GetNoteDetails extends AsyncTask<String, Void, String> {
        private String flag;
        public GetNoteDetails(boolean viaService, String flag) {
            this.flag = flag;
        }

        @Override
        protected String doInBackground(String... inputDate) {
            // Starts empty, so a failed fetch returns "". JSONObject then rejects it in
            // onPostExecute, and the label keeps its current visibility.
            String result = "";
            try {
                result = getNote(flag);
                Log.d(App.TAG, "GetNoteDetails response : " + result);
            } catch (Exception ex) {
                Log.e(App.TAG, "Error(GetNoteDetails):" + ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String note;
            Log.d(App.TAG, "GetNoteDetails Derivative Resp : " + result.toString());
            try {
                // Expects an object with a "note" string; a missing key throws and is only logged.
                JSONObject dataObj = new JSONObject(result);
                note = dataObj.getString("note");
                // Shows the label only for a note that is neither empty nor the text "null" in any
                // letter case. org.json's getString turns a JSON null value into that text.
                if (!note.equalsIgnoreCase("") && note!=null && !note.equalsIgnoreCase("null")) {
                    lbl_note_getq_der.setVisibility(View.VISIBLE);
                    lbl_note_getq_der.setText(note);
                } else {
                    lbl_note_getq_der.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Log.d(App.TAG, "Error:" + ex.toString());
            }
        }
    }

    /**
     * Runs on the background thread, called from GetNoteDetails.doInBackground.
     */
    private String getNote(String flag) {
        Fetch fetch = new Fetch();
        return fetch.getNote(flag);
    }
}
