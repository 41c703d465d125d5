/*
 * Application class for the process. It enables vector drawables to be loaded from resources at
 * context attach, and it holds one static flag shared across the app.
 */
package com.mellero.bse.mobile.rumitrade;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

public class RumiTradeApplication extends Application {
    /**
     * Process-wide flag, false at start and shared by every class that reads or writes it.
     */
    public static boolean isTalking = false;

    @Override
    protected void attachBaseContext(Context base) {
        // The setting is applied here, before any activity inflates layouts, so vector resources
        // resolve on every screen.
        super.attachBaseContext(base);
        /* enable vector drawables from resources */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
