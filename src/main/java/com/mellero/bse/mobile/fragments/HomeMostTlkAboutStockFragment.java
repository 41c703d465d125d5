/*
 * Inflates the most-talked-about stocks panel and makes its title row open fragment 204 in the
 * home activity, passing a fixed address under "scrips".
 */
package com.mellero.bse.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;

public class HomeMostTlkAboutStockFragment extends Fragment {
	LinearLayout mosttalkedtitlelayout;

	public HomeMostTlkAboutStockFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		view = inflater.inflate(R.layout.frag_mosttalked_abt_stocks, container, false);

		try {
			// Failures here are caught without logging, and the inflated view is returned either
			// way.
			mosttalkedtitlelayout = (LinearLayout) view.findViewById(R.id.mosttalkedtitlelayout);
			mosttalkedtitlelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle args = new Bundle();
					args.putString("scrips", "http://m.exchange.example/sentifi_m.htm");
					App.homeActivity.addFragment(204, args);

				}
			});
		} catch (Exception e) {
		}
		return view;
	}
}
