/*
 * Shows a home-screen summary of the saved portfolio as two tappable panels, one for the overall
 * change and one for today's change. onCreateView loads the stored portfolio items and, if there
 * are any, clears the shared watchlist cache in DataModel and starts DownloadPortfolioData. That
 * task collects one quote string per item, from the cache or from Fetch, and hands the array to
 * fillPortfolioData on the UI thread. fillPortfolioData runs PortfolioCalculation and colours each
 * panel green or red by the sign of its percentage. The progress overlay stays visible until that
 * chain finishes or fails.
 */
package com.mellero.bse.mobile.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.PortfolioCalculation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class HomePortfolioFragment extends Fragment {

    /**
     * Progress overlay; every exit path of fillPortfolioData and the empty-result branch of the
     * task hide it again.
     */
    private RelativeLayout re_progress;
    private RelativeLayout re_overall;
    private RelativeLayout re_today;
    /**
     * Assigned only in onCreateView, and the refresh button reuses this same list, so refreshes
     * price the items that were stored when the view was created.
     */
    private List<PortfolioItem> listPortfolio;
    /**
     * These four labels are bound in settextsizes and written by fillPortfolioData, so
     * settextsizes must run before any download result arrives.
     */
    private TextView txt_change_overall_portfolio;
    private TextView txt_ltp_overall_portfolio;
    private TextView txt_change_today_portfolio;
    private TextView txt_change_today_portfolioPer;
    private TextView txt_noScrip;
    /**
     * Locale.US makes comma grouping and dot decimals parse the same way on every device;
     * onCreateView fixes it to exactly two fraction digits.
     */
    private NumberFormat nF = NumberFormat.getInstance(Locale.US);


    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.frag_home_portfolio, container, false);
        try {
            re_progress = (RelativeLayout) v.findViewById(R.id.relativePrg);
            re_overall = (RelativeLayout) v.findViewById(R.id.portfolio_overall);
            re_today = (RelativeLayout) v.findViewById(R.id.portfolio_overallTodays);
            ImageView img_refresh = (ImageView) v.findViewById(R.id.img_refresh_title);
            // Looked up before settextsizes runs, because that method also sets this label's size.
            txt_noScrip = (TextView) v.findViewById(R.id.txt_noScrips);
            ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);

            // Runs before the download starts, so the result labels are non-null by the time
            // onPostExecute calls fillPortfolioData.
            settextsizes(v);
            listPortfolio = HomeActivity.db.getAllPortfolio();
            // With no stored items there is nothing to price, so the overlay and both panels are
            // hidden and the no-scrip prompt is shown instead.
            if (listPortfolio.size() != 0) {
                // Clears cached quotes so the task fetches fresh data rather than reusing entries
                // from an earlier load.
                DataModel.getInstance().resetWatchlistData();
                new DownloadPortfolioData(listPortfolio).execute();
            } else {
                re_progress.setVisibility(RelativeLayout.GONE);
                txt_noScrip.setVisibility(View.VISIBLE);
                re_overall.setVisibility(View.GONE);
                re_today.setVisibility(View.GONE);
            }

            txt_noScrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Asks the home activity to open fragment 103; any failure is only logged.
                        App.homeActivity.addFragment(103, null);

                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });
            img_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The overlay is shown again before refetching, and the old figures stay
                        // on the panels until fillPortfolioData overwrites them.
                        re_progress.setVisibility(RelativeLayout.VISIBLE);
                        DataModel.getInstance().resetWatchlistData();
                        new DownloadPortfolioData(listPortfolio).execute();
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });
            // Both panels open the same fragment 18.
            re_overall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        App.getHomeActivity().addFragment(18, null);

                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }

                }
            });
            re_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        App.getHomeActivity().addFragment(18, null);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });


        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomePortfolioFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return v;
    }

    /**
     * Besides sizing text, this binds the label fields that fillPortfolioData writes. The title
     * uses the general data size, and every other label is two units smaller than the home cell
     * size.
     */
    private void settextsizes(View v) {
        try {
            TextView txt_heatPortfolio_title = (TextView) v.findViewById(R.id.txt_heatPortfolio_title);
            TextView txt_peroverall_portfolio = (TextView) v.findViewById(R.id.txt_peroverall_portfolio);
            txt_change_overall_portfolio = (TextView) v.findViewById(R.id.txt_change_overall_portfolio);
            TextView txt_overall_portfolio = (TextView) v.findViewById(R.id.txt_overall_portfolio);
            txt_ltp_overall_portfolio = (TextView) v.findViewById(R.id.txt_ltp_overall_portfolio);
            TextView txt_today_portfolio = (TextView) v.findViewById(R.id.txt_today_portfolio);
            txt_change_today_portfolio = (TextView) v.findViewById(R.id.txt_change_today_portfolio);
            txt_change_today_portfolioPer = (TextView) v.findViewById(R.id.txt_change_today_portfolioPer);
            TextView txt_today_portfolioPer = (TextView) v.findViewById(R.id.txt_today_portfolioPer);

            txt_heatPortfolio_title.setTextSize(Sizes.textDataSize);
            txt_peroverall_portfolio.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_change_overall_portfolio.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_overall_portfolio.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_ltp_overall_portfolio.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_today_portfolio.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_change_today_portfolio.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_change_today_portfolioPer.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_today_portfolioPer.setTextSize(Sizes.HomeCellDataSize - 2);
            txt_noScrip.setTextSize(Sizes.HomeCellDataSize - 2);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }


    }

    /**
     * Called on the UI thread from onPostExecute with one quote string per portfolio item, in the
     * same order as the item list. PortfolioCalculation turns them into an '@'-separated string;
     * fields 2 to 5 are shown, and fields 0 and 1 are not used here.
     */
    public void fillPortfolioData(String[] jsondata, List<PortfolioItem> listPortfolio) {
        try {

            // An empty array only hides the overlay and leaves the labels unchanged.
            if (jsondata.length > 0) {
                PortfolioCalculation pcalc = new PortfolioCalculation();
                String portfoliodata = pcalc.calculate(jsondata, listPortfolio);

                // calculation result is a '@'-separated list of values
                String[] arr_data = portfoliodata.split("\\@");

                // Field 2 goes to today's change label and field 3 to the overall ltp label;
                // fields 4 and 5 get a percent sign. A result with fewer than six fields throws,
                // is caught below, and keeps any labels already set.
                txt_change_today_portfolio.setText(arr_data[2]);
                txt_change_overall_portfolio.setText(arr_data[4] + "%");
                txt_ltp_overall_portfolio.setText(arr_data[3]);
                txt_change_today_portfolioPer.setText(arr_data[5] + "%");

                // The sign of field 4 picks the overall panel's colour, and zero counts as green.
                // Example: "-3.20" parses to -3.2 and turns the panel red, while "1,234.50" parses
                // under the US format to 1234.5 and turns it green.
                float chng = nF.parse(arr_data[4]).floatValue();
                int sdk = Build.VERSION.SDK_INT;
                if (chng >= 0) {
                    // setBackground only exists from API level 16, so older devices use
                    // setBackgroundDrawable instead.
                    if (sdk < 16) {
                        re_overall.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                    } else {
                        re_overall.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                    }
                } else {
                    if (sdk < 16) {
                        re_overall.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                    } else {
                        re_overall.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                    }
                }

                // Same rule for today's panel, using field 5.
                chng = nF.parse(arr_data[5]).floatValue();
                if (chng >= 0) {
                    if (sdk < 16) {
                        re_today.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                    } else {
                        re_today.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                    }
                } else {
                    if (sdk < 16) {
                        re_today.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                    } else {
                        re_today.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                    }
                }


                re_progress.setVisibility(RelativeLayout.GONE);
            } else {
                re_progress.setVisibility(RelativeLayout.GONE);
            }
        } catch (Exception e) {
            // Parse or index errors still hide the overlay, so the panel does not stay stuck in a
            // loading state.
            re_progress.setVisibility(RelativeLayout.GONE);
            Log.e(App.TAG, "Error(HomePortfolioFragment.fillPortfolioData):" + Utilities.printErrorStack(e));
            System.out.println("Portfolio Inner fragmetnt Inside catch:101");
        }
    }

    /**
     * Builds the quote array off the UI thread, taking cached entries from DataModel and fetching
     * the rest; the execute arguments are not used.
     */
    private class DownloadPortfolioData extends AsyncTask<String, Void, String[]> {

        private List<PortfolioItem> items;

        public DownloadPortfolioData(List<PortfolioItem> items) {
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] data = null;
            try {
                data = new String[items.size()];
                if (items != null) {
                    Fetch wldata = new Fetch();
                    for (int i = 0; i < items.size(); i++) {
                        // An empty string from the cache means there is no entry for this scrip
                        // code, so the quote is fetched and added to the cache for later lookups.
                        // Each result lands at index i, which keeps the array aligned with items.
                        String wPortfolioItemdata = DataModel.getInstance().getWatchlistScripdata(items.get(i).getScripCode());
                        if (wPortfolioItemdata.equals("")) {
                            wPortfolioItemdata = wldata.getWatchListData(items.get(i).getScripCode());
                            data[i] = wPortfolioItemdata;
                            DataModel.getInstance().addWatchlistData(wPortfolioItemdata);
                        } else {
                            data[i] = wPortfolioItemdata;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomePortfolioFragment.doInBackground):" + Utilities.printErrorStack(e));
                // Any failure discards the whole array, so onPostExecute only hides the overlay
                // and the previous figures remain.
                return null;
            }

            return data;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            try {
                if (isAdded()) {
                    getResources().getString(R.string.app_name);
                }
                // Null or empty means there is nothing to show, so only the overlay is hidden.
                if (strings == null || strings.length == 0) {
                    re_progress.setVisibility(RelativeLayout.GONE);
                } else {

                    for (int i = 0; i < strings.length; i++) {
                        Log.d(App.TAG, "fillPortfolioData : " + strings[i].toString());

                    }

                    // Passes this task's own item list, the one captured when the task was
                    // created, so quotes and items line up by index.
                    fillPortfolioData(strings, items);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomePortfolioFragment.onPostExecute):" + Utilities.printErrorStack(e));

            }
        }
    }
}
