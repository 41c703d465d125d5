/*
 * Shows an index overview made of a block of value labels and a list, both filled from two
 * downloads for the "Scrip" argument. onCreateView calls setDataParams first, which finds and
 * sizes every label, shows the spinner and hides the main view. Then it queues DownloadUPDown and
 * DownloadHighLows. Each task fetches through Fetch in doInBackground and cuts the text at the
 * first "<!". DownloadUPDown feeds the '#' records to loadUPDOWN for the RecyclerView, and
 * DownloadHighLows feeds them to fillHighLows for the labels. The shared counter LoadDone makes
 * whichever task finishes first with data hide the spinner and reveal the main view.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.IndicesInfoUpDownAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class IndicesInfoOverViewFragment extends Fragment 
{
	private RecyclerView recyclerview;
	private Context context = null;
	private ProgressBar mProgressBar;
	private LinearLayout myview ;
	private View rootView;
	/**
	 * Counts downloads that returned non-null text. Only the step to 1 reveals the view, so the
	 * second task's step to 2 changes nothing. If both return null, the spinner never hides.
	 */
	private int LoadDone = 0;
	private String Scrip;
	
	/**
	 * These are kept as fields because fillHighLows writes to them after the download. The caption
	 * labels stay local, since they are only sized once.
	 */
	private TextView lblprvclose_v, lblopen_v, lblhigh_v, lbllow_v, lbl_fullval, lbl_freef1val,
	lbl52_wk_Ih_highval, lbl52_wk_lnd_lval, lbl52_wk_allhval, lbl52_wk_alllowval, 
	lbl_ind_peval, lbl_ind_pbval, lbl_ind_dbval;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
        rootView = inflater.inflate(R.layout.frag_indices_info_overview, container, false);
        try
        {
        	Bundle bundle = this.getArguments();
    		Scrip = bundle.getString("Scrip");		
    		context = rootView.getContext();
            setDataParams();
            // The fragment instance can outlive its view, so the counter is reset before new
            // downloads. Otherwise a stale count would keep the reveal at 1 from firing.
            LoadDone = 0;
            // With AsyncTask's default serial executor, the second fetch starts only after the
            // first one's doInBackground returns. Each onPostExecute then runs on its own.
            new DownloadUPDown().execute("");
			new DownloadHighLows().execute("");
        }
        catch(Exception npe)
        {
        	Log.e(App.TAG, "Error(IndicesInfoOverViewFragment.onCreateView):"+Utilities.printErrorStack(npe));
        }
        return  rootView;
    }

    private void setDataParams()
	{
        try
        {
        	
    		mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
      	     mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_2_0), PorterDuff.Mode.SRC_ATOP);
      	     
      	    myview = (LinearLayout) rootView.findViewById(R.id.mainview);
      	    
      	    
      	    mProgressBar.setVisibility(View.VISIBLE);
      	    // Stays hidden until a download brings LoadDone to 1.
      	    myview.setVisibility(View.GONE);
      	    
      	   
      	    
    	  TextView lblmktctitle = (TextView) rootView.findViewById(R.id.imtitle_mktc); 
          TextView lblInfotitle = (TextView) rootView.findViewById(R.id.imtitle); 
          
        	TextView lblind_over_scrip = (TextView) rootView.findViewById(R.id.ind_over_scrips); 
      		TextView lblind_over_tocr = (TextView) rootView.findViewById(R.id.ind_over_tocr); 
      	   
      	  TextView lblIndexInfotitle = (TextView) rootView.findViewById(R.id.imtitle_Index_h); 
    	  TextView lblFinsdatatitle = (TextView) rootView.findViewById(R.id.imtitle_fd); 
          
      	  TextView lblprvclose = (TextView) rootView.findViewById(R.id.lblprvclose); 
      	  lblprvclose_v = (TextView) rootView.findViewById(R.id.lblprvcloseval); 
      	  TextView lblopen = (TextView) rootView.findViewById(R.id.lblopen); 
      	  lblopen_v = (TextView) rootView.findViewById(R.id.lblopenval); 
      	  
      	  TextView lblhigh = (TextView) rootView.findViewById(R.id.lblhigh); 
      	  lblhigh_v = (TextView) rootView.findViewById(R.id.lblhighval); 
      	  
      	  TextView lbllow = (TextView) rootView.findViewById(R.id.lbllow); 
      	  lbllow_v = (TextView) rootView.findViewById(R.id.lbllowval); 
      	  
      	  TextView lbl_full = (TextView) rootView.findViewById(R.id.lbl_full); 
      	  lbl_fullval = (TextView) rootView.findViewById(R.id.lbl_fullval); 
      	  
          TextView lbl_freef1 = (TextView) rootView.findViewById(R.id.lbl_freef1); 
          lbl_freef1val = (TextView) rootView.findViewById(R.id.lbl_freef1val); 
          
          TextView lbl52_wk_Ih_high = (TextView) rootView.findViewById(R.id.lbl52_wk_Ih_high); 
          lbl52_wk_Ih_highval = (TextView) rootView.findViewById(R.id.lbl52_wk_Ih_highval); 
          TextView lbl52_wk_lnd_l = (TextView) rootView.findViewById(R.id.lbl52_wk_lnd_l); 
          lbl52_wk_lnd_lval = (TextView) rootView.findViewById(R.id.lbl52_wk_lnd_lval); 
          TextView lbl52_wk_allh = (TextView) rootView.findViewById(R.id.lbl52_wk_allh); 
          lbl52_wk_allhval = (TextView) rootView.findViewById(R.id.lbl52_wk_allhval); 
          TextView lbl52_wk_alllow = (TextView) rootView.findViewById(R.id.lbl52_wk_alllow); 
          lbl52_wk_alllowval = (TextView) rootView.findViewById(R.id.lbl52_wk_alllowval); 
          
          TextView lbl_ind_pe = (TextView) rootView.findViewById(R.id.lbl_ind_pe); 
          lbl_ind_peval = (TextView) rootView.findViewById(R.id.lbl_ind_peval); 
          TextView lbl_ind_pb = (TextView) rootView.findViewById(R.id.lbl_ind_pb); 
          lbl_ind_pbval = (TextView) rootView.findViewById(R.id.lbl_ind_pbval); 
          TextView lbl_ind_db = (TextView) rootView.findViewById(R.id.lbl_ind_db); 
          lbl_ind_dbval = (TextView) rootView.findViewById(R.id.lbl_ind_dbval); 
          
		 recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		 
		 // This overload has no guard of its own, so a missing view throws to the catch below.
		 // That skips the remaining sizing and settextsizes.
		 setsizesinner(lblprvclose);
		 setsizesinner(lblprvclose_v);
		 setsizesinner(lblopen);
		 setsizesinner(lblopen_v);
		 setsizesinner(lblhigh);
		 setsizesinner(lblhigh_v);
		 setsizesinner( lbllow);
		 setsizesinner( lbllow_v);
		 
		  // Section titles use textDataSize-2 and rows use -3, so a size of 16 gives titles of 14
		  // and rows of 13.
		  lblmktctitle.setTextSize(Sizes.textDataSize-2);
		  
		  setsizesinner( lbl_full);
		  setsizesinner(lbl_fullval);
		  setsizesinner(lbl_freef1);
		  setsizesinner(lbl_freef1val);
		  
		  lblInfotitle.setTextSize(Sizes.textDataSize-2);
		  
		  setsizesinner( lblind_over_scrip);
		  setsizesinner(lblind_over_tocr);
		  
		  lblIndexInfotitle.setTextSize(Sizes.textDataSize-2);
		  
		  setsizesinner( lbl52_wk_Ih_high);
		  setsizesinner( lbl52_wk_Ih_highval);
		  
		  setsizesinner(lbl52_wk_lnd_l);
		  setsizesinner(lbl52_wk_lnd_lval);
		  
		  setsizesinner( lbl52_wk_allh);
		  setsizesinner( lbl52_wk_allhval);
		  
		  setsizesinner( lbl52_wk_alllow);
		  setsizesinner( lbl52_wk_alllowval);
		  
		  lblFinsdatatitle.setTextSize(Sizes.textDataSize-2);
		  
		  setsizesinner(lbl_ind_pe);
		  setsizesinner(lbl_ind_peval);
		  
		  setsizesinner( lbl_ind_pb);
		  setsizesinner(lbl_ind_pbval);
		  setsizesinner(lbl_ind_db);
		  setsizesinner( lbl_ind_dbval);
		  
		  settextsizes(rootView);
        }
        catch(Exception npe)
        {
        	Log.e(App.TAG, "Error(IndicesInfoOverViewFragment.setDataParams):"+Utilities.printErrorStack(npe));
        }
	}
    
    /**
     * Looks the view up by id and catches its own errors, so one missing colon label does not stop
     * the others in settextsizes.
     */
    private void setsizesinner(View rootview, int id)
    {
    	try
    	{
    		TextView txt = (TextView) rootview.findViewById(id);
    		txt.setTextSize(Sizes.textDataSize-3);
    	}
    	catch(Exception npe)
    	{
    		Log.e(App.TAG, "Error(setsizesinner):"+Utilities.printErrorStack(npe));
    	}
    }
    
    private void setsizesinner(TextView tv)
    {
    		tv.setTextSize(Sizes.textDataSize-3);
    }
    
    /**
     * Sizes the thirteen colon labels, lblcolon1 to lblcolon13, at the row size.
     */
    private void settextsizes(View rootview)
    {
    	
       try{
        		setsizesinner(rootview , R.id.lblcolon1);
        		setsizesinner(rootview , R.id.lblcolon2);
        		setsizesinner(rootview , R.id.lblcolon3);
        		setsizesinner(rootview , R.id.lblcolon4);
        		setsizesinner(rootview , R.id.lblcolon5);
        		setsizesinner(rootview , R.id.lblcolon6);
        		setsizesinner(rootview , R.id.lblcolon7);
        		setsizesinner(rootview , R.id.lblcolon8);
        		setsizesinner(rootview , R.id.lblcolon9);
        		setsizesinner(rootview , R.id.lblcolon10);
        		setsizesinner(rootview , R.id.lblcolon11);
        		setsizesinner(rootview , R.id.lblcolon12);
        		setsizesinner(rootview , R.id.lblcolon13);
        	
        }
        catch(Exception npe)
        {
        	Log.e(App.TAG, "Error(settextsizes):"+Utilities.printErrorStack(npe));
        }
    }
    
    /**
     * Called from DownloadHighLows.doInBackground, off the main thread.
     */
    private String  getIndexOverViewData()
    {
    	String data = "";
    	Fetch fetch = new Fetch();
    	data = fetch.getIndexOverView(Scrip);
    	
    	return data;
    }

    /**
     * Called from DownloadUPDown.doInBackground, off the main thread.
     */
    private String  getIndexOverViewUpDown()
    {
    	String data = "";
    	Fetch fetch = new Fetch();
    	data = fetch.getIndexOverViewUpDown(Scrip);
    	
    	return data;
    }
    
    /**
     * Only the first '#' record is used, split on '@'. Single values come from the odd indexes 1
     * to 11 and 25 to 29. The four 52-week labels join two adjacent tokens, such as r[13] and
     * r[14]. At least 30 tokens are needed. With "x@A@y@B", r[1]="A" and r[3]="B" are set, then
     * r[5] throws and is logged. Labels past that point keep their old text.
     */
    private void fillHighLows(String[] result)
    {
    	// The split never yields null. An empty response gives [""], so r has one element and r[1]
    	// throws into the catch.
    	if(result != null)
    	{
    	   try
    	   {
    		String[] r =result[0].split("\\@");
    		
    		lblprvclose_v.setText(r[1]);
      	    lblopen_v.setText(r[3]);
      	    lblhigh_v.setText(r[5]);
      	    lbllow_v.setText(r[7]);
      	    
      	    lbl_fullval.setText(r[9]);
      	    lbl_freef1val.setText(r[11]);
      	    
      	    lbl52_wk_Ih_highval.setText(r[13]+ " " + r[14]);
      	    lbl52_wk_lnd_lval.setText(r[16]+ " " + r[17]);
      	    lbl52_wk_allhval.setText(r[19]+ " " + r[20]);
      	    lbl52_wk_alllowval.setText(r[22]+ " " + r[23]);
      	    
      	    lbl_ind_peval.setText(r[25]);
      	    lbl_ind_pbval.setText(r[27]);
      	    lbl_ind_dbval.setText(r[29]);
    	  
    	   }
    	   catch(Exception npe)
    	   {
    		   Log.e(App.TAG, "Error(IndicesInfoOverViewFragment.fillHighLows):"+Utilities.printErrorStack(npe));
    	   }
    	}
    }
    
    /**
     * Each '#' record becomes one row of IndicesInfoUpDownAdapter.
     */
    private void loadUPDOWN(String[] result)
    {
    	try
    	{
	    	// The '#' split never returns null. A string made only of '#' gives a zero-length
	    	// array, and an empty string one empty element; both get the empty-state adapter.
	    	if(result!=null && result.length != 0 && !result[0].isEmpty())
	    	{
		    	// Create and set the GridLayoutManager
				recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
		
				// Create and set the Adapter
				IndicesInfoUpDownAdapter adapter = new IndicesInfoUpDownAdapter(getActivity(), result);
				
				// The adapter is wrapped by Animation before being attached.
				recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
				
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
    		Log.e(App.TAG, "Error(IndicesInfoOverViewFragment.loadUPDOWN):"+Utilities.printErrorStack(npe));
    	}
    }
    
    private class DownloadUPDown  extends AsyncTask<String, Void, String> 
	{
    	@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(String... params) 
		{
			return getIndexOverViewUpDown();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				if(result != null)
				{
					// Text from the first "<!" onward is cut off; a marker at position 0 leaves
					// an empty text.
					int index = result.indexOf("<!");
					if(index >= 0)
					{
						result=result.substring(0, index);
					}
					// After the cut, "A#B<!x" becomes "A#B", which splits to ["A","B"].
					String[] resultarr = result.split("\\#");
					loadUPDOWN(resultarr);
					// Counted after the list is set and only for non-null text, so a null response
					// never reveals the view.
					LoadDone++;
					if(LoadDone == 1)
		         	{
		         		mProgressBar.setVisibility(View.GONE);
		      	        myview.setVisibility(View.VISIBLE);
		         	}
				}
				else
				{
					System.out.println("No Data Arrived");
				}
			}
			catch(Exception npe)
			{
				Log.e(App.TAG, "Error(IndicesInfoOverViewFragment.DownloadUPDown):"+Utilities.printErrorStack(npe));
			}
		}
	}
	
	/**
	 * Mirrors DownloadUPDown, but feeds the labels through fillHighLows instead of the list.
	 */
	private class DownloadHighLows  extends AsyncTask<String, Void, String> 
	{
		
		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(String... params) 
		{
			return getIndexOverViewData();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				if(result != null)
				{
					// Same cut as in DownloadUPDown. A marker at position 0 leaves an empty text,
					// which fillHighLows logs as an error.
					int index = result.indexOf("<!");
					if(index >= 0)
					{
						result=result.substring(0, index);
					}
					String[] resultarr = result.split("\\#");
					fillHighLows(resultarr);
					LoadDone++;
					// Whichever task gets here first reveals the main view. The other then sees 2
					// and leaves it as it is.
					if(LoadDone == 1)
		         	{
		         		mProgressBar.setVisibility(View.GONE);
		      	        myview.setVisibility(View.VISIBLE);
		         	}
				}
				else
				{
					System.out.println("No Data Arrived");
				}
				
			}
			catch(Exception npe)
			{
				Log.e(App.TAG, "Error(IndicesInfoOverViewFragment.DownloadHighLows):"+Utilities.printErrorStack(npe));
			}
		}
		
	}
}
