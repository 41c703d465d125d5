/*
 * Shows the market depth table from the "result" argument, which is the cleaned depth text passed
 * by GetDeriQStockTradingFragment. onCreateView splits it on '#', and loadMarketDepth reads only
 * the first part. In that part, the '|' pieces are depth rows except the last, which holds
 * comma-separated totals. The first five row slots go to a single-column RecyclerView through
 * GetQMktDepthAdapter, and the list is made visible only when every step succeeds.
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

public class GetDeriStMktDepthFragment extends Fragment {
	private String strResult = "";
	/**
	 * Taken from the inflated view before loadMarketDepth, which needs it for the layout manager.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_getqoute_st_mkt_depth, container, false);
		try {
			Bundle bundle = this.getArguments();
			context = rootView.getContext();
			strResult = bundle.getString("result");
			// Only rowdata[0] is used; a missing "result" throws here and the layout is returned
			// unfilled.
			String[] rowdata = strResult.split("\\#");
			loadMarketDepth(rootView, rowdata);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + "):" + sw);
			Log.e(App.TAG, "Error(" + this.getClass().getSimpleName() + "):" + Utilities.printErrorStack(ex));
		}
		return rootView;
	}
	/** Called when the fragment is no longer in use.*/
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
		}
	}

	private void loadMarketDepth(View view,String[] response) {
		String[] tempresult;
		try {
			if (response != null && response.length > 0) {
				TextView lbl_total_buy = (TextView) view.findViewById(R.id.lbl_total_buy);
				TextView lbl_total_sell = (TextView) view.findViewById(R.id.lbl_total_sell);
				RecyclerView listView1 = (RecyclerView) view.findViewById(R.id.g_listviewmdepth);
				// Hidden until the adapter is in place, so any failure below leaves the list
				// hidden.
				listView1.setVisibility(View.GONE);
				tempresult = response[0].split("\\|");
				String[] myresult = new String[6];

				// Copies up to seven row pieces into six slots: i from 0 to 5 copies straight
				// across, and i = 6 overwrites slot 5. With 8 pieces (7 rows plus totals), slots 0
				// to 4 hold pieces 0 to 4 and slot 5 holds piece 6. With 4 pieces, only slots 0 to
				// 2 are filled and the rest stay null.
				for (int i = 0; i < tempresult.length - 1 && i <= myresult.length; i++) {
					if (i >= 6) { // for till 5 row
						myresult[i - 1] = tempresult[i];
					} else {
						myresult[i] = tempresult[i];
					}
				}

				// The last piece holds the totals: field 0 is shown as total buy and field 3 as
				// total sell. Fewer than four fields throws, and the list stays hidden.
				String[] gettots = tempresult[tempresult.length - 1].split("\\,");
				lbl_total_buy.setText(gettots[0]);
				lbl_total_sell.setText(gettots[3]);

				RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
				listView1.setLayoutManager(mLayoutManager);
				
				// Only slots 0 to 4 reach the adapter, so slot 5 is not shown, and unfilled slots
				// are passed as null.
				RecyclerView.Adapter adapter = new GetQMktDepthAdapter(getActivity(), Arrays.copyOfRange(myresult, 0, 5));
				listView1.setAdapter(Animation.getAnimatedAdapter(adapter));
				listView1.setVisibility(View.VISIBLE);
				settextsizes1(view);
			}
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(GetQDeriStockTradingAdapter) loadMarketDepth:" + Utilities.printErrorStack(ex));
		}
	}

	/**
	 * Called only after the list is shown. The title gets size -1 and the other labels -3 through
	 * setsizesinner.
	 */
	private void settextsizes1(View view) {
		try {
			TextView lbltitle = (TextView) view.findViewById(R.id.imtitle);
			lbltitle.setTextSize(Sizes.textDataSize - 1);
			setsizesinner(view, R.id.lblgqstbuy);
			setsizesinner(view, R.id.lblgqstsell);
			setsizesinner(view, R.id.lblgqstquan1);
			setsizesinner(view, R.id.lblgqstprice1);
			setsizesinner(view, R.id.lblgqstquan2);
			setsizesinner(view, R.id.lblgqstprice2);
			setsizesinner(view, R.id.lbl_total_buy);
			setsizesinner(view, R.id.lbl_total);
			setsizesinner(view, R.id.lbl_total_sell);
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(settextsizes1)" + Utilities.printErrorStack(ex));
		}
	}

	/**
	 * Each label has its own catch, so one missing id does not stop the others from being sized.
	 */
	private void setsizesinner(View view, int resouce_id) {
		try {
			TextView lbl = (TextView) view.findViewById(resouce_id);
			lbl.setTextSize(Sizes.textDataSize - 3);
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(GetQDeriStockTradingAdapter):" + Utilities.printErrorStack(ex));
		}
	}

}
