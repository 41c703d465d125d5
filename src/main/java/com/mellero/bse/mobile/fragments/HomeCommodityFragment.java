/*
 * Builds the commodity panel of the home screen: a swipeable pager of commodity pages with a dot
 * indicator, a refresh icon and a heat-map icon. onCreateView binds the views, clears DataModel's
 * indices cache and starts a background fetch. The fetch returns a JSON array whose first object
 * carries PageCount; that count sizes the pager's adapter, or hides HomeFragment's commodity
 * container when it is zero. The pager sits in a static field so HomeCommodityItemFragment can
 * measure and resize it, and it is cleared when this view is destroyed.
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
import com.mellero.bse.mobile.adapter.HomeCommodityAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.interfaces.IndexAdapterListener;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeCommodityFragment extends Fragment implements IndexAdapterListener {

    /**
     * Static so the page fragments can reach it. It is set in findView and nulled in onDestroyView
     * only while it still points at this view's pager.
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
        // Inflated outside the try, so a view is still returned when binding or starting the fetch
        // throws.
        rootView = inflater.inflate(R.layout.frag_home_commodity, container, false);
        try {
            findView();
            // Clears the indices panel's cached pages; the commodity pages keep no cache and fetch
            // on every creation.
            DataModel.getInstance().resetIndicesData();
            makeJsonObjReq();

            // Refresh shows the overlay and repeats the reset-and-fetch done on creation, so the
            // adapter is rebuilt from a fresh PageCount.
            img_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        progressLayout.setVisibility(View.VISIBLE);
                        DataModel.getInstance().resetIndicesData();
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
                        // Asks the home activity to add the fragment it registers under id 7,
                        // passing no bundle.
                        App.getHomeActivity().addFragment(7, null);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                }
            });

            settextsizes(rootView);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesFragment.onCreateView):" + Utilities.printErrorStack(e));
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
     * Only a non-zero page count builds an adapter; a count of 0 hides the whole commodity
     * container on HomeFragment instead of showing an empty pager. Styling is applied only while
     * attached, because getResources throws on a detached fragment. For example, a density of 2.0
     * gives a dot radius of 10 px.
     */
    private void setIndicesAdapter(int totalcount) {

        try {
            if (totalcount != 0) {
                // The child fragment manager ties the page fragments to this fragment's lifecycle
                // rather than the activity's.
                HomeCommodityAdapter adapter = new HomeCommodityAdapter(getChildFragmentManager(), totalcount);

                pager_indices.setAdapter(adapter);
                // Bound after setAdapter so the indicator reads the new page count.
                circle_indicator.setViewPager(pager_indices);

                if(isAdded()) {
                    final float density = getResources().getDisplayMetrics().density;

                    circle_indicator.setStrokeWidth(2);
                    circle_indicator.setRadius(density * 5);
                }
            } else {
                HomeFragment.commodity_container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesFragment.setIndicesAdapter):" + Utilities.printErrorStack(e));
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
            // Tints the spinner with the accent colour; SRC_ATOP keeps the drawable's shape and
            // replaces only its colour.
            prg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesFragment.findView):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void initPagerForIndexMovers() {

    }

    /**
     * Runs the page-count request off the main thread with AsyncTask. The arguments "1", "6" and
     * "8" are read back in doInBackground as page number, count and fields. When the fetch throws,
     * an empty string comes back and onPostExecute skips parsing, so the pager keeps whatever
     * adapter it had.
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
                        indicesdata = mFetch.getCommodityHomePageData(pageno, count, fields);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeIndicesFragment.doInBackground):" + Utilities.printErrorStack(e));
                    }
                    // Stays "" when the fetch throws, which the length check in onPostExecute
                    // treats as no data.
                    return indicesdata;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        if (isAdded()) {
                            String appname = getResources().getString(R.string.app_name);
                        }

                        Log.d(App.TAG, "getIndicesData : " + s);
                        if (s.length() > 0) {
                            JSONArray array = new JSONArray(s);

                            JSONObject obj = array.getJSONObject(0);

                            // PageCount arrives as a string in the first element; for example,
                            // {"PageCount":"3"} yields a three-page adapter. A missing or
                            // non-numeric value throws and is logged, leaving the pager unchanged.
                            int totalcount = Integer.parseInt(obj.getString("PageCount"));
                            setIndicesAdapter(totalcount);
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeIndicesFragment.onPostExecute):" + Utilities.printErrorStack(e));
                    }
                    // Outside the try, so the overlay is hidden whether parsing succeeded or
                    // failed.
                    progressLayout.setVisibility(View.GONE);
                }
            }.execute("1", "6", "8");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesFragment.makeJsonObjReq):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the shared static pager only if it still belongs to this view, so a newer
        // instance that has already replaced it keeps its pager.
        if (rootView != null && pager_indices == rootView.findViewById(R.id.pager_indices)) {
            pager_indices = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Cancels queue requests tagged with this class's name when the fragment stops; onDestroy
        // repeats the same call.
        App.getInstance().getRequestQueue().cancelAll(HomeCommodityFragment.class.toString());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        App.getInstance().getRequestQueue().cancelAll(HomeCommodityFragment.class.toString());
        super.onDestroy();
    }
}
