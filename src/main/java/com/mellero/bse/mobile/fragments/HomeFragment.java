/*
 * Shows the headline index on the home screen. An AsyncTask fetch fills the value, change, percent
 * change and session line once, then a Socket.IO stream over WebSocket keeps them current while
 * the fragment is started. Both paths write into the same four TextViews and into
 * currentTradingSession and lastSavedSession, so whichever writes last is what the user sees.
 * After starting the fetch, loadFragment reads a pipe-separated list of booleans and adds up to
 * six child fragments to their containers. The socket is opened in onStart, disconnected in
 * onStop, and told to leave its channel and closed in onDestroy.
 */
package com.mellero.bse.mobile.fragments;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.security.KeyStore;
import java.text.NumberFormat;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. onDestroyView clears it only when it still points
     * into this instance's view.
     */
    public static LinearLayout commodity_container;
    private States mStates;
    private View rootView;
    private FragmentManager fragmentManager;
    private FragmentTransaction frgTransaction;
    /**
     * Holds the "istream" field of the first element of the last fetched array.
     */
    private String Istream;
    /**
     * nF gives two decimal places and nF1 four. The digit limits are set in initHome, not here, so
     * both formats are incomplete until onCreateView has run.
     */
    private NumberFormat nF, nF1;
    /**
     * Stays -1 until data arrives. Both the fetch and the stream then set it to 1 for pre-open, 3
     * for open or 4 for close.
     */
    public int currentTradingSession=-1;
    /**
     * The session label most recently passed to compulsoryUpdateTime or
     * compulsoryUpdateStreamTime.
     */
    private String lastSavedSession="Close";
    private ProgressBar mProgressBar;
    private TextView  tSensexDttm;
    private TextView  tSensex;
    private TextView  tSensexChange;
    private TextView  tSensexPerChange;
    private final Handler tHandler = new Handler();

    public HomeFragment() {
        Istream = "";
        mStates = States.getInstance();
        nF = NumberFormat.getInstance(new Locale("en_US"));
        nF1 = NumberFormat.getInstance(new Locale("en_US"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.frag_home, container, false);
        try {
            // A failure inside setup is only logged, so the view is still returned even if some
            // widgets were not wired.
            initHome();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    private void initHome() {
        try {
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);
            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);
            // getResources is reached through App.homeActivity, so the current-screen name is
            // recorded only while this fragment is attached.
            if (isAdded()) {
                mStates.setCurrentActivity(App.homeActivity.getResources().getString(R.string.mHome));
            }
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.setVisibility(View.VISIBLE);
            // Tints the spinner with the accent colour. SRC_ATOP keeps the drawable's shape and
            // replaces only its colour.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            tSensexDttm = rootView.findViewById(R.id.sensexdatetime);
            tSensex = rootView.findViewById(R.id.sensexdata);
            tSensexChange = rootView.findViewById(R.id.valchange);
            tSensexPerChange = rootView.findViewById(R.id.perchange);
            commodity_container = rootView.findViewById(R.id.commodity_container);
            ImageView bseMainLogo = rootView.findViewById(R.id.bsemainlogo);
            bseMainLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        // The putInt below uses the same key as the putString before it, so the
                        // bundle ends up holding scripFlag as the int 1. Screen 201 opens with
                        // scrips "16".
                        bundle.putString("scrips", "16");
                        bundle.putString("scripFlag", "S");
                        bundle.putInt("scripFlag", 1);
                        App.homeActivity.addFragment(201, bundle);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                }
            });
            // The "" argument is ignored by doInBackground. The network call runs off the main
            // thread, and its result comes back on the main thread in onPostExecute.
            new DownloadSensex().execute("");
            fragmentManager = getFragmentManager();
            frgTransaction = fragmentManager.beginTransaction();
            loadFragment();
        } catch (Exception e) {
            Log.e(App.TAG, "initHome:" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Built anew on every onStart. It is read by onStop and onDestroy, which both check it for
     * null because the build can fail before assignment.
     */
    private Socket socket;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen opens a fresh connection rather than
        // reusing the one onStop disconnected.
        socketStreaming();

    }

    private void socketStreaming() {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // store. The first trust manager is cast to X509TrustManager because OkHttp's
            // sslSocketFactory call needs one alongside the socket factory.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            OkHttpClient ok = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();

            // The same client is installed both as the library default and on the per-socket
            // options, so HTTP calls and the WebSocket share one TLS setup.
            IO.setDefaultOkHttpWebSocketFactory(ok);
            IO.setDefaultOkHttpCallFactory(ok);

            IO.Options opts = new IO.Options();
            opts.callFactory = ok;
            opts.webSocketFactory = ok;
            // Only the WebSocket transport is allowed and upgrade is off, so no polling handshake
            // happens first. forceNew stops the library reusing a cached manager for the same URL.
            opts.transports = new String[]{WebSocket.NAME};
            opts.upgrade = false;
            opts.forceNew = true;
            socket = IO.socket(AppConstants.streamUrl("https://stream.market.example/"), opts);

            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Disconnected SenSexValue ===");
                }
            }).on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    // Runs on every connect, including automatic reconnects, so the channel
                    // subscription is restored each time.
                    Log.d(App.TAG, "=== Socket Connected!");
                    final JSONObject json = new JSONObject();
                    try {
                        json.put("channel", "SenSexValue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("Json", "Json : " + json);
                    // Subscribes by emitting joinChannel with {"channel":"SenSexValue"}. Ticks
                    // then arrive as "Sensex" events.
                    socket.emit("joinChannel", json);

                }
            }).on("Sensex", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    try {
                        // Parses on the socket's own thread. The widget updates are posted to the
                        // main thread because views may only be touched there.
                        final JSONObject jsonObject = new JSONObject(args[0].toString());
                        App.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Log.d(App.TAG, "=== Socket Sensex ! ===" + jsonObject);
                                // If "session" is missing, sesNo stays 0 and the tick is still
                                // treated as a live session.
                                int sesNo = 0;
                                try {
                                    sesNo = Integer.parseInt(jsonObject.getString("session"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Sessions 3 and below update the display. Any higher session
                                // number disconnects the socket, which ends streaming until the
                                // next onStart.
                                if (sesNo <=3){
                                    try {
                                        // The shown value is read before the tick replaces it, so
                                        // the colour below compares the tick with it.
                                        String val = tSensex.getText().toString();
                                        tSensex.setText(jsonObject.getString("IndexValue"));
                                        // Thousands separators are removed from IndexValue before
                                        // parsing, but not from close. Example: IndexValue
                                        // "60,150.50" with close "60000" gives change 150.5 and
                                        // perValue 0.2508, shown as "+150.50" and "+0.25%".
                                        float ltp=Float.parseFloat(jsonObject.getString("IndexValue").replace(",", ""));
                                        float prevClose = Float.parseFloat(jsonObject.getString("close"));
                                        float change = ltp - prevClose;
                                        float perValue = (change / prevClose) * 100;
                                        // The sign of the change picks green with a "+" prefix,
                                        // grey, or red. A negative number already carries its own
                                        // minus sign from the formatter.
                                        if (change > 0) {
                                            if (isAdded()) {
                                                tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                tSensexChange.setText("+" + nF.format(change));
                                                tSensexPerChange.setText("+" + nF.format(perValue) + "%");
                                            }
                                        }else if(change == 0) {
                                            if (isAdded()) {
                                                tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                tSensexChange.setText(nF.format(change));
                                                tSensexPerChange.setText(nF.format(perValue) + "%");
                                            }
                                        }else{
                                            if (isAdded()) {
                                                tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                tSensexChange.setText(nF.format(change));
                                                tSensexPerChange.setText(nF.format(perValue) + "%");
                                            }
                                        }

                                        // This colour tracks the tick direction against the
                                        // previously shown value, not against the close. It is
                                        // blue when up, red when down and black when equal. An
                                        // empty or unparsable old text leaves oldVal at 0, so the
                                        // first real tick shows blue.
                                        int nColour = 0;
                                        double oldVal = 0;
                                        try {
                                            if (val != null && !val.equals("")) {
                                                oldVal = Double.valueOf(val.replace(",", "").trim());
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (ltp > oldVal) {
                                            nColour = App.homeActivity.getResources().getColor(R.color.blueStreaming_2_0);

                                        } else if (ltp < oldVal) {
                                            nColour = App.homeActivity.getResources().getColor(R.color.red_2_0);
                                        } else {
                                            nColour = App.homeActivity.getResources().getColor(R.color.blacktext_2_0);
                                        }
                                        tSensex.setTextColor(nColour);

                                        String session = jsonObject.getString("session");
                                        String dttm = jsonObject.getString("TimeHHMM");
                                        // compulsoryUpdateStreamTime records the session label and
                                        // writes the line. The setText that follows then rewrites
                                        // the line with the device date, the tick time and this
                                        // branch's message. Session "2" and other codes leave the
                                        // line and currentTradingSession unchanged.
                                        if (session.equals("4")) {
                                            currentTradingSession = 4;
                                            compulsoryUpdateStreamTime(dttm, "Close");
                                            String msg = App.homeActivity.getResources().getString(R.string.marketsclose);
                                            tSensexDttm.setText( Utilities.getDateTime() + " | " + dttm +" | "+msg);
                                        } else if (session.equals("1")) {
                                            currentTradingSession = 1;
                                            compulsoryUpdateStreamTime(dttm, "Pre-Open");
                                            String msg = App.homeActivity.getResources().getString(R.string.marketspreopen);
                                            tSensexDttm.setText( Utilities.getDateTime() + " | " + dttm +" | "+msg);
                                        } else if (session.equals("3")) {
                                            currentTradingSession = 3;
                                            compulsoryUpdateStreamTime(dttm, "Open");
                                            String msg = App.homeActivity.getResources().getString(R.string.marketsopen);
                                            tSensexDttm.setText( Utilities.getDateTime() + " | " + dttm +" | "+msg);
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }else{
                                    socket.disconnect();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            });
            socket.connect();

        } catch (Exception e) {
            Log.e("Error", e.toString());
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Only disconnects. The socket object is kept, so onDestroy can still emit leaveChannel
        // and close it.
        if (socket != null) {
            socket.disconnect();
        }
            Log.d(App.TAG,"HomeFragment onStop");
        
    }

    /**
     * Unlike compulsoryUpdateTime, this prefixes the device's current date and time from
     * Utilities.getDateTime. The view is looked up again if the field was never set.
     */
    public void compulsoryUpdateStreamTime(String dttm,String session) {
        try {
            if(tSensexDttm==null){
                tSensexDttm = rootView.findViewById(R.id.sensexdatetime);
            }
            tSensexDttm.setText( Utilities.getDateTime() + " | " + dttm+" | "+getTradingSession(session));
            lastSavedSession=session;
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Matches five labels without regard to case and falls back to the market-closed string for
     * anything else. The parameter shadows the field of the same name, and the field is not read
     * here.
     */
    public String getTradingSession(String lastSavedSession){
        if(lastSavedSession.equalsIgnoreCase("Pre-Open")){
            return App.homeActivity.getResources().getString(R.string.marketspreopen);
        }else  if(lastSavedSession.equalsIgnoreCase("Pre-Open Close")){
            return App.homeActivity.getResources().getString(R.string.marketspreopenclose);
        }else  if(lastSavedSession.equalsIgnoreCase("Open")){
            return App.homeActivity.getResources().getString(R.string.marketsopen);
        }else  if(lastSavedSession.equalsIgnoreCase("Close")){
            return App.homeActivity.getResources().getString(R.string.marketsclose);
        }else  if(lastSavedSession.equalsIgnoreCase("Post Close")){
            return App.homeActivity.getResources().getString(R.string.marketspostclose);
        }else{
            return App.homeActivity.getResources().getString(R.string.marketsclose);
        }


    }

    /**
     * Takes the raw response text on a worker thread and hands it to fillSensexJson on the main
     * thread.
     */
    private class DownloadSensex extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return getSensexData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(App.TAG, "SensexData" + result);
                if (isAdded()) {
                    App.homeActivity.getResources().getString(R.string.app_name);
                }
                // Text that is not a JSON array makes the constructor throw. The exception is only
                // logged, and because fillSensexJson is never reached, the progress bar stays
                // visible.
                fillSensexJson(new JSONArray(result));
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomeFragment.DownloadSensex):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Hides the spinner and reveals the fields before checking the data, so an empty response
     * leaves them visible but blank. Only the first array element is used.
     */
    private void fillSensexJson(JSONArray sIndexesArray) {
        try {
            mProgressBar.setVisibility(View.GONE);
            SetVisiblity();

            if (sIndexesArray != null && !sIndexesArray.toString().trim().equals("[]")) {
                JSONObject jsonobject = sIndexesArray.getJSONObject(0);

                String val = jsonobject.getString("ltp");
                String chg = jsonobject.getString("chg");
                String percent = jsonobject.getString("perchg");
                String timedate = jsonobject.getString("dttm");
                String flag = jsonobject.getString("F");
                Istream = jsonobject.getString("istream");

                // chg is parsed only to choose a colour; the text itself is shown as received. For
                // example, "-120.35" turns both change fields red and "0" turns them grey.
                float iChg = Float.valueOf(chg);
                if (iChg > 0) {
                    if (isAdded()) {
                        tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                        tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                    }
                } else if (iChg == 0) {
                    if (isAdded()) {
                        tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                        tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                    }
                } else {
                    if (isAdded()) {
                        tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                        tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                    }
                }
                tSensex.setText(val);
                tSensexChange.setText(chg);
                tSensexPerChange.setText(percent + "%");

                // "F": 2 = closed, 1 = pre-open, 0 = open
                if (flag.equals("2")) {
                    currentTradingSession = 4;
                    // The setText that follows replaces the line with the timestamp and this
                    // branch's message. Flags 2, 1 and 0 map to the same session numbers 4, 1 and
                    // 3 that the stream uses. Other flags leave the line untouched.
                    compulsoryUpdateTime(timedate, "Close");
                    String msg = App.homeActivity.getResources().getString(R.string.marketsclose);
                    tSensexDttm.setText(timedate + " | " + msg);
                } else if (flag.equals("1")) {
                    currentTradingSession = 1;
                    compulsoryUpdateTime(timedate, "Pre-Open");
                    String msg = App.homeActivity.getResources().getString(R.string.marketspreopen);
                    tSensexDttm.setText(timedate + " | " + msg);
                } else if (flag.equals("0")) {
                    currentTradingSession = 3;
                    compulsoryUpdateTime(timedate, "Open");
                    String msg = App.homeActivity.getResources().getString(R.string.marketsopen);
                    tSensexDttm.setText(timedate + " | " + msg);
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.fillSensexJson):" + Utilities.printErrorStack(e));
        }
    }



    /**
     * Writes the supplied timestamp as given, with no device date prefix, which matches the format
     * of the fetched "dttm" field.
     */
    public void compulsoryUpdateTime(String dttm,String session) {
        try {
            if(tSensexDttm==null){
                tSensexDttm = rootView.findViewById(R.id.sensexdatetime);
                tSensexDttm.setText(dttm);
            }
            tSensexDttm.setText( dttm+" | "+getTradingSession(session));
            lastSavedSession=session;
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(e));
        }
    }



    private String getSensexData() {
        // A blocking request with fixed arguments. It must stay on the AsyncTask worker thread,
        // not the main thread.
        String response = new Fetch().getSensexData("AppSensex", "2,3,4,5,6,7");
        return response;
    }
    private void SetVisiblity() {
        // These fields become visible only when the fetch returns, whether or not it brought data.
        tSensex.setVisibility(View.VISIBLE);
        tSensexChange.setVisibility(View.VISIBLE);
        tSensexPerChange.setVisibility(View.VISIBLE);
        tSensexDttm.setVisibility(View.VISIBLE);
    }


    /**
     * loadfragment from check preference
     */
    public void loadFragment() {
        try {
            // The stored selection is read only when App.permissionFlag is set; otherwise all six
            // sections are enabled. Position i chooses the section: 0 indices, 1 heat map, 2
            // currency, 3 commodity, 4 watchlist, 5 portfolio. For example, "true|false|true" adds
            // indices and currency. Positions past 5 are ignored, and a null or empty state adds
            // nothing.
            String mSelectionState = "";
            if (App.permissionFlag) {
                mSelectionState = Utilities.readFileFromInternalStorage("chkBoxStateCustomArrayNew2.crp", getActivity());
            } else {
                mSelectionState = "true|true|true|true|true|true";
            }

            if (mSelectionState != null && mSelectionState.length() > 0) {
                String[] final_string = mSelectionState.split("\\|");


                for (int i = 0; i < final_string.length; i++) {
                    if (final_string[i].equalsIgnoreCase("true")) {
                        switch (i) {
                            case 3:
                                addFragment("commodity", R.id.commodity_container, new HomeCommodityFragment());
                                break;
                            case 5:
                                addFragment("portfolio", R.id.portfolio_container, new HomePortfolioFragment());
                                break;
                            case 4:
                                addFragment("watchlist", R.id.watchlist_container, new HomeWatchlistFragment());
                                break;
                            case 2:
                                addFragment("currency", R.id.currency_container, new HomeCurrencyFragment());
                                break;

                            case 1:
                                addFragment("sensexHeatMap", R.id.sensexHetMap_container, new HomeSensexHeatMapFragment());
                                break;
                            case 0:
                                addFragment("indices", R.id.indices_container, new HomeIndicesFragment());
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.loadFragment):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Uses the child fragment manager so the sections live inside this fragment's view. replace
     * swaps out whatever the container already holds. Each call commits its own back-stack entry
     * named by the tag.
     */
    public void addFragment(String tag, int container, Fragment fragment) {

        try {
            fragmentManager = getChildFragmentManager();
            frgTransaction = fragmentManager.beginTransaction();
            frgTransaction.replace(container, fragment, tag).addToBackStack(tag);
            frgTransaction.commit();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.addFragment):" + Utilities.printErrorStack(e));
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check keeps this instance from clearing a container that a newer
        // HomeFragment has already stored in the static field.
        if (rootView != null && commodity_container == rootView.findViewById(R.id.commodity_container)) {
            commodity_container = null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (socket != null) {
            // Sends leaveChannel with an empty payload before closing, so the server can drop the
            // subscription.
            socket.emit("leaveChannel","");
            socket.close();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):"+e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reports the screen view on every resume, not only when the view is first created.
            App.sendFirebaseAnalytics("Home Screen");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.onResume):" + Utilities.printErrorStack(e));
        }
    }


}
