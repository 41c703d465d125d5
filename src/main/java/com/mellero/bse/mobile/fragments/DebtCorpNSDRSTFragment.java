/*
 * Fetches a list from the data layer and shows it in a RecyclerView under a date/status header.
 * onCreateView starts a DownloadCorpNsdRst task at once, and again on each swipe-to-refresh after
 * a 2.5 second delay posted through refreshHandler. The task calls Fetch on a worker thread and
 * hands the returned JSON text to showgetCorpNsdRstDataList on the UI thread. That method fills
 * lbldatetime from the root object's date and Status fields and binds the _CorporateBonds array to
 * a row adapter. It shows a NoAdapter placeholder instead when the text is empty, the array cannot
 * be read or it has no rows. onDestroyView clears the handler so a pending refresh does not start
 * once the view is gone.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtCorpNSDRSTFragment extends Fragment {

    private Context context;
    private ProgressBar mProgressBar;
    private HomeActivity actHome;
    private View rootView = null;
    private LinearLayout myview = null;
    private RecyclerView recyclerview;
    private TextView lbldatetime;
    /**
     * Bound to the looper of the thread that constructs the fragment; it is used only to delay
     * swipe refreshes, so clearing it drops every pending refresh.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback, so a refresh pulled less than 2.5 s ago
        // never starts a task or touches the destroyed swipe layout.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * setup happens in onCreateView.
     */
    public DebtCorpNSDRSTFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view=inflater.inflate(R.layout.frag_corp_nsd_rst_dept,container,false);

        // Any failure while wiring views is logged and the partly set-up view is still returned,
        // so the screen appears without data instead of crashing.
        try {

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            // context is taken from the inflated view and reused for layout managers in
            // onPostExecute, so it must be set before any download finishes.
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);


            // SRC_ATOP keeps the spinner drawable's shape and replaces its color with the accent
            // color.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            // The first load passes true, which hides the list until onPostExecute shows it, so
            // only the spinner is visible; the string argument is not read by doInBackground.
            new DownloadCorpNsdRst(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
                @Override
                public void onRefresh() {

                    // The new task starts 2.5 s after the pull, and the refresh indicator is
                    // cleared as soon as the task starts, not when its data arrives; refreshes
                    // pass false, so the current list stays on screen while reloading.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            new DownloadCorpNsdRst(false).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);

                }});


        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG,"Error(MarketSummaryFragment):"+errors);
            Log.e(App.TAG,"Error(MarketSummaryFragment):"+ Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * Sets the three header titles in v one step below Sizes.textDataSize; a missing id makes the
     * cast or call throw, which is only logged.
     */
    private void setTextSize(View v){

        try {

            ((TextView) v.findViewById(R.id.imtitle_intrument)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) v.findViewById(R.id.imtitle_contracts)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) v.findViewById(R.id.imtitle_turnoverlabel1)).setTextSize(Sizes.textDataSize - 1);

        }catch (Exception ex){
            Log.e(App.TAG,"Error(settextsizes):"+ Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroy() {

        // Any exception from super.onDestroy is logged instead of propagating.
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG,"Error(onDestroy):"+e.toString());
        }
    }


    /**
     * Each load or refresh creates a new instance because an AsyncTask can be executed only once.
     */
    private class DownloadCorpNsdRst extends AsyncTask<String, Void, String> {
        public DownloadCorpNsdRst(boolean loading){
            // Only the first load hides the list; refreshes leave it visible until new data
            // replaces the adapter.
            if(loading){
                recyclerview.setVisibility(View.GONE);
            }

        }

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread and touches no views; it only returns the raw text for
            // onPostExecute.
            return getDebtNsdRstData();
        }

        @Override
        protected void onPostExecute(String data) {

            try {
                // Empty text selects the NoAdapter placeholder in a vertical list instead of
                // parsing; a null result makes this call throw, and the catch only logs it.
                if(!data.equalsIgnoreCase(""))
                {

                    mProgressBar.setVisibility(View.GONE);
                    showgetCorpNsdRstDataList(data);


                }
                else
                {
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);

                }
                // The spinner is hidden on both branches, after the list has been set.
                mProgressBar.setVisibility(View.GONE);

            } catch (Exception e) {

                Log.e(App.TAG, "Error(DownloadCorpNsdRst.DownloadGainers2):"+ Utilities.printErrorStack(e));

            }

        }

    }



    /**************CorpNSDRST******************************/

    private void showgetCorpNsdRstDataList(String data) {

        try {
            Log.d(App.TAG,"showgetCorpNsdRstDataList "+data);

            // The header is set from date and Status before the array is read, so it updates even
            // when the array is missing.
            JSONObject jsonRootObject = new JSONObject(data);
            String tradeDate = jsonRootObject.getString("date");
            // getString turns a JSON null into the text "null", which is shown as an empty date.
            if(tradeDate.equalsIgnoreCase("null")){
                tradeDate = "";
            }
            String status = jsonRootObject.getString("Status");
            // The non-short-circuit | evaluates both tests; a "null" or "-" status drops the
            // status part, otherwise it follows the date, e.g. date text T and Status Open show "T
            // | Open".
            if(status.equalsIgnoreCase("null") | status.equalsIgnoreCase("-")){
                status = "";
            }else{
                status = " | "+jsonRootObject.getString("Status");
            }
            lbldatetime.setText(tradeDate+status);


            JSONArray jsonArray = null;
            try {
                // The array is read as text and re-parsed; a missing key or non-array text throws
                // JSONException, which shows the placeholder and leaves jsonArray null.
                jsonArray = new JSONArray(jsonRootObject.getString("_CorporateBonds"));

            }catch (JSONException e){

                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

            // jsonArray is still null after a parse failure, so the placeholder is applied again;
            // an empty array also gets the placeholder.
            if (jsonArray == null || jsonArray.toString().equals("[]") || jsonArray.length() == 0) {

                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);

            } else{
                // A one-column grid lays rows out like a vertical list; the row adapter gets the
                // activity as its context and is wrapped by Animation.getAnimatedAdapter.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                com.mellero.bse.mobile.adapter.DebtCorpNsdRstAdapter debtCorpNsdRstAdapter = new com.mellero.bse.mobile.adapter.DebtCorpNsdRstAdapter(getActivity(),jsonArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(debtCorpNsdRstAdapter));
                recyclerview.setVisibility(View.VISIBLE);
            }


        } catch (Exception je) {

            Log.e(App.TAG, "Error(showgetCorpNsdRstDataList):" + Utilities.printErrorStack(je));
        }

    }

    /**
     * Runs on the task's worker thread, with a new Fetch for each call; its text goes unchanged to
     * onPostExecute.
     */
    private String getDebtNsdRstData() {

        Fetch fd = new Fetch();
        return fd.getDebtNsdRstData();
    }

}
