/*
 * Lists voting results for one scrip and reloads them on pull-to-refresh. onCreateView reads the
 * scrip code, shows the progress bar and starts DownloadVotingResult. Its background step sends a
 * JSON request through Fetch.getVotingResultData, and onPostExecute hands the trimmed response to
 * showVotingResultList. A non-empty JSON array is shown through an animated VotingResultAdapter in
 * a one-column grid; null, empty or unparsable responses show a NoAdapter placeholder instead.
 * Refreshes are posted on refreshHandler, which onDestroyView clears.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.mellero.bse.mobile.adapter.VotingResultAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingResultsFragment extends Fragment {
    private ProgressBar mProgressBar;
    private RecyclerView recyclerview = null;
    private Context context = null;
    private String SCRIPCODE = "";
    /**
     * Shared by the swipe listener and onDestroyView so that pending delayed reloads can all be
     * cancelled at once.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Passing null removes every pending Runnable, so a reload posted less than 2500 ms before
        // the view is torn down never runs against it.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_voting_results, container, false);
        try{
            Bundle bundle = this.getArguments();
            SCRIPCODE = bundle.getString("scrips");
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();

            mProgressBar = (ProgressBar)rootView.findViewById(R.id.myprogressbar);

            settextsizes(rootView);

            mProgressBar.setVisibility(View.VISIBLE);
            new DownloadVotingResult().execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The reload starts 2500 ms after the swipe. The spinner is cleared as the
                    // download starts, not when it finishes. The Handler is created with the
                    // fragment on the main thread, so run() and execute() happen there.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadVotingResult().execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        }catch (Exception eErr) {
            Log.e(App.TAG,"Error(VotingResultsFragment.onCreateView):"+ Utilities.printErrorStack(eErr));
        }

        return rootView;

    }

    private void settextsizes(View rootView) {
        try{
            TextView tv_imtitle_scrip = (TextView) rootView.findViewById(R.id.imtitle_scrip);
            tv_imtitle_scrip.setTextSize(Sizes.textDataSize - 1);

        }catch (Exception eErr){
            Log.e(App.TAG,"Error(settextsizes):"+ Utilities.printErrorStack(eErr));
        }
    }

    private class DownloadVotingResult extends AsyncTask<String, Void, String> {

        /**
         * Also runs for each swipe-triggered reload, where the VISIBLE call made earlier in
         * onCreateView no longer applies.
         */
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String listData = getVotingResultData();
            Log.d(App.TAG,"getVotingResultData :- "+listData);
            return listData;
        }

        protected void onPostExecute(String result) {

            try

            {

                // Hidden before the result is inspected so the bar disappears on every path,
                // including the catch.
                mProgressBar.setVisibility(View.GONE);

                if (result != null) {

                    int pos = result.indexOf("<!");
                    // Only pos > 0 trims, so a response that starts with "<!" is kept whole. It
                    // then fails JSON parsing in showVotingResultList and shows the placeholder.
                    if (pos > 0) {
                        result = result.substring(0, pos);
                    }
                    Log.d(App.TAG, "(CorporateAction Result):" + result);
                    showVotingResultList(result);
                } else {
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }

            } catch (Exception eErr) {

                Log.e(App.TAG, "Error(VotingResultsFragment.onPostExecute):" + Utilities.printErrorStack(eErr));
            }

        }
    }

    /**
     * Builds a request body of the form {"sc":<scrip code>,"ln":<current language>}. If a put
     * fails, the error is printed and whatever was added is still sent.
     */
    private String getVotingResultData() {
        Fetch fetchD = new Fetch();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sc",SCRIPCODE);
            jsonObject.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fetchD.getVotingResultData(jsonObject.toString());
    }

    private void showVotingResultList(String result) {

        try {

            // A result that is not a JSON array throws, is logged and shows the NoAdapter
            // placeholder.
            JSONArray messages = new JSONArray(result);

            if (messages.length() != 0) {
                // A GridLayoutManager with a span count of 1 lays the rows out as a single column.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                VotingResultAdapter adapter = new VotingResultAdapter(messages);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.d(App.TAG,"showVotingResultList"+ Utilities.printErrorStack(e));
            recyclerview.setLayoutManager(new LinearLayoutManager(context));
            recyclerview.setAdapter(new NoAdapter());
            recyclerview.setVisibility(View.VISIBLE);
        }
    }
}
