/*
 * Shows a live list of currency quotes. A background task fetches a snapshot string, which is
 * parsed into a JSONArray of row objects and shown through CurrencyMarketWatchAdapter in the
 * RecyclerView. Once rows exist, a Socket.IO connection joins the "CUM" channel, and each
 * pipe-separated tick rewrites the matching row on the UI thread before the adapter redraws.
 * Pull-to-refresh reruns the fetch after a 2.5 second delay, which rebuilds the rows and replaces
 * the socket. The jsonArray field is shared by the parser, the tick listener and onStart, and
 * streaming starts only when it is non-null.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.CurrencyMarketWatchAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * This will Show Currency Market Watch
 *
 */

public class CurrencyMarketWatchFragment extends Fragment {

/**
 * Current rows, one JSONObject per record. It is null until the first successful parse, replaced
 * whole by each load and changed in place by stream ticks.
 */
private JSONArray jsonArray;

/**
 * Built anew in showCurrencyMarkertWatchsList just after jsonArray is set, so it already exists
 * whenever streaming can deliver ticks.
 */
private CurrencyMarketWatchAdapter currencyMarketWatchAdapter;

private RecyclerView recyclerview;

private HomeActivity actHome;
/**
 * nF is set to exactly two fraction digits and nF1 to exactly four in onCreateView.
 */
private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
private Context context;
Formatter formatter;
StringBuilder sb = new StringBuilder();
private TextView btnSet;
private ProgressBar mProgressBar;
private EditText editText;
private String[] indexScrips;
    /**
     * The single live stream connection; startStreaming closes any previous one before storing a
     * new one here.
     */
    private Socket socket;
    /**
     * Delayed refresh runnables are posted here so onDestroyView can drop the ones still pending.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Removes any refresh still inside its 2.5 second wait, so no download is started for a
        // view that is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                         Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_curr_watch, parent, false);
        try {
                // EventBus throws when a registered subscriber registers again, and onCreateView
                // can run more than once for the same fragment instance.
                if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                }
                nF.setMinimumFractionDigits(2);
                nF.setMaximumFractionDigits(2);

                nF1.setMinimumFractionDigits(4);
                nF1.setMaximumFractionDigits(4);

                recyclerview = rootView.findViewById(R.id.recyclerview);
                context = rootView.getContext();
                ///add Progress Bar
                mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
                // Tints the indeterminate spinner with the accent colour; it stays visible until
                // onPostExecute hides it.
                mProgressBar.getIndeterminateDrawable().setColorFilter (ContextCompat.getColor(context, R.color.colorAccent),PorterDuff.Mode.SRC_ATOP );
                mProgressBar.setVisibility(View.VISIBLE);
                //set Text Sizes
                settextsizes(rootView);
                ////////////////////////////////
                //   LOAD CURRENCY MARKET WATCH DATA
                ///////////////////////////////
                new DownloadCurrencyMarketWatch(true).execute("");
                //////////////////////////////////////////////
                //   REFRESH
                //////////////////////////////////////////////
                final SwipeRefreshLayout mSwipeRefreshLayout =  rootView.findViewById(R.id.swipe_container);
                mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);
                // Here a Listener is  used
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                            // The download starts 2500 ms after the swipe, and the indicator is
                            // hidden when the download starts, not when it finishes.
                            refreshHandler.postDelayed(new Runnable() {
                            public void run() {
                                    // Passing false keeps the current list on screen while the new
                                    // data loads.
                                    new DownloadCurrencyMarketWatch(false).execute("");
                                    // Hide the refresh indicator
                                    mSwipeRefreshLayout.setRefreshing(false);
                            }
                            }, 2500);

                    }
                });
        } catch (Exception e) {
                // If any setup step fails, the inflated view is still returned, possibly without
                // the first download or the refresh listener.
                Log.e(App.TAG,"Error(DerivativeMarketWatchFragment):"+ Utilities.printErrorStack(e));
        }

        return rootView;
}

    @Override
    public void onStart() {
        super.onStart();
        try {
            // On the first start jsonArray is still null, so streaming begins later from
            // showCurrencyMarkertWatchsList. On later starts, after onStop disconnected, a fresh
            // socket is built for the rows already held.
            if (jsonArray != null) {
                startStreaming();
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }


    /**
     * Builds a new socket on every call and stores it in the socket field, closing and replacing
     * the earlier one.
     */
    private void startStreaming() throws URISyntaxException {
        // Closing first keeps only one connection and one set of listeners active.
        if (socket != null) {
            socket.close();
        }
        // Uses the platform's default certificate and hostname checks
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        // Default settings for all sockets
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        // These calls set process-wide defaults on IO, so they affect every socket created through
        // IO afterwards. The options below give this socket the same client explicitly.
        IO.setDefaultOkHttpCallFactory(okHttpClient);

// Set as an option
        IO.Options opts = new IO.Options();
        opts.callFactory = okHttpClient;
        opts.webSocketFactory = okHttpClient;
        // WebSocket is the only transport and no upgrade is attempted. forceNew makes IO create a
        // new manager instead of reusing a cached one for the same address.
        opts.transports = new String[]{WebSocket.NAME};
        opts.upgrade = false;
        opts.forceNew = true;

        socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), opts);
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(App.TAG, "=== Socket Connected StreamingCode ===");
                JSONObject streamChannelJson = new JSONObject();
                try {
                    // The subscription payload is {"channel":"CUM"}, and the same name is the
                    // event listened for below.
                    streamChannelJson.put("channel", "CUM");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Json", "Json : " + streamChannelJson);
                // Joining inside the connect handler means the channel is joined again after every
                // reconnect.
                socket.emit("joinChannel", streamChannelJson);
            }
        }).on("CUM", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // Socket callbacks arrive off the main thread. Rows and the adapter are
                    // touched only on the UI thread, which also keeps ticks in order with loads
                    // that replace jsonArray.
                    App.homeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(App.TAG, "=== Socket CU ! ===" + args[0].toString());
                                if (args[0] != null) {

                                    try {
                                        // Pipe-separated tick: symbol|buy|sell|buyQty|sellQty|volume|ltp|?|close
                                        String[] arr = args[0].toString().split("\\|");
                                        // A tick "USDINR|83.10|83.12|500|400|12000|83.11|x|83.00"
                                        // gives scripcode USDINR, buyPrice 83.10, sellPrice 83.12,
                                        // buyQty 500, sellQty 400, volume 12000, ltp 83.11 and
                                        // close 83.00. A tick with fewer than nine fields throws
                                        // here, and the tick is dropped at the catch below.
                                        String scripcode = arr[0].trim(), ltp = arr[6].trim(), close = arr[8].trim(),
                                                buyPrice = arr[1].trim(), buyQty = arr[3].trim(), sellPrice = arr[2].trim(),
                                                sellQty = arr[4].trim(), volume = arr[5].trim();
                                        if (jsonArray != null) {
                                            // Linear scan that updates only the first row whose
                                            // Symbol equals the tick's symbol exactly. If no row
                                            // matches, every row is left unchanged.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject tempMap = jsonArray.getJSONObject(i);
                                                // A row without a Symbol key makes getString throw,
                                                // which ends this tick at the catch below.
                                                if (tempMap.getString("Symbol").equals(scripcode)) {
                                                    // For the example, change is 83.11 − 83.00 ≈ 0.11
                                                    // and changePer is 0.11 / 83.00 × 100 ≈ 0.13.
                                                    // Parsing happens before any put, so a non-numeric
                                                    // price leaves the row untouched. A close of 0 gives
                                                    // Infinity or NaN in float arithmetic, not an
                                                    // exception.
                                                    float floatLTP = Float.parseFloat(ltp), floatPriouceClose = Float.parseFloat(close),
                                                            change = floatLTP - floatPriouceClose;
                                                    // The previous quotes are read before being
                                                    // overwritten, so each row carries both its prior
                                                    // and its new buy and sell prices.
                                                    String oldBuyPrice = tempMap.getString("BuyPrice"), oldSellPrice = tempMap.getString("SellPrice");
                                                    // Price, change and changePer become floats here,
                                                    // while the snapshot stored them as strings. The
                                                    // other fields stay strings.
                                                    jsonArray.getJSONObject(i).put("Price", floatLTP);
                                                    jsonArray.getJSONObject(i).put("change", change);
                                                    jsonArray.getJSONObject(i).put("changePer", (change / floatPriouceClose) * 100);
                                                    jsonArray.getJSONObject(i).put("BuyPrice", buyPrice);
                                                    jsonArray.getJSONObject(i).put("BuyQty", buyQty);
                                                    jsonArray.getJSONObject(i).put("SellPrice", sellPrice);
                                                    jsonArray.getJSONObject(i).put("SellQty", sellQty);
                                                    jsonArray.getJSONObject(i).put("Volume", volume);
                                                    jsonArray.getJSONObject(i).put("oldBuyPrice", oldBuyPrice);
                                                    jsonArray.getJSONObject(i).put("oldSellPrice", oldSellPrice);
                                                    break;
                                                }
                                            }
                                        }
                                        // The same array is handed back and every row is redrawn,
                                        // even when no symbol matched.
                                        currencyMarketWatchAdapter.setDataAdapter(jsonArray);

                                        currencyMarketWatchAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        socket.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (socket != null) {
            // Only disconnects. The socket object is kept, and onStart replaces it through
            // startStreaming.
            socket.disconnect();
        }
    }
    /**
     * Runs on the main thread for any String posted to EventBus. It leaves the channel, closes the
     * socket and stops receiving further events.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onDestroyFragment(String bus_title) {
        Log.e(App.TAG, "=== onDestroyFragment CurrencyMarketWatchFragment " + bus_title);
        if(socket != null){
            socket.emit("leaveChannel", "");
            socket.close();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        try {
                // Repeats the leave, close and unregister steps inside a try, so an exception from
                // any of them is only logged.
                super.onDestroy();
                if(socket != null){
                        socket.emit("leaveChannel", "");
                        socket.close();
                }
                EventBus.getDefault().unregister(this);
        } catch (Exception e) {
                Log.e(App.TAG,"Error(onDestroy):"+ e.toString());
        }
    }

    ///set all text sizes
    private void settextsizes(View view){
        try {
            TextView tv;

            tv = (TextView) view.findViewById(R.id.imtitle_scrip);
            // Each header label is two units smaller than Sizes.textDataSize. If an id is missing,
            // the exception is caught and the remaining labels keep their size.
            tv.setTextSize(Sizes.textDataSize -2);

            tv = (TextView) view.findViewById(R.id.imtitle_ltp);
            tv.setTextSize(Sizes.textDataSize -2);

            tv = (TextView) view.findViewById(R.id.imtitle_buyprice);
            tv.setTextSize(Sizes.textDataSize -2);

            tv = (TextView) view.findViewById(R.id.imtitle_trdqty);
            tv.setTextSize(Sizes.textDataSize -2);

            tv = (TextView) view.findViewById(R.id.imtitle_change);
            tv.setTextSize(Sizes.textDataSize -2);

            tv = (TextView) view.findViewById(R.id.imtitle_selprice);
            tv.setTextSize(Sizes.textDataSize -2);

        } catch (Exception ex) {
            Log.e(App.TAG,"Error(settextsizes):"+Utilities.printErrorStack(ex));
        }
    }


    ////////////////////////////////////////////////////////////////////////
    //     LOAD UP LATEST CURRENCY MARKET WATCH LIST
    ////////////////////////////////////////////////////////////////////////
    private void showCurrencyMarkertWatchsList(String data){
        try {
                // Records are '@'-separated, fields within a record are ','-separated
                String[] aCorpBond = data.split("\\@");

                // split never returns null, and "" splits into one empty element. Only input made
                // solely of separators, such as "@@", gives length 0 and shows the NoAdapter
                // placeholder.
                if (aCorpBond == null || aCorpBond.length==0){
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
                else
                {
                        /// set the adapter
                        JSONArray rows = new JSONArray();
                        JSONObject tempMap;
                        // An empty first record, as when the response began with "<!", leaves rows
                        // empty. The adapter then shows nothing, but streaming still starts
                        // because rows is non-null.
                        if(!aCorpBond[0].trim().isEmpty()){
                            for (int i = 0; i < aCorpBond.length; i++) {
                                // Field positions are 0 Symbol, 3 date, 4 Price, 5 changePer, 6
                                // change, 7 to 11 buy/sell/volume and 12 scripName. A shorter
                                // record throws, and the catch at the end discards the whole load,
                                // leaving jsonArray as it was.
                                String[] details = aCorpBond[i].split("\\,");
                                tempMap = new JSONObject();
                                if (details.length > 3) {
                                    tempMap.put("scripName", details[12]);
                                    tempMap.put("Price", details[4]);
                                    tempMap.put("Symbol", details[0]);
                                }
                                tempMap.put("date", details[3]);
                                tempMap.put("change", details[6]);
                                tempMap.put("changePer", details[5]);
                                tempMap.put("BuyPrice", details[7]);
                                tempMap.put("BuyQty", details[8]);
                                tempMap.put("SellPrice", details[9]);
                                tempMap.put("SellQty", details[10]);
                                tempMap.put("Volume", details[11]);

                                // Old quotes start blank and are first filled by a tick.
                                tempMap.put("oldBuyPrice", "");
                                tempMap.put("oldSellPrice", "");

                                rows.put(tempMap);
                            }
                        }
                        // Replaces the array the tick listener edits, so ticks queued after this
                        // point update the new rows.
                        jsonArray = rows;

                        recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                        // Each load builds a new adapter, wrapped by Animation.getAnimatedAdapter
                        // before being attached.
                        currencyMarketWatchAdapter = new CurrencyMarketWatchAdapter(getActivity());
                        currencyMarketWatchAdapter.setDataAdapter(jsonArray);
                        recyclerview.setAdapter(Animation.getAnimatedAdapter(currencyMarketWatchAdapter));
                        recyclerview.setVisibility(View.VISIBLE);

                        if (jsonArray != null) {
                            // rows is never null at this point, so every successful load restarts
                            // streaming, closing the previous socket.
                            startStreaming();
                        }
                }

        } catch (Exception e) {
                Log.e(App.TAG,"Error(showCurrencyMarkertWatchsList):"+ Utilities.printErrorStack(e));
        }
    }

    /**
     * Get Currency Market Watch Data
     */
    private String getCurrencyMarkertWatchs(){
        // Called from doInBackground, so the fetch runs off the main thread. onPostExecute handles
        // a null result.
        Fetch fetch = new Fetch();
        return fetch.getCurrencyWatch();
    }

    /**
     * Download Currency Market Watch data in the background
     */
    private class DownloadCurrencyMarketWatch extends AsyncTask<String, Void, String> {


        /**
         * @param isInitial hides the list while the first load runs
         */
        public DownloadCurrencyMarketWatch(boolean isInitial) {
                // Runs on the thread that constructs the task, which is the UI thread in both call
                // sites.
                if (isInitial) {
                        recyclerview.setVisibility(View.GONE);
                }
        }
        protected String doInBackground(String... params) {
                // Runs on a background thread; the returned string is handed to onPostExecute on
                // the UI thread.
                return getCurrencyMarkertWatchs();
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {
                try  {
                        // A null result changes nothing on screen, so an initial load stays
                        // hidden, and only the spinner is removed.
                        if (result != null )   {
                                // Anything from the first "<!" onward is dropped, e.g.
                                // "A,...@B,...<!--x" keeps "A,...@B,...". A response that starts
                                // with "<!" becomes empty.
                                int ndx=result.indexOf("<!");
                                if (ndx>=0) result = result.substring(0,ndx) ;
                                showCurrencyMarkertWatchsList(result);
                        } else {
                                System.out.println("No Data Arrived");
                        }

                        // An exception thrown before this line skips it and leaves the spinner
                        // visible.
                        mProgressBar.setVisibility(View.GONE);

                } catch (Exception e) {

                        Log.e(App.TAG,"Error(DerivativeMarketWatchFragment.DownloadGainers2):"+ Utilities.printErrorStack(e));

                }
        }
    }

}
