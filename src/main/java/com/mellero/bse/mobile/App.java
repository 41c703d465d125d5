/*
 * Sets up process-wide state when the application starts and exposes it through static members:
 * the context and instance, the device id, the app version number, the registered home activity,
 * analytics trackers and a lazily created Volley request queue. onCreate starts a background task
 * that fetches version info. When that reply arrives, the task may replace AppConstants.domainurl
 * with the sixth comma field of the reply's first '@' section. updateLocale maps a language name
 * to a Locale, pushes it into the resources configuration and records the matching LanguageManager
 * codes. Static helpers such as getContext, showToast, getDefaultTracker and updateLocale rely on
 * onCreate having stored mContext first.
 */
package com.mellero.bse.mobile;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.models.BackStackItem;
import com.mellero.bse.mobile.utility.GlobalVariables;
import com.mellero.bse.mobile.utility.Utilities;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Stack;

public class App extends Application {

	public static String TAG = "DebugBSE";
	/**
	 * Passed to Fetch.getVersionInfo by getVersionInfo when the domain lookup runs.
	 */
	public static final String versionType = "L";
	public static String playStoreURL="";
	private static Context mContext;
	private static App mInstance;
	/**
	 * Set through setActivity and read by sendFirebaseAnalytics as the activity that gets tagged
	 * with the current screen; it stays null until an activity registers itself.
	 */
	public static HomeActivity homeActivity = null;
	private RequestQueue mRequestQueue;
	public static Stack<BackStackItem> BackStack=null;
	public static boolean permissionFlag = false;
	private static Tracker mTracker;

	public static FirebaseAnalytics mFirebaseAnalytics;

	public void onCreate() {
        super.onCreate();
		try {
            // Stored first so the static helpers have a context from here on. The rest of onCreate
            // runs inside one try, so a later failure still leaves these two fields set.
            mContext = this;
            mInstance = this;
            Utilities.overrideFont(this, "SERIF", "fonts/Montserrat-Regular.ttf");

			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			// Stores the device id in GlobalVariables once at startup, before the domain lookup
			// begins.
			GlobalVariables.MOB_IMEI_Num_data = Utilities.getDeviceID(telephonyManager);
			
			// Only starts the asynchronous lookup; its result is applied later on the main thread,
			// so code that reads AppConstants.domainurl right after startup may still see the
			// earlier value.
			SetDomainName();
			
			PackageInfo pInfo  = null;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Error(HomeActivity.isVersionProper)" + Utilities.printErrorStack(e));
			}
			// The version name must parse as a decimal, so "5.7" becomes 5.7. A name that does not
			// parse throws, and the outer catch then skips the remaining MultiDex.install step.
			AppConstants.VERSION_NUMBER= Double.parseDouble(pInfo.versionName);

			MultiDex.install(App.this);

		} catch (Exception e) {
            Log.e(TAG, "Error(App.onCreate):" + Utilities.printErrorStack(e));
		}
    }
	/**
	 * Runs getVersionInfo off the main thread and hands its reply to isCheckProperDomainName back
	 * on the main thread; doInBackground does not read the string passed to execute.
	 */
	private class GetDomainName extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params)
		{
			String currResult="";
			currResult = getVersionInfo();
			return currResult;
		}

		@Override
		protected void onPostExecute(String currResult)
		{
			try {
				// Runs on the main thread after doInBackground returns, so the write to
				// AppConstants.domainurl happens there.
				isCheckProperDomainName(currResult);
			} catch (Exception e) {
				Log.e(TAG, "Error(App.GetDomainName):" + Utilities.printErrorStack(e));
			}

		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes held in them can load
		// when onCreate first uses them.
		MultiDex.install(this);
	}

	/**
	 * Builds the Google Analytics tracker from the analytics_tracker XML on the first call and
	 * returns that same instance afterwards. It is synchronized on the class, so concurrent first
	 * calls build only one tracker. It needs mContext to have been set by onCreate.
	 */
	synchronized  public static Tracker getDefaultTracker()
	{
		if(mTracker==null)
		{
			GoogleAnalytics analytics=GoogleAnalytics.getInstance(mContext);

			Tracker t=analytics.newTracker(R.xml.analytics_tracker);
			mTracker=t;
		}
		return mTracker;
	}

	/**
	 * Marks the screen as current on the registered home activity, then logs a SELECT_CONTENT
	 * event whose item name is the screen name and whose content type is fixed. Any exception is
	 * printed and swallowed.
	 */
	public static void sendFirebaseAnalytics(String screenName){
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getContext());
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen name");

			mFirebaseAnalytics.setCurrentScreen(App.getHomeActivity(), screenName, null);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void sendGoogleAnalatics(String screenName){
	}

	public synchronized static App getInstance() {
		return mInstance;
	}

	public static Context getContext(){
        return mContext;
    }
	@Override
	public void onTerminate() {
		super.onTerminate();
	}	
	public static void setActivity(HomeActivity activity) {
		homeActivity = activity;
	}
	
	public static HomeActivity getHomeActivity() {
		return homeActivity;
	}

	/**
	 * Returns the raw reply of Fetch.getVersionInfo for versionType, or an empty string if the
	 * fetch throws; it is called from the background thread of GetDomainName.
	 */
	private String getVersionInfo() {
		try {
			Fetch ff = new Fetch();
			return  ff.getVersionInfo(versionType);
		} catch (Exception e) {
			Log.e(TAG, "Error(getVersionInfo):" + Utilities.printErrorStack(e));
		}
		return "";
	}
	private void SetDomainName() {
		try {
			new GetDomainName().execute("www.lasdlkf.asd");
		} catch (Exception e) {
			Log.e(TAG, "Error(checkVersion):" + Utilities.printErrorStack(e));

		}
	}
	/**
	 * Expects a reply like 'v,1,2,3,4,host@tail'. The first '@' section is split on commas, and
	 * its sixth field (index 5) becomes AppConstants.domainurl when that field is non-empty, so
	 * this example sets "host". A reply with fewer than six fields, including the empty string
	 * returned by a failed fetch, throws ArrayIndexOutOfBoundsException. The catch logs it and
	 * domainurl stays unchanged.
	 */
	private void isCheckProperDomainName(String resp1) {
		try {
			Log.d(TAG,"isVersionProper :"+ resp1);
			String[] firstSplit;
			String[] firstSecond;
			firstSplit = resp1.split("\\@");
			if (firstSplit!=null){
				firstSecond = firstSplit[0].split("\\,");
				if (firstSecond!=null){
					Log.d(TAG,"AAdomainname :"+firstSecond[5]);
					if(firstSecond[5].length()>0){
						AppConstants.domainurl = firstSecond[5];
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Error(isCheckProperDomainName):" + Utilities.printErrorStack(e));
		}
	}

	public enum TrackerName {
		;
	}

	/**
	 * Shows a long toast for the given string resource id through the application context; it
	 * needs onCreate to have set mContext.
	 */
	public static void showToast(int message) 
	{
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Same as the resource-id version, but takes the text directly.
	 */
	public static void showToast(String message) 
	{
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Compares langName with each LanguageManager language name. On a match it sets the JVM
	 * default Locale, pushes a Configuration holding that locale into the app resources, and
	 * records the query code and current language in LanguageManager. Any name that matches none
	 * falls through to English (en_US). A null langName throws NullPointerException, which the
	 * catch logs, and the previous language stays in place.
	 */
	public static void updateLocale(String langName) {
		try {

			if (langName.equals(LanguageManager.HINDI)) {
				Log.d(TAG,"language123 : "+langName);
				Locale locale = new Locale("hi");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.HN;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.HINDI;
			} else if (langName.equals(LanguageManager.ENGLISH)) {
				Locale locale = new Locale("en", "US");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.EN;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.ENGLISH;
			} else if (langName.equals(LanguageManager.MARATHI)) {
				Locale locale = new Locale("mr");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.MR;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.MARATHI;
			} else if (langName.equals(LanguageManager.GUJARATI)) {
				Locale locale = new Locale("gu");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.GJ;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.GUJARATI;
			} else if (langName.equals(LanguageManager.TAMIL)) {
				Locale locale = new Locale("ta");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.TM;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.TAMIL;
			}else if (langName.equals(LanguageManager.BENGALI)) {
				Locale locale = new Locale("bn");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.BN;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.BENGALI;
			} else if (langName.equals(LanguageManager.ORIYA)) {
				Locale locale = new Locale("or");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.OR;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.ORIYA;
			}else if (langName.equals(LanguageManager.MALAYALAM)) {
				Locale locale = new Locale("ml");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.ML;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.MALAYALAM;
			}else if (langName.equals(LanguageManager.TELUGU)) {
				Locale locale = new Locale("te");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.TG;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.TELUGU;
			}else if (langName.equals(LanguageManager.KANNADA)) {
				Locale locale = new Locale("kn");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.KN;
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.KANNADA;
			}else{
				Locale locale = new Locale("en", "US");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				mContext.getResources().updateConfiguration(config, null);
				LanguageManager.CURRENT_LANGUAGE = LanguageManager.ENGLISH;
				LanguageManager.QUERY_CUR_LANGUAGE= LanguageManager.EN;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error(updateLocale):" + Utilities.printErrorStack(e));
			System.out.println("Inside Catch HomeActivity");
		}


	}
	
	/**
	 * Creates the Volley queue on first use with the application context, so the queue is not tied
	 * to any activity, and reuses it afterwards. It returns null if creation throws.
	 */
	public RequestQueue getRequestQueue() {
		try {
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(getApplicationContext());
			}

			return mRequestQueue;
		} catch (Exception e) {
			Log.e(TAG, "Error(getRequestQueue):" + Utilities.printErrorStack(e));
			System.out.println("Inside Catch Volley Request Queue");
		}
		return null;
	}

	/**
	 * Tags the request with the given tag, or with TAG when the tag is null or empty, so requests
	 * can later be found by tag. Caching is turned off so responses are not served from the cache.
	 * If getRequestQueue returns null, the add throws inside the try and the request is dropped
	 * after logging.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		try {
			req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
			req.setShouldCache(false);
			getRequestQueue().add(req);
		} catch (Exception e) {
			Log.e(TAG, "Error(addToRequestQueue):" + Utilities.printErrorStack(e));
			System.out.println("Inside Catch Volley addToRequestQueue");
		}

	}
}
