/*
 * Shows quote results for one scrip code in two parts: a list filled from a background download,
 * and a child web view fragment opened on a results page. onCreateView reads the code from the
 * arguments, shows the progress bar, starts DownloadGetQouteResult and then adds the web view
 * child. The task calls getQuoteResultsData off the main thread. Its onPostExecute trims trailing
 * markup, and showResultList then splits the text on '#' into list rows. A response that is null
 * or begins with markup gets the empty NoAdapter view instead, and the progress bar is hidden once
 * the result is handled.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.GetQResultsAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

public class GetQResultsFragment extends Fragment {

    private RecyclerView recyclerview = null;
    private Context context = null;
    private ProgressBar mProgressBar = null;
    /**
     * Set before the download starts, because doInBackground reads it on the worker thread; if the
     * argument lookup throws, it stays empty and the rest of onCreateView is skipped.
     */
    private String SCRIPCODE = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_getqoute_result, container, false);
        try {
            // Scrip code passed in through the fragment arguments
            SCRIPCODE = getArguments().getString("scrips");

            // The list, context and progress bar are captured before the task starts, since
            // onPostExecute and showResultList use them on the main thread.
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.setVisibility(View.VISIBLE);

            DownloadGetQouteResult getResult = new DownloadGetQouteResult();
            getResult.execute("");

            // Runs right after the task is started, so the web view child is added while the
            // download is still in progress.
            addFrag();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQResultsFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    private void addFrag() {
        // The web view child receives the full URL under the same "scrips" key this fragment reads
        // its own code from.
        String result_url = "https://www.bseindia.com/mojoresultmobile.html?scode=" + SCRIPCODE;
        Bundle bundle = null;
        if (result_url != null && result_url.length() > 1) {
            bundle = new Bundle();
            bundle.putString("scrips", result_url);
        }
        MojoWebviewForURLs fragment = new MojoWebviewForURLs();
        fragment.setArguments(bundle);
        addFragment("mojoresult", R.id.mojo_result_mobile_container, fragment);
    }

    /**
     * Replaces whatever is in the container, using the tag as both the fragment tag and the back
     * stack entry name; any exception is only logged.
     */
    public void addFragment(String tag, int containerId, Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerId, fragment, tag).addToBackStack(tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.addFragment):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called only from doInBackground, so the blocking fetch stays off the main thread.
     */
    private String getQuoteResultsData() {
        Fetch fetch = new Fetch();
        String result = fetch.getQouteResult(SCRIPCODE);
        return result;
    }

    private void showResultList(String result) {
        try {
            // split never returns null, and "" gives one empty item, so it is tested directly. An
            // empty string or one made up solely of '#' characters, such as "###", reaches the
            // NoAdapter branch.
            String[] resultList = result.split("\\#");

            // Interior empty items survive the split while trailing ones are dropped: "a##b#"
            // gives three rows, "a", "" and "b".
            if (resultList != null && resultList.length != 0 && !result.isEmpty()) {
                // A one-column grid lays the rows out as a single vertical list.
                GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
                recyclerview.setLayoutManager(mLayoutManager);
                GetQResultsAdapter adapter = new GetQResultsAdapter(getActivity(), resultList);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
            } else {
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
                recyclerview.setLayoutManager(mLinearLayoutManager);
                recyclerview.setAdapter(new NoAdapter());
            }
            recyclerview.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showResultList):" + Utilities.printErrorStack(e));
        }
    }

    private class DownloadGetQouteResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return getQuoteResultsData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A response starting with "<!" is treated as a markup page rather than data and
                // gets the empty view.
                if (result != null && !result.startsWith("<!")) {
                    // Drop any trailing markup starting with "<!"
                    int index = result.indexOf("<!");
                    // Markup at position 0 takes the empty view below, while "a#b<!x" becomes
                    // "a#b".
                    if (index > 0) {
                        result = result.substring(0, index);
                    }
                    showResultList(result);
                } else {
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
                    recyclerview.setLayoutManager(mLinearLayoutManager);
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
                // Reached after either branch; if anything above throws, the catch only logs and
                // the progress bar stays visible.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetQResultsFragment.DownloadGetQouteResult):" + Utilities.printErrorStack(e));
            }
        }
    }
}
