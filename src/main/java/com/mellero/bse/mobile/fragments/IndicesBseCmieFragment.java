/*
 * Fetches a JSON array of index rows on a background thread, labels the list with the date taken
 * from the first row, and shows the rows in a RecyclerView. onCreateView starts
 * DownloadBseCmieIndices, and a pull-to-refresh starts it again after a 2.5 s delay. onPostExecute
 * either builds the date label and calls showCmieBseIndicesList with the array, or, on any parse
 * failure, calls it with null to show NoAdapter. An empty array or a blank date leaves the list as
 * it was.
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
import com.mellero.bse.mobile.adapter.IndicesBseCmieAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

public class IndicesBseCmieFragment extends Fragment {
    private Context context = null;
    private RecyclerView recyclerview;
    private TextView lbldatetime;
    private ProgressBar mProgressBar;

    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    private final Handler refreshHandler = new Handler();


    @Override
    public void onDestroyView() {
        // Cancels a queued delayed reload so it cannot run against the destroyed view.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bsecmie_indices, container, false);

        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.setVisibility(View.VISIBLE);

            // The progress bar shown just above stays visible until onPostExecute hides it.
            new IndicesBseCmieFragment.DownloadBseCmieIndices().execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reload the indices after a short delay
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new IndicesBseCmieFragment.DownloadBseCmieIndices().execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);

                }
            });

        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesBseCmieFragment.onCreateView):" + Utilities.printErrorStack(ex));
        }

        return view;
    }

    /**
     * Passes its four strings unchanged to Fetch and returns the raw response, which may be null.
     */
    private String getCMIEIndicesData(String iDelInd, String iSelInd, String iRow, String iAllCol) {
        Fetch fetch = new Fetch();
        return fetch.getCMIEIndicesData(iDelInd, iSelInd, iRow, iAllCol);
    }

    private class DownloadBseCmieIndices extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... Url) {
            //Indices
            return getCMIEIndicesData("2", "1", "20", "1,2,3,4,5,7");
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result throws here. The catch logs it, hides the progress bar
                // and shows the empty list.
                JSONArray jsonArray = new JSONArray(result);

                // An empty array only prints a message; the progress bar is hidden, but the list
                // is not replaced.
                if (jsonArray.length() == 0) {
                    System.out.println("No ETFwatch Data arrived");
                } else {
                    // Only the first row's dttm sets the label. A missing key throws, and the
                    // catch then shows the empty list.
                    String dttm = jsonArray.getJSONObject(0).getString("dttm");
                    // A blank dttm skips both the label and the list update.
                    if (dttm != null && !dttm.isEmpty()) {
                        // dttm is month/day/year followed by the time
                        String[] str = {dttm.split("\\/")[0], dttm.split("\\/")[1], dttm.split("\\/")[2].split(" ")[0]};

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy", java.util.Locale.US);

                        Calendar cal = Calendar.getInstance();
                        // Calendar months start at zero, hence the minus one. The year field is
                        // taken as a full year, and the time of day is left at the current clock
                        // because only the date is formatted.
                        cal.set(Integer.parseInt(str[2]), Integer.parseInt(str[0]) - 1, Integer.parseInt(str[1]));

                        // Formats as two-digit day, short month name in US English, and two-digit
                        // year.
                        lbldatetime.setText("As on " + dateFormat.format(cal.getTime()));

                        showCmieBseIndicesList(jsonArray);
                    }
                }
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(IndicesBseCmieFragment.DownloadBseCmieIndices):" + Utilities.printErrorStack(e));
                mProgressBar.setVisibility(View.GONE);
                // Any parse failure falls through to the NoAdapter view, so the user sees an
                // empty-state list instead of a blank screen.
                showCmieBseIndicesList(null);
            }
        }
    }

    private void showCmieBseIndicesList(JSONArray jsonArray) {
        try {
            // onPostExecute calls this with a non-empty array, or with null when the result
            // cannot be read. The empty branch shows
            // NoAdapter instead of a blank list.
            if (jsonArray == null || jsonArray.length() == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // A one-column grid, so each index row takes the full width.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                IndicesBseCmieAdapter indicesBseCmieAdapter = new IndicesBseCmieAdapter(getActivity(), jsonArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(indicesBseCmieAdapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showCmieBseIndicesList):" + Utilities.printErrorStack(e));
        }
    }
}
