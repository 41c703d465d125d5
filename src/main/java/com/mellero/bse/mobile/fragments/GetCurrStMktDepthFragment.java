/*
 * Shows the market depth of a currency quote from the text passed under the "result" argument.
 * onCreateView splits it into '#' records, and loadMarketDepth reads only the first. Its '|'
 * entries are the depth rows, and the last entry holds the totals. The rows go to a
 * GetQMktDepthAdapter in a one-column RecyclerView, and the totals go to the buy and sell labels.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.GetQMktDepthAdapter;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class GetCurrStMktDepthFragment extends Fragment {

    private String strResult = "";
    private Context context;

    public GetCurrStMktDepthFragment() {
	// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Inflate the layout for this fragment
	View rootView = inflater.inflate(R.layout.frag_getqoute_st_mkt_depth, container, false);
	try {
	    Bundle bundle = this.getArguments();
	    // The context is stored before loadMarketDepth runs, because the layout manager there is
	    // built from it.
	    context = rootView.getContext();
	    strResult = bundle.getString("result");
	    String lines[] = strResult.split("\\#");
	    loadMarketDepth(rootView, lines);
	} catch (Exception ex) {
	    StringWriter errors = new StringWriter();
	    ex.printStackTrace(new PrintWriter(errors));
	    Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):" + errors);
	    Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):" + Utilities.printErrorStack(ex));
	}
	return rootView;
    }

    @Override
    public void onDestroy() {
	try {
	    super.onDestroy();
	} catch (Exception e) {
	    Log.e(App.TAG, "Error(onDestroy):" + e.toString());
	}

    }

    private void setsizesinner(View rootview, int id) {
	try {
	    TextView tv = (TextView) rootview.findViewById(id);
	    tv.setTextSize(Sizes.textDataSize - 3);

	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):" + Utilities.printErrorStack(ex));
	}
    }

    /**
     * The title gets textDataSize minus one, two units larger than the headers and totals sized
     * through setsizesinner. A missing title view skips every size after it.
     */
    private void settextsizes1(View rootview) {
	try {
	    TextView tv = (TextView) rootview.findViewById(R.id.imtitle);
	    tv.setTextSize(Sizes.textDataSize - 1);
	    setsizesinner(rootview, R.id.lblgqstbuy);
	    setsizesinner(rootview, R.id.lblgqstsell);
	    setsizesinner(rootview, R.id.lblgqstquan1);
	    setsizesinner(rootview, R.id.lblgqstprice1);
	    setsizesinner(rootview, R.id.lblgqstquan2);
	    setsizesinner(rootview, R.id.lblgqstprice2);
	    setsizesinner(rootview, R.id.lbl_total_buy);
	    setsizesinner(rootview, R.id.lbl_total);
	    setsizesinner(rootview, R.id.lbl_total_sell);
	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):" + Utilities.printErrorStack(ex));
	}
    }

    private void loadMarketDepth(View rv, String[] lines) {
	try {
	    if (lines != null && lines.length > 0) {
		TextView tv_total_buy = (TextView) rv.findViewById(R.id.lbl_total_buy);
		TextView tv_total_sell = (TextView) rv.findViewById
		   (R.id.lbl_total_sell);
		RecyclerView listView = (RecyclerView) rv.findViewById
		   (R.id.g_listviewmdepth);
		// The list stays hidden until its adapter is set, and it stays hidden if any step below
		// throws.
		listView.setVisibility(View.GONE);
		String line[] = lines[0].split("\\|");
		String strDepth[] = new String[6];
		// The last entry holds the totals; entries from index 6 on shift back by one
		int i = 0;
		// With eight entries, entries 0 to 5 land in slots 0 to 5, entry 6 then overwrites slot 5,
		// and entry 7 holds the totals. More than eight entries overflow the six slots and throw,
		// while fewer leave the trailing slots null.
		while (i < line.length - 1) {
		    if (i >= 6)
			strDepth[i - 1] = line[i];
		    else
			strDepth[i] = line[i];
		    i++;
		}
		// Field 0 of the totals entry is the buy total and field 3 is the sell total, so the entry
		// needs at least four comma fields.
		String line1[] = line[line.length - 1].split("\\,");
		tv_total_buy.setText(line1[0]);
		tv_total_sell.setText(line1[3]);
		listView.setLayoutManager(new GridLayoutManager(context, 1));
		GetQMktDepthAdapter ssAdapt = new GetQMktDepthAdapter
		   (getActivity(), Arrays.copyOfRange(strDepth, 0, 5));
		listView.setAdapter(Animation.getAnimatedAdapter(ssAdapt));
		listView.setVisibility(View.VISIBLE);
		settextsizes1(rv);

	    }
	} catch (Exception ex) {
	    Log.e(App.TAG, "Error(GetCurrStMktDepthFragment) loadMarketDepth:" +
			   Utilities.printErrorStack(ex));
	}
    }
}
