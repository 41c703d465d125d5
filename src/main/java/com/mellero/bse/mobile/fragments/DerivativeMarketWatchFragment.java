/*
 * Shows a derivatives market watch list and keeps it current from a live socket.io stream.
 * DownloadDerivativesMarketWatch fetches a '#'-separated text through Fetch.getDerivativeWatch.
 * showDerivativesMarkrtWatchsList turns each '@'-separated row into a JSONObject in jsonArray and
 * binds a new DerivativesMarketWatchAdapter to it. startStreaming, called from onStart, joins the
 * "DRM" channel. Each pipe-separated message is applied on the UI thread to the jsonArray row
 * whose Symbol matches, and then the adapter is refreshed. Stream updates only change rows after a
 * download has filled jsonArray. The socket is disconnected in onStop, and it is closed in
 * onDestroy or when an EventBus String event equal to "DerivativesFragment" arrives.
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
import com.mellero.bse.mobile.adapter.DerivativesMarketWatchAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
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

public class DerivativeMarketWatchFragment extends Fragment
{
    private ProgressBar mProgressBar;
    private RecyclerView recyclerview;
    private Context context;

    /**
     * The rows the adapter shows. Each load replaces this array, and stream messages edit it in
     * place. Both happen on the main thread.
     */
    private JSONArray jsonArray;
    private DerivativesMarketWatchAdapter derivativeMarketWatchAdapter;

    /**
     * Replaced by a new socket each time onStart calls startStreaming.
     */
    private Socket socket;


    /**
     * Set up in onCreateView for exactly 2 fraction digits; nF1 below is set for exactly 4.
     */
    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    Formatter formatter;
    StringBuilder sb = new StringBuilder();
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView()
    {
        // Drops pending swipe-refresh downloads so none start after the view is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_deri_watch, container, false);

        try {

            // EventBus throws if the same subscriber registers twice, so this check lets
            // onCreateView run again on the same fragment instance.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);

            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            settextsizes(view);
            // The true flag hides the list until the first result arrives.
            new DownloadDerivativesMarketWatch(true).execute("");

            // Initialize Swipe Refresh
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Waits 2500 ms, then reloads with the list left visible. The refresh
                    // indicator clears when the task is queued, not when its data arrives.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadDerivativesMarketWatch(false).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(DerivativeMarketWatchFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }


    /**
     * Sets each of the six column headers to one unit below Sizes.textDataSize. A missing header
     * view throws, which is logged, and the headers after it are not resized.
     */
    private void settextsizes(View view)
    {
        try
        {
            TextView txtinst = (TextView) view.findViewById(R.id.imtitle_scrip);
            txtinst.setTextSize(Sizes.textDataSize - 1);

            TextView txtprice = (TextView) view.findViewById(R.id.imtitle_ltp);
            txtprice.setTextSize(Sizes.textDataSize - 1);

            txtprice = (TextView) view.findViewById(R.id.imtitle_buyprice);
            txtprice.setTextSize(Sizes.textDataSize - 1);

           txtprice = (TextView) view.findViewById(R.id.imtitle_trdqty);
            txtprice.setTextSize(Sizes.textDataSize - 1);

            txtprice = (TextView) view.findViewById(R.id.imtitle_change);
            txtprice.setTextSize(Sizes.textDataSize - 1);

           txtprice = (TextView) view.findViewById(R.id.imtitle_selprice);
            txtprice.setTextSize(Sizes.textDataSize - 1);
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(ex));
        }
    }


    private void showDerivativesMarkrtWatchsList(String result)
    {
        try
        {
            // The row split on '#' gives a zero-length array only for strings made entirely of
            // '#'; that case falls to NoAdapter.
            String[] strArr = result.split("\\#");
            if(strArr != null && strArr.length != 0)
            {
                JSONArray rows = new JSONArray();
                // An empty or blank first row, as from an empty response, leaves rows empty. An
                // adapter with no data is then bound instead of NoAdapter.
                if(!strArr[0].trim().isEmpty())
                {
                    for(int i=0;i<strArr.length;i++)
                    {
                        // Field positions used below: 0 name, 1 price, 2 volume, 3 date, 4 change
                        // percent, 6 change, 14 symbol, 15–18 buy price, buy quantity, sell price,
                        // sell quantity. A row with fewer than 19 fields throws at index 15 or
                        // earlier. The outer catch then logs it, and no new adapter is bound for
                        // this result.
                        String[] strScrip= strArr[i].split("\\@");
                        JSONObject objJon = new JSONObject();
                        if (strScrip.length > 14) {
                            objJon.put("scripName", strScrip[0]);
                            objJon.put("Price", strScrip[1]);
                            objJon.put("Symbol", strScrip[14]);
                        }

                        objJon.put("date", strScrip[3]);
                        objJon.put("change", strScrip[6]);
                        objJon.put("changePer", strScrip[4]);
                        objJon.put("BuyPrice", strScrip[15]);
                        objJon.put("BuyQty", strScrip[16]);
                        objJon.put("SellPrice", strScrip[17]);
                        objJon.put("SellQty", strScrip[18]);
                        objJon.put("Volume", strScrip[2]);
                        // Start empty. A stream update later copies the previous buy and sell
                        // prices into these fields.
                        objJon.put("oldBuyPrice", "");
                        objJon.put("oldSellPrice", "");
                        rows.put(objJon);
                    }
                }
                // A new adapter is created for every load, so stream updates after a refresh edit
                // the newly bound array.
                jsonArray = rows;
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                derivativeMarketWatchAdapter = new DerivativesMarketWatchAdapter(getActivity());
                derivativeMarketWatchAdapter.setAdapterData(jsonArray);
                recyclerview.setAdapter(derivativeMarketWatchAdapter);
                recyclerview.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(showDerivativesMarkrtWatchsList):" + Utilities.printErrorStack(ex));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        //call streaming
        try
        {
            startStreaming();
        }
        catch (Exception ex)
        {
            Log.e("Error", ex.toString());
        }
    }

    private void startStreaming() throws URISyntaxException {
        // One OkHttp client serves both as the library-wide default and as this socket's own call
        // and WebSocket factory.
        OkHttpClient client = new OkHttpClient.Builder().build();
        // default settings for all sockets
        IO.setDefaultOkHttpWebSocketFactory(client);
        IO.setDefaultOkHttpCallFactory(client);

        // set as an option
        IO.Options opts = new IO.Options();
        opts.callFactory = client;
        opts.webSocketFactory = client;
        // Uses WebSocket only, with no polling and no upgrade. forceNew makes each call open its
        // own connection instead of sharing a cached manager.
        opts.transports = new String[] {"websocket"};
        opts.upgrade=false;
        opts.forceNew = true;

        // Connects to the stream address returned by AppConstants.streamUrl.
        socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), opts);
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                //Here socket is connected
                Log.d(App.TAG,"=== Socket Connected StreamingCode ===");
                JSONObject object = new JSONObject();
                try {
                    object.put("channel", "DRM");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Json", "Json : " + object);

                // Subscribes to the channel on each connect event, so a reconnection joins again.
                // The payload is {"channel":"DRM"}, and "DRM" is also the event name listened for
                // below.
                socket.emit("joinChannel", object);
            }

        }).on("DRM", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    // socket.io listeners are not called on the main thread, so the update is
                    // posted to App.homeActivity's UI thread before jsonArray and the adapter are
                    // touched.
                    App.homeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(App.TAG,"=== Socket DR ! ===" + args[0].toString());
                                if (args[0] != null)
                                {
                                    try {
                                        String strPrices = args[0].toString();
                                        // The message is split on '|': 0 symbol, 1 buy price, 2
                                        // sell price, 3 buy quantity, 4 sell quantity, 5 traded
                                        // quantity, 6 last price, 8 close price. Fewer than 9
                                        // fields throws, and the inner catch skips the message.
                                        String[] newv = strPrices.split("\\|");
                                        String symbol = newv[0].trim();
                                        String lastPrice = newv[6].trim();
                                        String buyprice = newv[1].trim();
                                        String buyqty = newv[3].trim();
                                        String sellprice = newv[2].trim();
                                        String sellqty = newv[4].trim();
                                        String tqty = newv[5].trim();

                                        String symclos = newv[8].trim();
                                        if(jsonArray != null) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jobj = jsonArray.getJSONObject(i);
                                                // Only the first row whose Symbol matches is
                                                // updated, because the loop breaks after it.
                                                if (jobj.getString("Symbol").equals(symbol)) {


                                                    float flastprc = Float.parseFloat(lastPrice);
                                                    float fclosprc = Float.parseFloat(symclos);
                                                    // Change is the last price minus the close, and the
                                                    // percentage is that change divided by the close,
                                                    // times 100. For last 105.5 and close 100, change is
                                                    // 5.5 and changePer is 5.5. A close of 0 makes the
                                                    // percentage infinite or NaN, which JSONObject
                                                    // rejects with JSONException. By then Price and
                                                    // change have already been written.
                                                    float fchange = flastprc - fclosprc;
                                                    // The old buy and sell prices are read before they
                                                    // are overwritten, so oldBuyPrice and oldSellPrice
                                                    // hold the values from before this message.
                                                    String oldBuyrate = jobj.getString("BuyPrice");
                                                    String oldSellrate = jobj.getString("SellPrice");
                                                    jsonArray.getJSONObject(i).put("Price", Utilities.getFloatFormatedText(String.valueOf(flastprc)));
                                                    jsonArray.getJSONObject(i).put("change", fchange);
                                                    jsonArray.getJSONObject(i).put("changePer", (fchange / fclosprc) * 100);
                                                    jsonArray.getJSONObject(i).put("BuyPrice", buyprice);
                                                    jsonArray.getJSONObject(i).put("BuyQty", buyqty);
                                                    jsonArray.getJSONObject(i).put("SellPrice", sellprice);
                                                    jsonArray.getJSONObject(i).put("SellQty", sellqty);
                                                    jsonArray.getJSONObject(i).put("Volume", tqty);
                                                    jsonArray.getJSONObject(i).put("oldBuyPrice", oldBuyrate);
                                                    jsonArray.getJSONObject(i).put("oldSellPrice", oldSellrate);
                                                    break;
                                                }
                                            }
                                        }
                                        // Rebinds and redraws the whole list for every message,
                                        // whether or not a row matched.
                                        derivativeMarketWatchAdapter.setAdapterData(jsonArray);
                                        derivativeMarketWatchAdapter.notifyDataSetChanged();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        socket.connect();
    }


    @Override
    public void onStop() {
        super.onStop();
        // The socket connects again only through the next onStart, which builds a new socket.
        socket.disconnect();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onDestroyFragment(String fragName) {
        Log.e(App.TAG, "=== onDestroyFragment DerivativeMarketWatchFragment " +fragName);
        if(socket!= null && fragName.equals("DerivativesFragment")) {
            socket.emit("leaveChannel", "");
            socket.close();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Leaves the channel with an empty payload before closing the socket.
            super.onDestroy();
            if (socket != null) {
                socket.emit("leaveChannel", "");
                socket.close();
            }
            EventBus.getDefault().unregister(this);
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }


    private String getDerivativesMarkrtWatchs()
    {
        Fetch fetch = new Fetch();
        return fetch.getDerivativeWatch();
    }


    private class DownloadDerivativesMarketWatch extends AsyncTask<String, Void, String>
    {

        /**
         * Runs at construction, before execute. A true flag hides the list for the initial load.
         */
        public DownloadDerivativesMarketWatch(boolean _progressbar) {
            if(_progressbar) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... urls)
        {
            return getDerivativesMarkrtWatchs();
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result)
        {

            try {
                if (result != null)
                {
                    // Trims trailing markup. A response that starts with "<!" becomes empty.
                    int pos = result.indexOf("<!");
                    if(pos>=0)
                    {
                        result = result.substring(0, pos);
                    }
                    showDerivativesMarkrtWatchsList(result);
                }
                else {
                    System.out.println("No Data Arrived");
                }
                // Hides the spinner for null and non-null results alike, because
                // showDerivativesMarkrtWatchsList catches its own exceptions.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(App.TAG, "Error(DerivativeMarketWatchFragment.DownloadGainers2):" + Utilities.printErrorStack(ex));
            }

        }

        @Override
        protected void onPreExecute() {

        }

    }

}
