/*
 * Splash screen that, when a network connection is up, waits two seconds, then opens the help tour
 * on first launch or the home screen afterwards, and closes itself. Without a connection it shows
 * a network-error message box instead and goes nowhere. Pressing back shows an app-close message
 * box.
 */
package com.mellero.bse.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.mellero.bse.mobile.dialog.MessageBox;
import com.mellero.bse.mobile.utility.Utilities;

public class Splash extends Activity {

    Intent mainIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            if (isNetworkAvailable()) {

                /* Open the help screen on first launch, otherwise the home screen,
                 * and close this splash screen after a delay. */
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // getPreferences is private to this activity, so the firstLaunch flag is
                        // kept apart from other preference files.
                        SharedPreferences prefs = Splash.this.getPreferences(MODE_PRIVATE);
                        if (prefs.getBoolean("firstLaunch", true)) {
                            // commit writes synchronously, so the flag is stored before the help
                            // tour starts and later launches go to HomeActivity.
                            prefs.edit().putBoolean("firstLaunch", false).commit();
                            mainIntent = new Intent(Splash.this, HelpActivity.class);
                        } else {
                            mainIntent = new Intent(Splash.this, HomeActivity.class);
                        }
                        startActivity(mainIntent);
                        // Follows startActivity so the rotate animations apply to this transition.
                        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                        // Finishing keeps the splash out of the back stack.
                        finish();
                    }
                }, 2000);
            } else {
                MessageBox msg = new MessageBox(this, MessageBox.TYPE_NETWORKERROR, "BSEIndia", this);
                msg.show();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(Splash.onCreateView):" + Utilities.printErrorStack(e));
        }
    }

    public boolean isNetworkAvailable() {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or any exception, gives false.
            if (activeNetworkInfo != null) {
                result = activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(Splash.isNetworkAvailable):" + Utilities.printErrorStack(e));
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        try {
            // Replaces default back handling, so back never closes the splash directly.
            MessageBox msg = new MessageBox(this, MessageBox.TYPE_APPCLOSE, "BSEIndia", this);
            msg.show();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(Splash.onBackPressed):" + Utilities.printErrorStack(e));
        }
    }
}
