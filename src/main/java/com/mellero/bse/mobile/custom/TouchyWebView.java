package com.mellero.bse.mobile.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * In order to have our touch events swallowed by the web view, we need this bad boy.
 */
public class TouchyWebView extends WebView {

    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parent views such as a ViewPager or ScrollView from intercepting this gesture, so
        // drags move the web content instead of the container.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
