/*
 * Shows corporate announcements in a list, either for all companies or for the one scrip code
 * taken from the fragment arguments. onCreateView reads that argument, starts a
 * DownloadAnnouncement task and wires swipe-to-refresh to start another task after a delay. Each
 * task fetches a '#'-separated string off the UI thread, trims it at the first "<!" and hands it
 * to showAnnouncementList, which installs a new adapter each time. SCRIPCODE and isAll are set
 * once in onCreateView and read by every later task, so they must be set before any task is
 * created.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.CorporateAnnouncementAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class CorporateAnnFragment extends Fragment
{
    private RecyclerView recyclerview = null;
    private Context context = null;
    private String SCRIPCODE = "";
    private ProgressBar mProgressBar;
    private Boolean isAll;
    /**
     * Carries the delayed refresh runs so onDestroyView can drop any that are still queued.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView()
    {
        // A null token removes every pending post, so a refresh pulled less than 2.5 seconds
        // earlier never starts a task after the view is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_corp_announcement, container, false);
        try
        {
            // getString returns null when the key is absent; that, or missing arguments, throws by
            // the next line, and the catch then skips the download and refresh setup, leaving the
            // inflated layout empty. An empty string selects the all-companies feed.
            SCRIPCODE = getArguments().getString("scrips");
            isAll = SCRIPCODE.equals("");

            recyclerview = (RecyclerView)view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar)view.findViewById(R.id.myprogressbar);
            // SRC_ATOP keeps the spinner drawable's shape and replaces its color with the accent
            // color.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            settextsizes(view);

            // Shown only for this first load; refreshes never show it again, while every finished
            // task hides it.
            mProgressBar.setVisibility(View.VISIBLE);

            DownloadAnnouncement task = new DownloadAnnouncement();
            task.execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The new task starts 2500 ms after the pull, and the swipe indicator is
                    // cleared right after execute, before that task has returned data.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadAnnouncement t = new DownloadAnnouncement();
                            t.execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(CorporateAnnFragment.onCreateView):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    private void settextsizes(View view)
    {
        try
        {
            TextView imageTitle = (TextView) view.findViewById(R.id.imtitle_scrip);
            // The title is one unit below Sizes.textDataSize; a missing view throws and is only
            // logged.
            imageTitle.setTextSize(Sizes.textDataSize-1);
        }
        catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    private class DownloadAnnouncement extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // isAll picks the feed: all announcements when no scrip code was given, otherwise only
            // those for SCRIPCODE.
            String result = "";
            if(isAll)
                result = getAnnoucementData();
            else
                result = getAnnData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null reply from Fetch shows the NoAdapter placeholder instead of the list.
                if (result != null) {
                    // cut off anything from the first "<!" onward
                    int i = result.indexOf("<!");
                    String CompleteString = result;
                    // A "<!" at index 0 leaves an empty string. A marker after some data is
                    // cut, e.g. "a#b<!x" becomes "a#b".
                    if (i >= 0) {
                        CompleteString = result.substring(0, i);
                    }
                    showAnnouncementList(CompleteString);
                } else {
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    NoAdapter adapter = new NoAdapter();
                    recyclerview.setAdapter(adapter);
                    recyclerview.setVisibility(View.VISIBLE);
                }

                // Runs after both branches, so the spinner is hidden whether or not data arrived;
                // an exception above leaves it visible.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(CorporateAnnFragment.DownloadAnnouncement2):" + Utilities.printErrorStack(e));
            }
        }
    }

    private String getAnnoucementData()
    {
        Fetch json = new Fetch();
        String result = json.getCorporateAnnouncements();
        return result;
    }

    private String getAnnData()
    {
        Fetch json = new Fetch();
        String result = json.getAnn(SCRIPCODE);
        return result;
    }

    private void showAnnouncementList(String data)
    {
        try
        {
            // Each '#'-separated piece becomes one item. An empty string still splits into one
            // empty element and so reaches the adapter branch; a length of zero only comes from
            // input made only of '#' characters, such as "##", because split drops trailing empty
            // pieces.
            String[] dataArray = data.split("\\#");

            if (dataArray == null || dataArray.length == 0)
            {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            }
            else
            {
                    // A one-column grid lays the items out as a single vertical list; isAll is
                    // passed to the adapter along with the items.
                    recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                    CorporateAnnouncementAdapter adapter = new CorporateAnnouncementAdapter(getActivity(), dataArray, isAll);
                    // The adapter is wrapped by Animation.getAnimatedAdapter, and the new one
                    // replaces any list from an earlier load.
                    recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                    recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showAnnouncementList):" + Utilities.printErrorStack(e));
        }
    }

}
