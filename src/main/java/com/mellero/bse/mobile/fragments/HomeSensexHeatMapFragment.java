/*
 * Shows the home-screen Sensex heat map panel as a paged ViewPager with a circle indicator, plus
 * header icons that navigate to other screens. On creation it clears the two heat map caches in
 * DataModel and calls makeJsonObjReq, whose background task calls Fetch.getHeatmapData for page 1
 * with count 6 and field 2. The first object of the JSON array reply carries a page count, which
 * setSensexHeatMapAdapter uses to build the pager from child fragments. The refresh icon repeats
 * the same reset and request, and the progress overlay is shown for each request and hidden when
 * it ends.
 */
package com.mellero.bse.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomeSensexHeatMapAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.interfaces.SensexHeatMapListener;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSensexHeatMapFragment extends Fragment implements SensexHeatMapListener {
    private ViewPager pager_sensexheatMap;
    private CirclePageIndicator circle_indicator;
    private RelativeLayout re;
    private ImageView img_refresh;
    private ImageView img_sensex;
    private ImageView img_graph;
    private ImageView img_heatmap;
    private ProgressBar mProgressBar;
    /**
     * Root view kept as a field so findView can look up its children after onCreateView inflates
     * it.
     */
    private View v;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_home_sensexheatmap, container, false);

        try {

            // Must run first, because the listeners and the request below all use the fields it
            // assigns.
            findView();
            img_refresh.setVisibility(View.VISIBLE);
            String pageno = "1";
            String count = "6";
            String field = "2";
            App.getHomeActivity();
            this.getContext();
            // Both heat map caches are cleared before the request so the pages do not show data
            // from an earlier load.
            DataModel.getInstance().resetHeatmapData();
            DataModel.getInstance().resetHeatmapScripsData();
            makeJsonObjReq(pageno, count, field);


            img_refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String pageno = "1";
                        String count = "6";
                        String field = "2";
                        // Uses the same parameters as the first load; onPreExecute also shows the
                        // overlay again.
                        re.setVisibility(RelativeLayout.VISIBLE);


                        DataModel.getInstance().resetHeatmapData();
                        DataModel.getInstance().resetHeatmapScripsData();
                        makeJsonObjReq(pageno, count, field);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });

            img_sensex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens fragment 201 through the home activity.
                        App.getHomeActivity().addFragment(201, null);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });

            img_graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Starts the graph screen as a separate activity with index code "16" and
                        // isScripCode false, then replaces the default transition with a
                        // right-to-left slide.
                        Intent bmp = new Intent(getActivity(), GraphSensexHeatMap.class);
                        bmp.putExtra("strIndexScripCode", "16");
                        bmp.putExtra("isScripCode", false);
                        startActivity(bmp);
                        getActivity().overridePendingTransition(R.anim.slide_righttoleft, R.anim.slide_righttoleft);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });

            img_heatmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        App.getHomeActivity().addFragment(208, null);
                        getActivity().overridePendingTransition(R.anim.slide_righttoleft, R.anim.slide_righttoleft);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                }
            });

            // Returning true consumes the long press, so it shows only the toast and does not also
            // fire the click navigation.
            img_heatmap.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(view.getContext(), "My tool-tip text", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            settextsizes(v);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesItemFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return v;
    }

    private void settextsizes(View v) {
        try {
            TextView txt = (TextView) v.findViewById(R.id.txt_heatSensex_title);
            txt.setTextSize(Sizes.textDataSize);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }

    }

    /**
     * Callback from SensexHeatMapListener that does nothing here; the pager is built from
     * makeJsonObjReq's result instead.
     */
    @Override
    public void initPagerForSensexHeatMap() {

    }

    /**
     * count is the page total from the reply. The adapter uses the child fragment manager because
     * its pages live inside this fragment, and the indicator is bound after the adapter so it sees
     * the page count. Resources are only read while the fragment is attached. The radius is 5 dp
     * converted to pixels, e.g. 15 px at density 3.0, while the stroke width is a raw 2 px.
     */
    private void setSensexHeatMapAdapter(int count) {
        try {
            pager_sensexheatMap.setAdapter(new HomeSensexHeatMapAdapter(getChildFragmentManager(), count));
            circle_indicator.setViewPager(pager_sensexheatMap);
            if (isAdded()) {
                final float density = getResources().getDisplayMetrics().density;
                circle_indicator.setStrokeWidth(2.0f);
                circle_indicator.setRadius(5 * density);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesItemFragment.setSensexHeatMapAdapter):" + Utilities.printErrorStack(e));
        }

    }

    private void findView() {
        try {
            pager_sensexheatMap = (ViewPager) v.findViewById(R.id.pager_sensexheatMap);
            circle_indicator = (CirclePageIndicator) v.findViewById(R.id.circle_indicator);
            re = (RelativeLayout) v.findViewById(R.id.relativePrg);
            img_refresh = (ImageView) v.findViewById(R.id.img_refresh_title);
            img_sensex = (ImageView) v.findViewById(R.id.img_heatMap_title);
            img_graph = (ImageView) v.findViewById(R.id.img_graph_title);
            img_heatmap = (ImageView) v.findViewById(R.id.img_heat_all);
            mProgressBar = (ProgressBar) v.findViewById(R.id.pb);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesItemFragment.findView):" + Utilities.printErrorStack(e));
        }

    }

    /**
     * The arguments go through execute and are copied into the task's fields on the background
     * thread; each call starts a new task.
     */
    private void makeJsonObjReq(String pageNo, String count,
                                String fields) {
        try {
            new AsyncTask<String, Void, String>() {
                String pageno = "";
                String count = "";
                String fields = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    re.setVisibility(RelativeLayout.VISIBLE);

                }

                @Override
                protected String doInBackground(String... params) {
                    String response = "";
                    try {
                        this.pageno = params[0];
                        this.count = params[1];
                        this.fields = params[2];
                        Fetch hmapData = new Fetch();
                        // An exception leaves response empty, which onPostExecute treats as
                        // nothing to show.
                        response = hmapData.getHeatmapData(pageno, count, fields);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeIndicesItemFragment.doInBackground):" + Utilities.printErrorStack(e));
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    try {
                        if (isAdded()) {
                            getResources().getString(R.string.app_name);
                        }
                        // Only a non-empty reply is parsed. Example: [{"pgcnt":"4"}] gives a pager
                        // of four pages, while a missing key or a non-numeric value throws, is
                        // logged, and leaves the pager as it was.
                        if ((response.length() > 0)) {
                            JSONArray resultHMapJSON = new JSONArray(response);
                            Log.d(App.TAG, "URL_SENSEXHEATMAP Response:" + resultHMapJSON.toString());
                            final JSONObject resultHMapObj = resultHMapJSON.getJSONObject(0);
                            int totalSensexCount = Integer.parseInt(resultHMapObj
                                    .getString("pgcnt"));
                            setSensexHeatMapAdapter(totalSensexCount);

                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeIndicesItemFragment.onPostExecute):" + Utilities.printErrorStack(e));
                    }
                    // Placed outside the try so the overlay is hidden whether parsing succeeded or
                    // failed.
                    re.setVisibility(RelativeLayout.GONE);
                }

            }.execute(pageNo, count, fields);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(makeJsonObjReq):" + Utilities.printErrorStack(e));
        }
    }
}
