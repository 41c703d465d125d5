/*
 * Shows a scrip's shareholding pattern: holding rows and a promoter pledge figure from the web
 * service, plus an embedded web page for the same scrip in a child container. onCreateView reads
 * the scrip code from the "scrips" argument, starts DownloadSHPResult, then adds the
 * MojoWebviewForURLs child, so both load at the same time. In the background step, the scrip code
 * and current language are posted as JSON through Fetch. onPostExecute trims the reply, parses it
 * as a JSON array, sends the LSHPRes rows to showSHPResultList and puts the LSHPPromoters pledge
 * value in the header text. A null reply or an empty LSHPRes array shows a NoAdapter placeholder
 * instead.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.SHPAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>SHPFragment</h1>
 * This Fragment class whose objects are to display the shareholding pattern of a Scrip.
 */
public class SHPFragment extends Fragment {

    private RecyclerView recyclerview = null;
    private Context context = null;
    private TextView shp_promt_pledge_holder;
    /**
     * Set from the "scrips" argument and used in both the JSON request and the web page query.
     */
    private String SCRIPCODE = "";
    private ProgressBar mProgressBar;

    /**
     * This mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SHPFragment() { }

    /**
     * This method will inflate the shareholding pattern container, fetch its data from WS and add the web view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_shp, container, false);
        try {

            // getArguments() must be non-null; otherwise the exception skips all remaining setup,
            // including the download and the web page.
            SCRIPCODE = getArguments().getString("scrips");

            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();

            shp_promt_pledge_holder = (TextView) rootView.findViewById(R.id.shp_promt_pledge_holder);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);

            settextsizes(rootView);

            // Shown here and again in onPreExecute, so the bar is visible from the moment the view
            // is returned.
            mProgressBar.setVisibility(View.VISIBLE);
            new DownloadSHPResult().execute("");

            // Runs after the task has been started, so the web page and the data request load
            // concurrently.
            addFrag();

        } catch (Exception e) {
            Log.e(App.TAG, "Error(SHPFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    /**
     * This method will fetch the shareholding pattern result of the Scrip from WS.
     */

    private String getSHPResultData()  {

        // Called from doInBackground, so it blocks a background thread. A JSONException while
        // building the parameters is only printed, and the request is still sent with whatever
        // keys were added.
        Fetch service = new Fetch();
        JSONObject params = new JSONObject();
        try {
            params.put("sc", SCRIPCODE);
            params.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns Fetch's reply unchanged; a null here leads onPostExecute to the placeholder
        // branch.
        return service.getSHPResultData(params.toString());
    }

    /**
     * This AsyncTask class will load the shareholding pattern and Promoter Data in Background Thread.
     */
    private class DownloadSHPResult extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before doInBackground starts.
         */
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            return getSHPResultData();
        }

        protected void onPostExecute(String result) {
            try {
                mProgressBar.setVisibility(View.GONE);

                if (result != null) {
                    int len = 0;
                    // Drops any trailing text from "<!" onward so only the JSON part is parsed;
                    // e.g. "[{...}]<!--x-->" becomes "[{...}]". A marker at index 0 is kept, and
                    // parsing then fails into the outer catch.
                    len = result.indexOf("<!");
                    if(len > 0) {
                        result = result.substring(0, len);
                    }

                    Log.d(App.TAG, "(DownloadSHPResult Result):"+ result);
                    JSONArray jsonRootArray = new JSONArray(result);
                    // An empty root array leaves the list untouched, with no placeholder.
                    if (jsonRootArray.length() != 0) {

                        try {
                            // Only the first root object is read. The rows are shown before the
                            // promoter data is parsed, so a missing LSHPPromoters entry still
                            // leaves the list visible.
                            JSONArray resultArray = jsonRootArray.getJSONObject(0).getJSONArray("LSHPRes");
                            showSHPResultList(resultArray);
                            JSONArray promoterArray = jsonRootArray.getJSONObject(0).getJSONArray("LSHPPromoters");
                            String strString = promoterArray.getJSONObject(0).getString("promoterPledgeHoldr");
                            // An empty pledge value leaves the header's existing text in place.
                            if(!strString.equals("")) {
                                shp_promt_pledge_holder.setText(Utilities.getFloatFormatedText(strString));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null reply shows the empty-list placeholder.
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(SHPFragment.onPostExecute):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * This method will add the web view showing the shareholding pattern page of the Scrip.
     */
    private void addFrag(){
        // The scrip code is appended to the page address as the scode query value.
        String rawpath         = "https://www.exchange.example/mojoshpmobile.html?scode="+SCRIPCODE;
        Bundle arg = null;
        if(rawpath != null && rawpath.length() > 1) {
            arg = new Bundle();
            arg.putString("scrips", rawpath);
        }

        Fragment frag =  new MojoWebviewForURLs();
        frag.setArguments(arg);
        // Placed into mojo_result_mobile_container under the tag "mojoresult".
        addFragment("mojoresult",R.id.mojo_result_mobile_container,  frag);
    }

    /**
     * This method will inflate the child containers.
     */
    public void addFragment(String tag,int id,Fragment frag) {
        // The child fragment manager ties the web view child to this fragment's lifecycle. replace
        // removes anything already in the container, and addToBackStack records the transaction
        // under the same tag so back navigation can undo it.
        try{
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(id, frag, tag).addToBackStack(tag);
            // commit is asynchronous; the child appears on a later main-thread pass. A commit
            // after the state is saved throws, and that is caught below.
            fragmentTransaction.commit();

        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.addFragment):" + Utilities.printErrorStack(e));
        }
    }


    /**
     * This method will show the shareholding pattern rows in List, or an empty view when there are none.
     */
    private void showSHPResultList(JSONArray resultArray) {
        SHPAdapter mAdapter;
        try {

            // A null or zero-length array falls through to the NoAdapter placeholder.
            if (resultArray != null && resultArray.length() != 0) {

                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                mAdapter = new SHPAdapter(resultArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(mAdapter));
                recyclerview.setVisibility(View.VISIBLE);

            } else {

                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);

            }
        } catch(Exception e) {
            Log.d(App.TAG,"showSHPResultList"+Utilities.printErrorStack(e));
        }
    }

    /**
     * Sets the scrip title one unit below the shared data text size.
     */
    private void settextsizes( View rootView) {

        try{

            TextView txtSymbol = (TextView) rootView.findViewById(R.id.imtitle_scrip);
            txtSymbol.setTextSize(Sizes.textDataSize - 1);

        } catch(Exception e){
            Log.e(App.TAG, "Error(settextsizes):" +  Utilities.printErrorStack(e));
        }
    }

}
