/*
 * Shows the page whose address arrives in the "scrips" argument in a WebView with JavaScript and
 * zoom enabled. While the fragment exists, it hides the toolbar and tab layout of the home
 * activity reached through App.homeActivity, and onDestroy makes them visible again.
 */
package com.mellero.bse.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.dialog.ProgressD;
import com.mellero.bse.mobile.utility.Utilities;

public class WebviewForURLs extends Fragment
{
	private HomeActivity actHome;
	ProgressD progressD;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_webview_for_urls, container, false);
		try{
			Bundle bundle = this.getArguments();
			String fromWebView = bundle.getString("scrips");
			progressD = new ProgressD(getActivity());
			
			progressD.setCanceledOnTouchOutside(false);
			actHome = App.homeActivity;

			
			WebView myWebView = (WebView) rootView.findViewById(R.id.webview2);
			
			WebSettings webSettings = myWebView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			myWebView.loadUrl(fromWebView);
			// The bars are hidden only after the page load has started, so if anything above
			// throws, they stay visible.
			actHome.toolbar.setVisibility(View.GONE);
			actHome.tabLayout.setVisibility(View.GONE);

		}catch(Exception eErr){
			Log.e(App.TAG, "Error(WebviewForURLs.onCreateView):" + eErr.toString());

		}
		
		return rootView;

	}

	@Override
	public void onDestroy() {
		try{
			
			actHome.toolbar.setVisibility(View.VISIBLE);
			actHome.tabLayout.setVisibility(View.VISIBLE);
			
		}catch(Exception eErr){
			Log.e(App.TAG, "Error(WebviewForURLs.onDestroy):"+  Utilities.printErrorStack(eErr));
		}		
		// Called outside the try so the required super call still happens when actHome is null or
		// the bars cannot be restored.
		super.onDestroy();
	}
}
