/*
 * Loads the URL passed under "SubCat_URL" into a WebView with JavaScript and zoom controls
 * enabled. It hides the home activity toolbar while the page is shown and shows it again in
 * onDestroy.
 */
package com.mellero.bse.mobile.fragments;

import android.app.ProgressDialog;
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
import com.mellero.bse.mobile.utility.Utilities;

public class IPFWebviewForURLs extends Fragment {
    ProgressDialog progressD;
    /**
     * Kept as a field so onDestroy can show the toolbar again; if setup failed before this is
     * assigned, onDestroy's catch logs the error instead.
     */
    private HomeActivity actHome;
    public static final String WEB_URL = "SubCat_URL";


    public IPFWebviewForURLs() {
        //Required Empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate rootView
        View rootView = inflater.inflate(R.layout.activity_webview_for_urls, container, false);

        try {
            Bundle bundle = this.getArguments();
            // A missing argument Bundle throws here, and the catch leaves a blank view with the
            // toolbar still visible.
            String KEY_WEB_URL = bundle.getString(WEB_URL);
            Log.d(App.TAG, "URL : " + KEY_WEB_URL);
            progressD = new ProgressDialog(getActivity());
            progressD.setCanceledOnTouchOutside(false);
            actHome = App.homeActivity;

            WebView mWebView = null;
            mWebView = (WebView) rootView.findViewById(R.id.webview2);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);

            mWebView.loadUrl(KEY_WEB_URL);
            // The toolbar is hidden only after loading starts, so any earlier exception leaves it
            // visible.
            actHome.toolbar.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(WebviewForURLs.onCreateView):" + e.toString());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            actHome.toolbar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(WebviewForURLs.onDestroy):" + Utilities.printErrorStack(e));
        }
        super.onDestroy();
    }
}
