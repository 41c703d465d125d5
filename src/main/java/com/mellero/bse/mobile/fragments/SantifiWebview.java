/*
 * Loads the URL passed in the "scrips" argument into a TouchyWebView with JavaScript, zoom and
 * both scroll bars on. The WebViewClient keeps link taps that the WebView can match to a touched
 * element from navigating. Any setup exception is logged and the inflated layout is returned
 * unchanged.
 */
package com.mellero.bse.mobile.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.custom.TouchyWebView;
import com.mellero.bse.mobile.dialog.ProgressD;

public class SantifiWebview extends Fragment {
    ProgressD progressD;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_santifi_webview, container, false);

        try {


            Bundle arguments = getArguments();
            // With no arguments Bundle, this call throws; the catch logs it and no page is loaded.
            String url = arguments.getString("scrips");
            progressD = new ProgressD(getActivity());
            progressD.setCanceledOnTouchOutside(false);
            TouchyWebView myWebView = (TouchyWebView) view.findViewById(R.id.webview2);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            // Zoom support plus the built-in controls enables pinch zoom on the loaded page.
            webSettings.setBuiltInZoomControls(true);

            myWebView.loadUrl(url);
            myWebView.setVerticalScrollBarEnabled(true);
            myWebView.setHorizontalScrollBarEnabled(true);
            // Returning true from shouldOverrideUrlLoading for links the user taps means the WebView
            // does not follow them, so the first loaded page stays.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A navigation that the WebView cannot tie to a touched element reports
                    // UNKNOWN_TYPE or no result, returns false, and loads inside this WebView.
                    WebView.HitTestResult hit = view.getHitTestResult();
                    return hit != null && hit.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }


            });

        } catch (Exception ex) {

            Log.e(App.TAG, "Error(WebviewForURLs.onCreateView):" + ex.toString());
        }
        return view;
    }


    public void onDestroy() {
        super.onDestroy();
    }


}
