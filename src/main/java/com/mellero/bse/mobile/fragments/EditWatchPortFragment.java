/*
 * Shows the saved portfolio holdings as an editable single-column list, read from the database
 * that HomeActivity holds. onCreateView finds the views, tints the spinner, hides the soft
 * keyboard and starts DownloadPortfolioData. That task's onPostExecute runs loadAdapter on the
 * main thread and then hides the spinner. loadAdapter builds an EditWatchPortAdapter over the
 * sorted holdings and passes it this fragment and the save icon. The add button asks the home
 * activity to open another screen, with an EditType of "Portfolio" in its bundle.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.EditWatchPortAdapter;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class EditWatchPortFragment extends Fragment
{
    /**
     * Taken from the inflated root view. The spinner tint and the layout manager in loadAdapter
     * both use it, so it must be set before either of them runs.
     */
    private Context context;
    private RecyclerView recyclerview;
    private EditWatchPortAdapter editWatchPortAdapter;
    private ProgressBar myprogressbar_listView;
    /**
     * Read from App.homeActivity in onCreateView and passed twice to the adapter in loadAdapter.
     */
    private HomeActivity actHome;
    /**
     * This fragment sets no listener on the save icon; it only hands the icon to the adapter in
     * loadAdapter.
     */
    private ImageView img_save;
    public EditWatchPortFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.edit_watch_port, container, false);
        try
        {
            actHome = App.homeActivity;// main activity

            recyclerview = (RecyclerView) rootView.findViewById(R.id.lv_watch_port);
            // Assigned before the tint on the next lines, because ContextCompat.getColor needs a
            // non-null context.
            context = rootView.getContext();

            img_save= (ImageView)rootView.findViewById(R.id.img_save);

            ImageView btnadd = (ImageView) rootView.findViewById(R.id.img_addWatchlist);

            myprogressbar_listView = (ProgressBar)rootView.findViewById(R.id.myprogressbar_listView);
            // SRC_ATOP recolours only the drawable's existing pixels, so the spinner keeps its
            // shape and takes the accent colour.
            myprogressbar_listView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            // onPostExecute is delivered on a later main-thread turn, after onCreateView returns.
            // By then recyclerview, context and the spinner are already assigned.
            new DownloadPortfolioData().execute();

            // getCurrentFocus returns null when no view has focus, and then the keyboard is left
            // alone.
            View view = this.getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Hides the keyboard whenever the list is touched.
            recyclerview.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the list still scrolls and
                    // its rows still receive the event.
                    return false;

                }});

            btnadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The bundle tells the screen being opened which kind of list to edit. The
                        // 101 is passed to addFragment unchanged.
                        Bundle bundle = new Bundle();
                        bundle.putString("EditType", "Portfolio");
                        App.homeActivity.addFragment(101, bundle);
                    } catch (Exception e)
                    {
                        Log.e(App.TAG, "Error(EditWatchPortFragment.onCreateView1):" + Utilities.printErrorStack(e));
                    }
                }});
        }catch (Exception e)
        {
            Log.e(App.TAG, "Error(EditWatchPortFragment.onCreateView2):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }


    /**
     * Does nothing in the background. Its only effect is to defer loadAdapter until onPostExecute,
     * on the main thread.
     */
    private class DownloadPortfolioData extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // The returned string is never read by onPostExecute.
            return "";
        }
        @Override
        protected void onPostExecute(String data)
        {


            // loadAdapter catches its own exceptions, so the spinner below is hidden even when
            // loading fails.
            loadAdapter();

            myprogressbar_listView.setVisibility(View.GONE);

        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }


    public void loadAdapter()
    {
        try
        {
            // Runs on the main thread, because loadAdapter is called from onPostExecute.
            List<PortfolioItem> stocks = HomeActivity.db.getAllPortfolioSorted();


            // Writes each holding's quantity, rate, name and code to the debug log; the list
            // itself is not changed.
            for (int i=0; i<stocks.size();i++)
            {
                PortfolioItem item= stocks.get(i);
                Log.d(App.TAG,(i+1)+" ================= ");
                Log.d(App.TAG,"Quantity : " + item.getQuantity() + " Rate : " + item.getRate() + " Name : " + item.getScripName() + " Code : " + item.getScripCode());
            }

            // A span count of 1 makes the grid a single column.
            recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
            editWatchPortAdapter=new EditWatchPortAdapter(actHome, actHome, stocks,getFragmentManager(),this,img_save);

            recyclerview.setAdapter(Animation.getAnimatedAdapter(editWatchPortAdapter));

            recyclerview.setAdapter(editWatchPortAdapter);
            recyclerview.setVisibility(View.VISIBLE);
        }catch (Exception e)
        {
            Log.e(App.TAG, "Error(EditWatchPortFragment.loadAdapter):" + Utilities.printErrorStack(e));
            // Hides the spinner on failure so it does not keep spinning over an empty screen.
            myprogressbar_listView.setVisibility(View.GONE);
            System.out.println("Portfolio Inner fragmetnt Inside catch:" + 101);
        }
    }
}
