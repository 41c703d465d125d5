/*
 * Builds the currency panel of the home screen: a pager of currency pages with a dot indicator, a
 * refresh icon and a heat-map icon. onCreateView binds the views and starts a background fetch;
 * the first object of the returned JSON array carries PageCount. That count sizes a
 * HomeCurrencyAdapter bound to the pager and indicator. Unlike the commodity panel, this code
 * clears no DataModel cache and builds the adapter even for a count of zero. The pager lives in a
 * static field, which is cleared when this view is destroyed if it still belongs to it.
 */
package com.mellero.bse.mobile.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomeCurrencyAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.interfaces.IndexAdapterListener;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeCurrencyFragment extends Fragment implements IndexAdapterListener {

    /**
     * Static field, set in findView and nulled in onDestroyView only while it still points at this
     * view's pager.
     */
    public static ViewPager pager_indices;
    private CirclePageIndicator circle_indicator;
    private View rootView;
    private ImageView img_refresh;
    private RelativeLayout progressLayout;
    private ImageView img_sensex;
    Fragment fragment = null;
    FragmentManager fragmentManager = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try, so a view is returned even if binding or starting the fetch
        // throws.
        rootView = inflater.inflate(R.layout.frag_home_currency, container, false);
        try {
            findView();
            makeJsonObjReq();

            // Refresh only starts a new fetch; the new adapter comes from the returned PageCount.
            img_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        progressLayout.setVisibility(View.VISIBLE);
                        makeJsonObjReq();
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                }
            });

            img_sensex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Asks the home activity to add the fragment registered under id 6,
                        // passing no bundle.
                        App.getHomeActivity().addFragment(6, null);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                }
            });

            settextsizes(rootView);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeCurrencyFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    private void settextsizes(View v) {
        try {
            ((TextView)v.findViewById(R.id.txt_indices_title)).setTextSize(Sizes.textDataSize);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Builds the adapter for any count, zero included. The indicator is bound after the pager has
     * its adapter, and its stroke and radius are set only while attached. For example, a density
     * of 3.0 gives a 15 px radius.
     */
    private void setIndicesAdapter(int totalcount) {

        try {
            // The child fragment manager ties the page fragments to this fragment's lifecycle.
            HomeCurrencyAdapter adapter = new HomeCurrencyAdapter(getChildFragmentManager(), totalcount);

            pager_indices.setAdapter(adapter);
            circle_indicator.setViewPager(pager_indices);

            if(isAdded()) {
                final float density = getResources().getDisplayMetrics().density;

                circle_indicator.setStrokeWidth(2);
                circle_indicator.setRadius(density * 5);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeCurrencyFragment.setIndicesAdapter):" + Utilities.printErrorStack(e));
        }
    }

    private void findView() {
        try {
            pager_indices = rootView.findViewById(R.id.pager_indices);
            circle_indicator = rootView.findViewById(R.id.circle_indicator);
            progressLayout = rootView.findViewById(R.id.relativePrg);
            img_refresh = rootView.findViewById(R.id.img_refresh_title);
            img_sensex = rootView.findViewById(R.id.img_heatMap_title);

            ProgressBar prg = rootView.findViewById(R.id.pb);
            // Tints the spinner with the accent colour; SRC_ATOP keeps the drawable's shape.
            prg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeCurrencyFragment.findView):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void initPagerForIndexMovers() {

    }

    /**
     * Follows the same flow as the commodity panel but calls getCurrencyHomePageData with page
     * "1", count "6" and fields "8". When the fetch throws, it returns "" and onPostExecute only
     * hides the overlay.
     */
    private void makeJsonObjReq() {
        try {
            new AsyncTask<String, Void, String>() {
                String pageno = "", count = "", fields = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... params) {
                    String indicesdata = "";
                    Fetch mFetch = null;
                    try {
                        pageno = params[0];
                        count = params[1];
                        fields = params[2];
                        mFetch = new Fetch();
                        indicesdata = mFetch.getCurrencyHomePageData(pageno, count, fields);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeCurrencyFragment.doInBackground):" + Utilities.printErrorStack(e));
                    }
                    // Stays "" when the fetch throws, so the length check below skips parsing.
                    return indicesdata;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        if (isAdded()) {
                            String appname = getResources().getString(R.string.app_name);
                        }

                        Log.d(App.TAG, "getCurrencyHomePageData : " + s);
                        if (s.length() > 0) {
                            JSONArray array = new JSONArray(s);

                            JSONObject obj = array.getJSONObject(0);

                            // A missing or non-numeric PageCount throws and is logged, leaving the
                            // previous adapter in place; "4" gives four pages.
                            int totalcount = Integer.parseInt(obj.getString("PageCount"));
                            setIndicesAdapter(totalcount);
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeCurrencyFragment.onPostExecute):" + Utilities.printErrorStack(e));
                    }
                    // Outside the try, so the overlay is hidden on success and on failure.
                    progressLayout.setVisibility(View.GONE);
                }
            }.execute("1", "6", "8");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeCurrencyFragment.makeJsonObjReq):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the shared static pager only if it still belongs to this view, so a newer
        // instance's pager is not lost.
        if (rootView != null && pager_indices == rootView.findViewById(R.id.pager_indices)) {
            pager_indices = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Cancels queue requests tagged with this class's name when stopping; onDestroy repeats
        // the same call.
        App.getInstance().getRequestQueue().cancelAll(HomeCurrencyFragment.class.toString());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        App.getInstance().getRequestQueue().cancelAll(HomeCurrencyFragment.class.toString());
        super.onDestroy();
    }
}
