/*
 * Shows a swipeable help tour whose pages come from a '#'-separated list, with a circle indicator
 * and buttons to skip the tour or return to the first page. onCreate records whether HomeActivity
 * launched it, wires the views, then runs DownloadHelper, which builds the list off the main
 * thread. onPostExecute splits the list, hands the parts to HelperAdapter, then swaps the progress
 * bar for the pager. Skipping closes the tour and, when it was not opened from home, also opens
 * HomeActivity.
 */
package com.mellero.bse.mobile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.adapter.HelperAdapter;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

public class HelpActivity extends FragmentActivity {

    Fragment fragment = null;
    FragmentManager fragmentManager = null;
    private Button btn_whats_new, btnskiptour;
    private ViewPager pager_helper;
    private CirclePageIndicator circle_indicator;
    private ProgressBar mProgressBar;
    private static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Decides where skipping leads: true only closes this screen, false also starts HomeActivity.
     * It stays false when the extra or the whole bundle is absent.
     */
    private boolean callFromHomeActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hepler);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                callFromHomeActivity = extras.getBoolean("callFromHomeActivity", false);
            }
            // findView must run before the task starts because onPostExecute uses the pager,
            // indicator and progress bar it looks up.
            findView();
            DownloadHelper downloadHelper = new DownloadHelper();
            downloadHelper.execute("");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HelpActivity.onCreate):" + Utilities.printErrorStack(e));
        }
    }

    private void setIndicesAdapter(String[] arrIndices) {
        try {
            // The skip button is passed to the adapter along with one string per page.
            pager_helper.setAdapter(new HelperAdapter(getSupportFragmentManager(), btnskiptour, arrIndices));
            circle_indicator.setViewPager(pager_helper);
            final float density = getResources().getDisplayMetrics().density;
            circle_indicator.setStrokeWidth(2f);
            // Radius is set in pixels, so 5 dp is scaled by screen density, e.g. 10 px at density
            // 2.0.
            circle_indicator.setRadius(5 * density);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HelpActivity.setIndicesAdapter):" + Utilities.printErrorStack(e));
        }
    }

    private void findView() {
        try {
            mProgressBar = (ProgressBar) findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_2_0), PorterDuff.Mode.SRC_ATOP);
            pager_helper = (ViewPager) findViewById(R.id.pager_helper);
            circle_indicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
            btnskiptour = (Button) findViewById(R.id.btn_skip_tour);
            btn_whats_new = (Button) findViewById(R.id.btn_whats_new);

            btnskiptour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Both branches finish this activity; only a launch from outside
                        // HomeActivity also opens it.
                        if (callFromHomeActivity) {
                            finish();
                        } else {
                            finish();
                            Intent intent = new Intent(HelpActivity.this, HomeActivity.class);
                            HelpActivity.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HelpActivity.findView):" + e.toString());
                    }
                }
            });

            btn_whats_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Jumps the pager back to its first page.
                    pager_helper.setCurrentItem(0);
                }
            });
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HelpActivity.findView):" + Utilities.printErrorStack(e));
        }
    }

    public void initPagerForHelper(String[] allIndices) {
        try {
            setIndicesAdapter(allIndices);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HelpActivity.initPagerForHelper):" + Utilities.printErrorStack(e));
        }
    }

    private class DownloadHelper extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Default of eight '1' fields, kept when no stored key exists or the fetch returns "".
            String allIndices = "1#1#1#1#1#1#1#1";
            String tmp = Utilities.getFromSharedPreferences(AppConstants.HelperKEY);
            // The server list is fetched only when the HelperKEY preference is non-empty.
            if (!tmp.equalsIgnoreCase("")) {
                Fetch fetch = new Fetch();
                tmp = fetch.getHelper();
                if (!tmp.equals("")) {
                    allIndices = tmp;
                }
            }
            return allIndices;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (s != null) {
                    String strData;
                    // Text from the first "<!" onward is dropped before splitting, e.g.
                    // "1#0#1<!..." becomes "1#0#1", which gives three values.
                    int index = s.indexOf("<!");
                    if (index >= 0)
                        strData = s.substring(0, index);
                    else
                        strData = s;
                    // The regex escapes '#', giving one element per field; the default string
                    // yields eight.
                    String[] arrIndices = strData.split("\\#");
                    initPagerForHelper(arrIndices);
                } else {
                    System.out.println("No Data Arrived");
                }
                // Runs whether or not data arrived, so the tour replaces the spinner whenever the
                // task ends without an exception.
                mProgressBar.setVisibility(View.GONE);
                pager_helper.setVisibility(View.VISIBLE);
                circle_indicator.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HelpActivity.DownloadHelper):" + Utilities.printErrorStack(e));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back handling.
        super.onBackPressed();
    }
}
