/*
 * Shows three lists: corporate actions, dividends and bonuses. The "scrips" argument picks the
 * mode: an empty code loads the general corporate-action feed, and a non-empty one loads that
 * scrip's actions. DownloadAction splits its result on '#' into the first list. When it finishes,
 * it launches DownloadDividendsBonus, so the two requests run one after the other. That second
 * task reads a JSON array whose first object holds "LDiv" and "LBonus" arrays for the other two
 * lists. A swipe refresh reruns this chain after 2.5 s.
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
import com.mellero.bse.mobile.adapter.BonusAdapter;
import com.mellero.bse.mobile.adapter.CorporateActionAdapter;
import com.mellero.bse.mobile.adapter.DividendAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorporateActionFragment extends Fragment {
    /**
     * true when no scrip code was supplied. It selects the feed in doInBackground and is passed to
     * CorporateActionAdapter.
     */
    private Boolean isGetQoutScrip;
    private String TYPE = "";
    private RecyclerView recyclerview = null;
    private RecyclerView recyclerview_div = null;
    private RecyclerView recyclerview_bonus = null;
    private Context context = null;
    private ProgressBar mProgressBar;

    private String SCRIPCODE = "";
    /**
     * Holds delayed swipe-refresh runnables; onDestroyView cancels them all at once.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_corp_action, container, false);
        try {
            Bundle bundle = this.getArguments();
            // The arguments must be present and contain "scrips". A null scrip code throws in
            // equals, which is caught below. In that case no download starts and no refresh
            // listener is attached.
            SCRIPCODE = bundle.getString("scrips");
            TYPE = bundle.getString("type");
            isGetQoutScrip = SCRIPCODE.equals("") ? true : false;

            Log.d(App.TAG, "isGetQoutScrip:" + isGetQoutScrip);

            this.recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            this.recyclerview_div = (RecyclerView) rootView.findViewById(R.id.recyclerview_div);
            this.recyclerview_bonus = (RecyclerView) rootView.findViewById(R.id.recyclerview_bonus);
            context = rootView.getContext();

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            settextsizes(rootView);

            mProgressBar.setVisibility(View.VISIBLE);
            // The first list loads before the dividend and bonus lists;
            // DownloadAction.onPostExecute starts the second request.
            DownloadAction downloadAction = new DownloadAction();
            downloadAction.execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // After 2500 ms the whole chain runs again. The refresh indicator is cleared
                    // right after launch, not when the data arrives.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadAction downloadAction = new DownloadAction();
                            downloadAction.execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception e) {
            Log.e(App.TAG, "Error(CorporateActionFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    private void settextsizes(View rootView) {
        try {
            final TextView imtitle_scrip = (TextView) rootView.findViewById(R.id.imtitle_scrip);

            // A "DEBT" type selects the alternate header. Calling equals on the literal means a
            // null TYPE falls to the default header without throwing.
            if ("DEBT".equals(TYPE))
                imtitle_scrip.setText(R.string.corpactiion_titleheader1);
            else
                imtitle_scrip.setText(R.string.corpactiion_titleheader11);

            // The header is one unit smaller than Sizes.textDataSize.
            imtitle_scrip.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    private String getActionData() {
        Fetch fetch = new Fetch();
        return fetch.getCorporateAction();
    }

    private String getQouteCorpAction() {
        Fetch fetch = new Fetch();
        return fetch.getQouteCorpAction(SCRIPCODE);
    }

    private void showCorporateActionList(String data) {
        try {
            // Records are separated by '#'. An empty string still gives one empty record, not the
            // placeholder. Only a string made solely of '#' characters yields zero records,
            // because split drops trailing empty strings.
            String cAction[] = data.split("\\#");
            if (cAction != null && cAction.length != 0) {
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                CorporateActionAdapter corporateActionAdapter = new CorporateActionAdapter(cAction, isGetQoutScrip);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(corporateActionAdapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(App.TAG, "showCorporateActionList" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Builds the request body {"sc": scrip code, "ln": current query language}. In general mode,
     * sc is an empty string.
     */
    private String getDividendBonusData() {
        Fetch fetch = new Fetch();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("sc", SCRIPCODE);
            jobj.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fetch.getDividendBonusData(jobj.toString());
    }

    private class DownloadAction extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... f_url) {
            // An empty scrip code means the general feed; otherwise the feed is the actions for
            // the given scrip.
            if (isGetQoutScrip) {
                return getActionData();
            } else {
                return getQouteCorpAction();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Same "<!" cut as the snapshot loaders: a marker at index 0 leaves an empty
                    // result.
                    Integer remove_index = result.indexOf("<!");
                    if (remove_index >= 0)
                        result = result.substring(0, remove_index);
                    Log.d(App.TAG, "(CorporateAction Result):" + result);
                    showCorporateActionList(result);
                } else {
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }

                // Runs whatever the first result was. execute calls the second task's onPreExecute
                // synchronously, which shows the spinner, but the next line hides it again. The
                // spinner therefore stays hidden while the dividend and bonus request runs.
                DownloadDividendsBonus downloadDividendsBonus = new DownloadDividendsBonus();
                downloadDividendsBonus.execute();

                mProgressBar.setVisibility(View.GONE);


            } catch (Exception e) {
                Log.e(App.TAG, "Error(CorporateActionFragment.onPostExecute2):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Loads dividends and bonuses in one request and fills the second and third lists from it.
     */
    private class DownloadDividendsBonus extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            return getDividendBonusData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressBar.setVisibility(View.GONE);
                if (result != null) {
                    Integer remove_index = result.indexOf("<!");
                    if (remove_index >= 0)
                        result = result.substring(0, remove_index);
                    Log.d(App.TAG, "(CorporateAction Result):" + result);

                    // A result that is not a JSON array throws and is logged, and both lists stay
                    // as they were. An empty array also leaves both lists untouched.
                    JSONArray dataArray = new JSONArray(result);
                    if (dataArray.length() != 0) {
                        try {
                            // If either key is missing, the JSONException happens before any list
                            // is shown, so neither list is updated.
                            JSONArray dividends = dataArray.getJSONObject(0).getJSONArray("LDiv");
                            JSONArray bonus = dataArray.getJSONObject(0).getJSONArray("LBonus");

                            showDividendsList(dividends);
                            showBonusList(bonus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null result puts the placeholder only in the dividend list; the bonus list
                    // is not touched.
                    recyclerview_div.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview_div.setAdapter(new NoAdapter(1));
                    recyclerview_div.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Log.e(App.TAG, "Error(CorporateActionFragment.onPostExecute2):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * A null or empty array shows the NoAdapter(1) placeholder instead of rows.
     */
    private void showDividendsList(JSONArray dividends) {
        try {
            if (dividends != null && dividends.length() != 0) {
                recyclerview_div.setLayoutManager(new GridLayoutManager(context, 1));
                DividendAdapter dividendAdapter = new DividendAdapter(dividends);
                recyclerview_div.setAdapter(Animation.getAnimatedAdapter(dividendAdapter));
                recyclerview_div.setVisibility(View.VISIBLE);
            } else {
                recyclerview_div.setLayoutManager(new LinearLayoutManager(context));
                recyclerview_div.setAdapter(new NoAdapter(1));
                recyclerview_div.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(App.TAG, "showDividendsList" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Same rule as the dividend list: a null or empty array shows the NoAdapter(1) placeholder.
     */
    private void showBonusList(JSONArray bonus) {
        try {
            if (bonus != null && bonus.length() != 0) {
                recyclerview_bonus.setLayoutManager(new GridLayoutManager(context, 1));
                BonusAdapter bonusAdapter = new BonusAdapter(bonus);
                recyclerview_bonus.setAdapter(Animation.getAnimatedAdapter(bonusAdapter));
                recyclerview_bonus.setVisibility(View.VISIBLE);
            } else {
                recyclerview_bonus.setLayoutManager(new LinearLayoutManager(context));
                recyclerview_bonus.setAdapter(new NoAdapter(1));
                recyclerview_bonus.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(App.TAG, "showBonusList" + Utilities.printErrorStack(e));
        }
    }
}
