/*
 * Shows a list of notices fetched as a '#'-separated string, with pull-to-refresh and a tappable
 * image. onCreateView starts DownloadNoticesData, which fetches through Fetch off the UI thread,
 * trims the string at "<!" and splits it into rows for NoticesAdapter. A swipe schedules another
 * download 2.5 seconds later through refreshHandler, which onDestroyView clears. Tapping
 * imageView1 asks the home activity to add fragment 209.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.NoticesAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Show Notices Data into Fragments.
 */

public class NoticesFragment extends Fragment {
    private HomeActivity actHome;
    /**
     * Hidden by the first download's constructor and shown again when rows or the empty
     * placeholder are set.
     */
    private RecyclerView recyclerview;
    private View rootView = null;
    private LinearLayout myview = null;
    private Context context;
    /**
     * Visible from creation until the first DownloadNoticesData finishes; refreshes do not show it
     * again.
     */
    private ProgressBar mProgressBar = null;
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Removes any refresh posted in the last 2.5 seconds so it cannot start a download for a
        // destroyed view.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_notice, container, false);

        // A failure below is logged and skips the remaining setup, including the click and refresh
        // listeners; the inflated view is still returned.
        try{
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            ImageView mImgviewVahyLogo = (ImageView) rootView.findViewById(R.id.imageView1);
            context = rootView.getContext();
            mProgressBar = (ProgressBar)rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            mProgressBar.setVisibility(View.VISIBLE);
            App.sendFirebaseAnalytics("Notices");
            setTextSize(rootView);

            DownloadNoticesData obj = new DownloadNoticesData(true); /* true hides the list until data arrives */
            obj.execute("");

            mImgviewVahyLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // Goes through App.getHomeActivity() with id 209 and no arguments; a
                        // failure here is logged and the tap has no other effect.
                        App.getHomeActivity().addFragment(209, null);
                    }
                    catch(Exception ex)
                    {
                        Log.e(App.TAG, "Error(notices):" + Utilities.printErrorStack(ex));
                    }
                }
            });

            //Bind SwipeRefreshLayout
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            //Bind SwipeRefresh Listener
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The download starts 2500 ms after the swipe; false keeps the current rows
                    // visible while new data loads.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            DownloadNoticesData obj = new DownloadNoticesData(false);
                            obj.execute("");
                            // The refresh spinner stops as soon as the task starts, before its
                            // data arrives.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });

        }
        catch(Exception ex){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Log.e(App.TAG, "Error(NoticesFragment):" + Utilities.printErrorStack(ex));
        }
        return rootView;
    }

    /**
     * Both column titles get one unit less than Sizes.textDataSize, for example 13 for 14. If the
     * first view is missing, the second is not resized.
     */
    private void setTextSize(View v){
        try{
            TextView lbltitlenoticeno = (TextView)v.findViewById(R.id.imtitle_noticeno);
            TextView lbltitlesubject = (TextView)v.findViewById(R.id.imtitle_Subject);

            lbltitlenoticeno.setTextSize(Sizes.textDataSize - 1);
            lbltitlesubject.setTextSize(Sizes.textDataSize - 1);
        }
        catch(Exception ex){
            Log.e(App.TAG, "Error(NoticesFragment.setTextSize):" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroy(){
        try{
            super.onDestroy();
        } catch(Exception ex){
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    /**
     * Blocking fetch used only by DownloadNoticesData.doInBackground.
     */
    private String getNoticesData()
    {
        Fetch fetch = new Fetch();
        String data = fetch.getNoticesData();
        return data;
    }

    /**
     * Each '#'-separated piece becomes one notice row, so "n1#n2" gives two. Trailing '#'
     * characters add no rows and an empty string gives one empty row; only an all-'#' string gives
     * the NoAdapter placeholder.
     */
    private void showgetNoticesDataList(String strfileArr) {
        try {
            String arr[] = strfileArr.split("\\#");
            if (arr != null && arr.length != 0) {
                    /* Showing the Loaded List View */
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                RecyclerView.Adapter adapter = new NoticesAdapter(getActivity(), arr);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                RecyclerView.Adapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG,"Error(showgetNoticesDataList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Downloads on a background thread and updates the views on the UI thread in onPostExecute.
     */
    private class DownloadNoticesData extends AsyncTask<String, Void, String> {
        /**
         * True is passed only for the first load, hiding the list until onPostExecute shows it.
         */
        public  DownloadNoticesData(boolean showProgressBar) {
            if (showProgressBar) {
                recyclerview.setVisibility(View.GONE);
            }
        }
        @Override
        protected String doInBackground(String... urls) {
            String strfileArry = getNoticesData();
            return strfileArry;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if(result!=null){
                    // Text from the first "<!" onward is removed, so "n1#n2<!x" becomes "n1#n2".
                    int nairesult = result.indexOf("<!");
                    if(nairesult>=0)
                        result = result.substring(0, nairesult);
                    showgetNoticesDataList(result);
                }
                else{
                    System.out.println("No Data Arrived");
                }
                // Hidden after every completion that does not throw; with a null result on the
                // first load the list stays hidden.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(App.TAG,"Error(DownloadNoticesData.):"+Utilities.printErrorStack(ex));
            }
        }
    }
}
