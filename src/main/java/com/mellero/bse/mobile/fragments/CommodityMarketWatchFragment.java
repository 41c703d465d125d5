/*
 * Shows a live list of commodity contracts. A background task fetches a JSON snapshot and renames
 * each entry's keys into a row object. The rows are bound to the RecyclerView and kept in the
 * shared jsonArray field. After that first successful load, a socket.io websocket joins the
 * "COMMM" channel, and each pipe-delimited tick patches the matching row in place on the UI
 * thread. Streaming needs jsonArray to be non-null, so it starts only after a load or from
 * onStart. The socket is closed in onDestroy or when any String event arrives on the default
 * EventBus.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.CommodityMarketWatchAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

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

public class CommodityMarketWatchFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerview;
    private View rootView = null;
    private ProgressBar mProgressBar;
    private CommodityMarketWatchAdapter commodityMarketWatchAdapter;
    /**
     * Rows built by showCommodityMarkertWatchsList. It serves both as the adapter's data and as
     * the lookup table for ticks. It stays null until a non-empty snapshot has been parsed.
     */
    private JSONArray jsonArray;
    private Formatter formatter;
    /**
     * onCreateView sets this formatter to exactly two fraction digits and nF1 to exactly four.
     */
    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    private StringBuilder sb = new StringBuilder();

    private Socket socket;
    /**
     * Holds the delayed swipe-refresh runnables, so that onDestroyView can cancel them all in one
     * call.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Drops any refresh still waiting out its 2.5 s delay, so it never runs against a view
        // that no longer exists.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_curr_watch, container, false);
        try {
            // onCreateView can run again on the same fragment instance, and EventBus throws if a
            // subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);

            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);

            this.recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            mProgressBar.setVisibility(View.VISIBLE);
            settextsizes(rootView);

            // true hides the list, so only the spinner shows until the first snapshot arrives.
            DownloadCommodityMarketWatch task = new DownloadCommodityMarketWatch(true);
            task.execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // After 2500 ms a new download runs with isLoad false, so the current list
                    // stays visible. The refresh indicator is cleared as soon as the task is
                    // launched, not when it finishes.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            DownloadCommodityMarketWatch task = new DownloadCommodityMarketWatch(false);
                            task.execute("");

                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception e) {
            Log.e(App.TAG, "Error(CommodityMarketWatchFragment):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // On a restart after a successful load, this reopens the stream. On the very first
            // start jsonArray is still null, so streaming begins from
            // showCommodityMarkertWatchsList instead.
            if (jsonArray != null)
                startStreaming();
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Closes any previous socket first, so only one connection ever writes into jsonArray. The new
     * socket uses only the websocket transport, with upgrade disabled and forceNew set, so it gets
     * a fresh connection instead of a cached one.
     */
    private void startStreaming() throws URISyntaxException {
        if (socket != null) {
            socket.emit("leaveChannel", "");
            socket.close();
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        // Both the library-wide defaults and this socket's own options point at the same
        // OkHttpClient.
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        IO.setDefaultOkHttpCallFactory(okHttpClient);

        IO.Options opts = new IO.Options();
        opts.callFactory = okHttpClient;
        opts.webSocketFactory = okHttpClient;

        opts.transports = new String[]{"websocket"};
        opts.upgrade = false;
        opts.forceNew = true;

        socket = IO.socket(AppConstants.streamUrl("https://stream-service.example/"), opts);
        // Once connected, the socket asks to join the channel by sending {"channel":"COMMM"}.
        // Ticks then arrive as "COMMM" events.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.d(App.TAG, "=== Socket Connected StreamingCode ===");
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("channel", "COMMM");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Json", "Json : " + jsonParam);
                socket.emit("joinChannel", jsonParam);
            }
        }).on("COMMM", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // The listener runs on a socket thread. The update is posted to the home
                    // activity's UI thread because jsonArray and the adapter are also used by the
                    // UI.
                    App.homeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(App.TAG, "=== Socket COMMM ! ===" + args[0].toString());
                                if (args[0] != null) {
                                    try {
                                        // A tick needs at least nine '|' fields: 0 symbol, 1 buy
                                        // price, 2 sell price, 3 buy qty, 4 sell qty, 5 volume, 6
                                        // last price, 8 previous close. A shorter tick throws
                                        // ArrayIndexOutOfBoundsException, which is caught below,
                                        // and the tick is dropped.
                                        String dummy[] = args[0].toString().split("\\|");

                                        final String scrip = dummy[0].trim();
                                        final String vol = dummy[5].trim();
                                        final String ltp = dummy[6].trim();
                                        final String buyPrice = dummy[1].trim();
                                        final String buyQtry = dummy[3].trim();
                                        final String sellPrice = dummy[2].trim();
                                        final String sellQty = dummy[4].trim();
                                        final String PrevClose = dummy[8].trim();


                                        if (jsonArray != null)
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // A tick is matched against "Symbol", which holds
                                                // the snapshot's SCRIPCODE. Only the first match is
                                                // updated. A tick with no match changes no row but
                                                // still rebinds the adapter.
                                                if (jsonArray.getJSONObject(i).getString("Symbol").equals(scrip)) {
                                                    // Prices are scaled by 100. Example: ltp "52.5" and
                                                    // PrevClose "50" give Price 5250, change 250 and
                                                    // changePer (250/5000)*100 = 5.0. A previous close
                                                    // of 0 makes changePer non-finite, and org.json
                                                    // rejects that with JSONException. In that case
                                                    // Price and change are already stored, but the
                                                    // fields after them are not.
                                                    float currentPrice = Float.parseFloat(ltp) * 100;
                                                    // Buy and sell prices are stored as text of the
                                                    // scaled float; for example, "12.5" becomes
                                                    // "1250.0".
                                                    String buyPriceStr = String.valueOf(Float.parseFloat(buyPrice) * 100);
                                                    String sellPriceStr = String.valueOf(Float.parseFloat(sellPrice) * 100);
                                                    float previousClose = Float.parseFloat(PrevClose) * 100;
                                                    float Change = currentPrice - previousClose;
                                                    jsonArray.getJSONObject(i).put("Price", currentPrice);
                                                    jsonArray.getJSONObject(i).put("change", Change);
                                                    jsonArray.getJSONObject(i).put("changePer", ((Change / previousClose) * 100));
                                                    jsonArray.getJSONObject(i).put("BuyPrice", buyPriceStr);
                                                    // Quantities and volume are stored exactly as
                                                    // received.
                                                    jsonArray.getJSONObject(i).put("BuyQty", buyQtry);
                                                    jsonArray.getJSONObject(i).put("SellPrice", sellPriceStr);
                                                    jsonArray.getJSONObject(i).put("SellQty", sellQty);
                                                    jsonArray.getJSONObject(i).put("Volume", vol);
                                                    break;
                                                }
                                            }
                                        // The whole array is rebound and every row is redrawn on
                                        // each tick.
                                        commodityMarketWatchAdapter.setDataAdapter(jsonArray);
                                        commodityMarketWatchAdapter.notifyDataSetChanged();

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
        // connect is called last, after both listeners are attached, so the connect event cannot
        // be missed.
        socket.connect();
    }


    /**
     * Any String posted on the default EventBus triggers this, whatever its content. It leaves the
     * channel, closes the socket and unregisters. onDestroy repeats the same steps inside its own
     * try block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onDestroyFragment(String event) {
        Log.e(App.TAG,"=== onDestroyFragment CommodityMarketWatchFragment " + event);

         if (socket != null) {
                socket.emit("leaveChannel", "");
                socket.close();
            }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        try {

            // Leaves the channel and closes the socket, so ticks stop arriving. Any exception is
            // only logged.
            super.onDestroy();
            Log.d(App.TAG, "CommodityMarketWatchFragment onDestroy");

            if (socket != null) {
                socket.emit("leaveChannel", "");
                socket.close();
            }

                EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * Makes the six column headers two units smaller than Sizes.textDataSize.
     */
    private void settextsizes(View rootView) {
        try {
            final TextView imtitle_scrip = (TextView) rootView.findViewById(R.id.imtitle_scrip);
            final TextView imtitle_ltp = (TextView) rootView.findViewById(R.id.imtitle_ltp);

            final TextView imtitle_buyprice = (TextView) rootView.findViewById(R.id.imtitle_buyprice);
            final TextView imtitle_trdqty = (TextView) rootView.findViewById(R.id.imtitle_trdqty);
            final TextView imtitle_change = (TextView) rootView.findViewById(R.id.imtitle_change);
            final TextView imtitle_selprice = (TextView) rootView.findViewById(R.id.imtitle_selprice);

            imtitle_scrip.setTextSize(Sizes.textDataSize - 2);
            imtitle_ltp.setTextSize(Sizes.textDataSize - 2);

            imtitle_buyprice.setTextSize(Sizes.textDataSize - 2);
            imtitle_trdqty.setTextSize(Sizes.textDataSize - 2);
            imtitle_change.setTextSize(Sizes.textDataSize - 2);
            imtitle_selprice.setTextSize(Sizes.textDataSize - 2);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }


    /**
     * Fetches the snapshot on a background thread; onPostExecute then parses and binds it on the
     * UI thread.
     */
    private class DownloadCommodityMarketWatch extends AsyncTask<String, Void, String> {

        /**
         * The constructor runs on the calling UI thread. The list is hidden only for the initial
         * load, not for refreshes.
         */
        public DownloadCommodityMarketWatch(boolean isLoad) {
            if (isLoad) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... f_url) {
            return getCommodityMarkertWatchs();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Drops everything from the first "<!" onward, so a response that begins
                    // with "<!" becomes empty and shows the placeholder.
                    Integer remove_index = result.indexOf("<!");
                    if (remove_index >= 0)
                        result = result.substring(0, remove_index);
                    showCommodityMarkertWatchsList(result);
                } else {
                    System.out.println("No Data Arrived");
                }
                // The spinner is hidden in every case. A null result rebinds nothing, so after the
                // first load the list stays hidden.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadCommodityMarketWatch.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Renames each snapshot key to the row key the adapter and tick handler use. If any key is
     * missing, the JSONException skips the whole rebuild, and the old rows and adapter remain.
     * "Price" starts as the LTP text and becomes a float once a tick arrives. The old buy and sell
     * prices start as empty strings.
     */
    private void showCommodityMarkertWatchsList(String data) {
        try {
            if (data != null && data.length() != 0) {
                JSONArray jsonArray1 = new JSONArray(data);
                JSONArray rows = new JSONArray();


                for (int i = 0; i < jsonArray1.length(); i++) {
                    final JSONObject obj = new JSONObject();
                    JSONObject jobj = jsonArray1.getJSONObject(i);

                    obj.put("scripName", jobj.getString("Contract"));
                    obj.put("Price", jobj.getString("LTP"));
                    obj.put("Symbol", jobj.getString("SCRIPCODE"));
                    obj.put("expdate", jobj.getString("EXPIRYDATE"));
                    obj.put("datetime", jobj.getString("datetime"));
                    obj.put("change", jobj.getString("CHANGE"));
                    obj.put("changePer", jobj.getString("ChangePerc"));
                    obj.put("BuyPrice", jobj.getString("BuyPrice"));
                    obj.put("BuyQty", jobj.getString("BuyQty"));
                    obj.put("SellPrice", jobj.getString("sellPrice"));
                    obj.put("SellQty", jobj.getString("sellQty"));
                    obj.put("Volume", jobj.getString("TrdContracts"));
                    obj.put("oldBuyPrice", "");
                    obj.put("oldSellPrice", "");
                    rows.put(obj);
                }
                // Each successful load replaces both the rows and the adapter, so tick changes to
                // the old rows are discarded. startStreaming then closes the old socket and opens
                // a new one.
                jsonArray = rows;
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                commodityMarketWatchAdapter = new CommodityMarketWatchAdapter(getActivity());
                commodityMarketWatchAdapter.setDataAdapter(jsonArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(commodityMarketWatchAdapter));
                recyclerview.setVisibility(View.VISIBLE);

                if (jsonArray != null)
                    startStreaming();
            } else {
                // An empty string, including one emptied by the "<!" cut, shows the NoAdapter
                // placeholder.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showCurrencyMarkertWatchsList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Blocking network call; it is invoked only from doInBackground.
     */
    private String getCommodityMarkertWatchs() {
        Fetch fetch = new Fetch();
        return fetch.getCommodityWatch();
    }

}
