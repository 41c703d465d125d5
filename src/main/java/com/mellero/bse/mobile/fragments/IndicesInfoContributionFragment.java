/*
 * Shows the contribution rows for the index named by the "Scrip" argument, with swipe-to-refresh.
 * onCreateView sizes the header labels, shows a tinted spinner and starts a
 * DownloadIndicesContribution task. The task fetches text through Fetch off the main thread, cuts
 * it at the first "<!" and hands it to showIndicesContributionList. That method turns each
 * '#'-separated piece into one list row, or shows the empty-state adapter. A swipe schedules
 * another download 2.5 seconds later on refreshHandler, and onDestroyView clears any pending run.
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
import com.mellero.bse.mobile.adapter.IndicesInfoContributionAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class IndicesInfoContributionFragment extends Fragment 
{
	private RecyclerView recyclerview;
	private Context context = null;
	private ProgressBar mProgressBar;
	private View rootView;
	private String Scrip;
	private final Handler refreshHandler = new Handler();
	
	@Override
	public void onDestroyView()
	{
		// A null token removes every pending Runnable, so a queued refresh cannot run after the
		// view is gone.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final SwipeRefreshLayout mSwipeRefreshLayout;
        rootView = inflater.inflate(R.layout.frag_indices_info_contribution, container, false);
        try
        {	
    		Bundle bundle = this.getArguments();
    		// If the fragment has no arguments this throws, and the catch below returns the
    		// inflated layout with nothing wired.
    		Scrip = bundle.getString("Scrip");	
    		App.getHomeActivity();
    		// Must come after rootView is inflated, since setTextSize looks its labels up in
    		// rootView.
    		setTextSize();
    		recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    		context = rootView.getContext();
    		mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
    	      
    		mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.blue_2_0),  PorterDuff.Mode.SRC_ATOP);
    		mProgressBar.setVisibility(View.VISIBLE);
    	     
    		// recyclerview, context and mProgressBar are assigned above because the task's
    		// onPostExecute uses all three.
    		new DownloadIndicesContribution().execute("");
    		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container); 				
		    mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);						
		    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		    {
		        public void onRefresh()
		         {
		    	    // The swipe spinner stays for 2500 ms, then hides as soon as the new download
		    	    // starts. The list itself changes only when that task's onPostExecute runs.
		    	    refreshHandler.postDelayed(new Runnable() {
		                    
					@Override
					public void run() 
			        {      	            
		                new DownloadIndicesContribution().execute("");
		    	            mSwipeRefreshLayout.setRefreshing(false);
		    	        }
		     	    }, 2500);
		    	        
		         }
		     });
        }
        catch(Exception npe)
        {
        	Log.e(App.TAG, "Error(IndicesInfoContributionFragment.onCreateView):"+Utilities.printErrorStack(npe));
        }
        return  rootView;
    }

	private void setTextSize()
	{
		try
		{
			TextView lblturval = (TextView) rootView.findViewById(R.id.imtitle_indicesturnover); 
		    TextView lblturvaloc = (TextView) rootView.findViewById(R.id.imtitle_indicesturnoverlabel1);
		    TextView lblContrn = (TextView) rootView.findViewById(R.id.imtitle_contribution);  
		    
		    // Header labels are one size step below the data size; for example, a textDataSize of
		    // 14 gives 13.
		    lblturval.setTextSize(Sizes.textDataSize-1);
			lblturvaloc.setTextSize(Sizes.textDataSize-1);
			lblContrn.setTextSize(Sizes.textDataSize-1);
		}
		catch(Exception npe)
		{
			Log.e(App.TAG, "Error(setTextSize):"+Utilities.printErrorStack(npe));
		}
	}
	
    /**
     * Called from doInBackground, so the Fetch call runs off the main thread.
     */
    private String  getIndexContributionData()
    {
    	String data = "";
    	Fetch fetch = new Fetch();
    	data = fetch.getIndexContribution(Scrip);
    	return data;
    }
    
    
    private void  showIndicesContributionList(String data)
    {
    	try
    	{
	    	// Each '#'-separated piece becomes one row, and split drops trailing empties, so
	    	// "A#B#" gives ["A","B"].
	    	String[] dataarr = data.trim().split("\\#");
	    	
	    	// An empty response still splits to one empty element, so it is the trimmed-length
	    	// test that sends it to the empty-state branch.
	    	if(data.trim().length() != 0 && dataarr!=null && dataarr.length != 0)
	    	{
		    	// A span count of 1 lays the rows out in a single column.
		    	recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
		    	IndicesInfoContributionAdapter ca = new IndicesInfoContributionAdapter(getActivity() ,dataarr);
		    	recyclerview.setAdapter( Animation.getAnimatedAdapter(ca));
				recyclerview.setVisibility(View.VISIBLE);
	    	}
			else
			{
				recyclerview.setLayoutManager(new LinearLayoutManager(context));
				recyclerview.setAdapter(new NoAdapter());
				recyclerview.setVisibility(View.VISIBLE);
			}
    	}
    	catch(Exception npe)
    	{
    		Log.e(App.TAG, "Error(showIndicesContributionList):"+Utilities.printErrorStack(npe));
    	}
    }
    
	
    private class DownloadIndicesContribution  extends AsyncTask<String, Void, String> 
	{
		
    	@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(String... params) 
		{
			return getIndexContributionData();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				if(result != null)
				{
					// Everything from the first "<!" onward is dropped; a marker at position 0
					// leaves an empty string.
					int index = result.indexOf("<!");
					if(index >= 0)
					{
						result=result.substring(0, index);
					}
					showIndicesContributionList(result);
				}
				else
				{
					System.out.println("No Scrip Data arrived");
				}
				// Hidden whether or not data arrived. Exceptions thrown in
				// showIndicesContributionList are caught there and do not skip this line.
				mProgressBar.setVisibility(View.GONE);
			}
			catch(Exception npe)
			{
				Log.e(App.TAG, "Error(IndicesInfoContributionFragment.DownloadIndicesContribution):"+Utilities.printErrorStack(npe));
			} 
		}
	}	
}
