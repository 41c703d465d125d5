/*
 * Shows a web page inside a fragment: onCreateView reads a URL from the fragment arguments under
 * the key "scrips" and loads it into the layout's WebView with zoom enabled.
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

public class MojoWebviewForURLs extends Fragment {

	private HomeActivity actHome;
	ProgressD progressD;
     @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_webview_for_urls, container, false);
		try{

		  // Without arguments the bundle is null and the next line throws; the catch logs it and
		  // the view is returned with nothing loaded.
		  Bundle bundle = this.getArguments();
				
		  // The value is passed to loadUrl unchanged, so it must already be a complete URL string.
		  String scripcode = bundle.getString("scrips");
				
		  progressD =new ProgressD(getActivity());
		  progressD.setCanceledOnTouchOutside(false);
	 		
		/* Create an Instance of WebView in Android */			
		  WebView mWebView2 = (WebView) rootView.findViewById(R.id.webview2);
	      WebSettings webSettings = mWebView2.getSettings();
	      webSettings.setJavaScriptEnabled(true);
		  WebSettings ws = mWebView2.getSettings();
		  // Both settings references belong to the same WebView; this turns on pinch zoom together
		  // with the built-in zoom controls.
		  ws.setSupportZoom(true);
		  ws.setBuiltInZoomControls(true);
		  
		  mWebView2.loadUrl(scripcode);	
		}
			catch(Exception e)
			{
				Log.e(App.TAG,"Error(WebviewForURLs.onCreateView):"+e.toString());
			}
		return rootView;
	}
}
