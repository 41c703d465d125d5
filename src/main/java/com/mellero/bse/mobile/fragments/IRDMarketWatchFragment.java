/*
 * Loads a market watch list over HTTP, turns it into JSON rows for a RecyclerView, and then keeps
 * those rows current from a socket.io quote stream. onCreateView starts DownloadIRDMarketWatch,
 * whose onPostExecute trims the raw text and passes it to showIRDMarketWatchsList. That method
 * builds jsonArray and scripJsonArray and then calls socketStreaming. The stream listener changes
 * jsonArray in place on the UI thread and pushes it back into the same adapter. onStart reconnects
 * once symbols exist, onStop disconnects, and onDestroy closes the socket.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.mellero.bse.mobile.adapter.IRDMarketWatchAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRDMarketWatchFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerview;
    private IRDMarketWatchAdapter iRDMarketWatchAdapter;
    /**
     * Rows currently shown, one JSONObject per record. Each load replaces the array, and each
     * stream message changes one row inside it in place.
     */
    private JSONArray jsonArray = null;
    private ProgressBar mProgressBar;
    /**
     * Symbols (field 0) of the loaded rows, in row order, sent to the server when the socket
     * joins. It stays null until the first list is built, which is how onStart knows whether
     * streaming can start.
     */
    private JSONArray scripJsonArray = null;

    Formatter formatter;
    StringBuilder sb;

    private Socket socket;

    public IRDMarketWatchFragment() {
        sb = new StringBuilder();
    }

    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    /**
     * Posts the delayed pull-to-refresh reloads; onDestroyView clears anything still pending.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Drops queued refresh runnables so none runs after the view, recyclerview and swipe
        // layout are gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ird_watch, container, false);

        try {
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);
            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            // Tints the indeterminate spinner with the accent colour; SRC_ATOP keeps the
            // drawable's shape.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);

            settextsizes(view);

            // Passing true hides the list until the first result is shown.
            new DownloadIRDMarketWatch(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            try {
                mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reload the watch list after a short delay
                        refreshHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new IRDMarketWatchFragment.DownloadIRDMarketWatch(false).execute("");
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2500);

                    }
                });
            } catch (Exception ex) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                Log.e(App.TAG, "Error(DerivativeMarketWatchFragment):" + Utilities.printErrorStack(ex));
            }
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(DerivativeMarketWatchFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    /**
     * Sets every column header one point below Sizes.textDataSize. The first failing lookup or
     * cast ends the method, so headers after it keep their layout size.
     */
    private void settextsizes(View view) {
        try {
            ((TextView) view.findViewById(R.id.imtitle_scrip)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) view.findViewById(R.id.imtitle_ltp)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) view.findViewById(R.id.imtitle_buyprice)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) view.findViewById(R.id.imtitle_trdqty)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) view.findViewById(R.id.imtitle_change)).setTextSize(Sizes.textDataSize - 1);
            ((TextView) view.findViewById(R.id.imtitle_selprice)).setTextSize(Sizes.textDataSize - 1);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(DerivativeMarketWatchFragment.settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called from doInBackground, so the network work stays off the UI thread. Its string, or
     * null, goes straight to onPostExecute.
     */
    private String getIRDMarketWatch() {
        Fetch fetch = new Fetch();
        return fetch.getIRDWatch();
    }

    private class DownloadIRDMarketWatch extends AsyncTask<String, Void, String> {

        /**
         * The constructor runs on the thread that creates the task, here the UI thread, so it can
         * touch the view directly.
         */
        public DownloadIRDMarketWatch(boolean stopsrv) {
            if (stopsrv) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... Url) {

            return getIRDMarketWatch();
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                String Res = "";
                int delimitorpos;

                // On null nothing is rebuilt. After an initial load the list therefore stays
                // hidden, and only the progress bar is removed.
                if (result != null) {

                    // Everything from the first "<!" onward is dropped, so "A,B@C<!x" becomes
                    // "A,B@C". A marker at index 0 leaves an empty text.
                    delimitorpos = result.indexOf("<!");

                    if (delimitorpos >= 0) {
                        Res = result.substring(0, delimitorpos);
                    } else {
                        Res = result;
                    }

                    showIRDMarketWatchsList(Res);
                } else {
                    System.out.println("No Data Arrived");
                }
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DerivativeMarketWatchFragment.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

    private void showIRDMarketWatchsList(String Res) {
        try {

            // Records are separated by '@'. An empty text still splits into one blank element,
            // which the check further down catches. Only a text made entirely of '@' characters
            // gives a zero-length array and the NoAdapter view.
            String[] values = Res.split("\\@");


            if (values == null || values.length == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                JSONArray rows = new JSONArray();
                scripJsonArray = new JSONArray();
                // A blank first record yields no rows. scripJsonArray is then empty but not null,
                // so streaming still starts with an empty symbol list.
                if (!values[0].trim().isEmpty()) {

                    String[] data;
                    int len = values.length;
                    for (int i = 0; i < len; i++) {
                        // Comma fields by position: 0 symbol, 1 name, 3 price, 4 change percent, 5
                        // change, 6 buy price, 7 buy qty, 8 sell price, 9 sell qty, 10 volume. For
                        // example, "S1,Name,x,101.5,1.50,1.5,101.4,10,101.6,20,900" becomes one
                        // row with Price "101.5" and change "1.5".
                        data = values[i].split("\\,");

                        JSONObject json = new JSONObject();

                        if (data.length > 3) {
                            json.put("scripName", data[1]);
                            json.put("Price", data[3]);
                            json.put("Symbol", data[0]);

                            // Only rows with a symbol field are listed here, so stream messages
                            // can match them by Symbol.
                            scripJsonArray.put(json.getString("Symbol"));
                        }

                        json.put("change", data[5]);
                        json.put("changePer", data[4]);


                        json.put("BuyPrice", data[6]);
                        json.put("BuyQty", data[7]);
                        json.put("SellPrice", data[8]);
                        json.put("SellQty", data[9]);
                        json.put("Volume", data[10]);
                        // Blank on the first load. Each stream update stores the buy and sell
                        // prices that were there before it, so a row keeps both the old and the
                        // new values.
                        json.put("oldBuyPrice", "");
                        json.put("oldSellPrice", "");

                        rows.put(json);
                    }
                }
                jsonArray = rows;


                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                // The same array is given both to the constructor and to setAdapterData. The
                // stream handler later updates this adapter instance rather than creating a new
                // one.
                iRDMarketWatchAdapter = new IRDMarketWatchAdapter(getActivity(), jsonArray);
                iRDMarketWatchAdapter.setAdapterData(jsonArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(iRDMarketWatchAdapter));
                recyclerview.setVisibility(View.VISIBLE);

                // scripJsonArray was just assigned, so this is always true here. Every successful
                // list build therefore restarts streaming with the new symbols.
                if (scripJsonArray != null) {
                    socketStreaming();
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showIRDMarketWatchsList):" + Utilities.printErrorStack(e));
        }
    }
    public  void socketStreaming(){
        try {
            // One client is used both as the default call and websocket factory and on these
            // options.
            OkHttpClient client = new OkHttpClient.Builder()
                    .build();

            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);

            IO.Options options = new IO.Options();
            options.callFactory = client;
            options.webSocketFactory = client;
            // Websocket transport only, with no upgrade step. forceNew makes each call open its
            // own connection instead of reusing a cached one.
            options.transports = new String[]{"websocket"};
            options.upgrade = false;
            options.forceNew = true;

            // Closing the previous socket stops repeated loads or onStart calls from stacking
            // connections and listeners.
            if (socket != null)
                socket.close();
            socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), options);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Connected!");

                    // Runs on the socket's thread when the connection opens. It sends joinChannel
                    // twice: once with the channel name and once with the current scripJsonArray.
                    JSONObject json = new JSONObject();
                    JSONObject json1 = new JSONObject();
                    try {
                        json.put("channel", "EQM");
                        json1.put("scripcodes", scripJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("Json", "Json : " + json);
                    Log.d("Json", "Json1 : " + json1);
                    socket.emit("joinChannel", json);
                    socket.emit("joinChannel", json1);
                }
            }).on("streamingCodeM", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        Log.d(App.TAG, "=== Socket IRD " + args[0]);
                        final String st = args[0].toString();
                        // Field positions: 0 symbol, 1 buy price, 2 sell price, 3 buy qty, 4 sell
                        // qty, 5 volume, 6 price, 8 previous close. A "-" in a field means no new
                        // value, and the stored value is kept.
                        final String[] values = st.split("\\|");

                        final String Symbol = values[0].trim();

                        String  Volume = values[5].trim();
                        String  buyQty = values[3].trim();
                        String  sellQty = values[4].trim();
                        final String  BuyPrice = values[1].trim();
                        String  SellPrice = values[2].trim();
                        final String  strPrice = values[6].trim();
                        final String strPreCloseRate = values[8].trim();
                        App.homeActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    // Linear search by Symbol; only the first matching row is
                                    // updated. An unknown symbol changes nothing, but the adapter
                                    // is still refreshed.
                                    if (jsonArray != null) {
                                        for (int x = 0; x < jsonArray.length(); x++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(x);
                                            if (jsonObject.getString("Symbol").equals(Symbol)) {
                                                // Change is price minus previous close, and pChange
                                                // is that as a percent of previous close. For
                                                // example, a close of 100 and a price of 101.5 give
                                                // Change 1.5 and pChange 1.5. A "-" price falls back
                                                // to the stored Price.
                                                float PreCloseRate = Float.parseFloat(strPreCloseRate);
                                                float Price = Float.parseFloat(strPrice.equals("-") ?
                                                        jsonObject.getString("Price") : strPrice);
                                                float Change = (Price - PreCloseRate);
                                                float pChange = Change / PreCloseRate * 100;

                                                String scripName = jsonObject.getString("scripName");
                                                // These are read before the puts below, so
                                                // oldBuyPrice and oldSellPrice hold the values from
                                                // before this message.
                                                String oldBuyPrice = jsonObject.getString("BuyPrice");
                                                String oldSellPrice = jsonObject.getString("SellPrice");
                                                String BuyPrice1 = BuyPrice.equals("-") ? jsonObject.getString("BuyPrice") : BuyPrice;
                                                String BuyQty1 = buyQty.equals("-") ? jsonObject.getString("BuyQty") : buyQty;
                                                String SellPrice1 = SellPrice.equals("-") ? jsonObject.getString("SellPrice") : SellPrice;
                                                String SellQty1 = sellQty.equals("-") ? jsonObject.getString("SellQty") : sellQty;
                                                String Volume1 = Volume.equals("-") ? jsonObject.getString("Volume") : Volume;

                                                jsonArray.getJSONObject(x).put("Symbol", Symbol);
                                                jsonArray.getJSONObject(x).put("scripName", scripName);
                                                // Stored as the HTTP load gives them: price and
                                                // change to 4 places, the percentage to 2.
                                                jsonArray.getJSONObject(x).put("Price", Utilities.getFloatFormatedText(String.valueOf(Price), "%.4f"));
                                                jsonArray.getJSONObject(x).put("change", Utilities.getFloatFormatedText(String.valueOf(Change), "%.4f"));
                                                jsonArray.getJSONObject(x).put("changePer", Utilities.getFloatFormatedText(String.valueOf(pChange), "%.2f"));
                                                jsonArray.getJSONObject(x).put("oldBuyPrice", oldBuyPrice);
                                                jsonArray.getJSONObject(x).put("oldSellPrice", oldSellPrice);
                                                jsonArray.getJSONObject(x).put("BuyPrice", BuyPrice1);
                                                jsonArray.getJSONObject(x).put("BuyQty", BuyQty1);
                                                jsonArray.getJSONObject(x).put("SellPrice", SellPrice1);
                                                jsonArray.getJSONObject(x).put("SellQty", SellQty1);
                                                jsonArray.getJSONObject(x).put("Volume", Volume1);
                                                break;
                                            }
                                        }
                                        // Redraws the whole list for every message, whether or not
                                        // a row matched.
                                        iRDMarketWatchAdapter.setAdapterData(jsonArray);
                                        iRDMarketWatchAdapter.notifyDataSetChanged();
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
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // On the first start no list exists yet, so nothing happens. On later starts the stored
        // symbols are used and socketStreaming replaces the socket that onStop disconnected.
        if(scripJsonArray != null) {
            socketStreaming();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only disconnects; the object is kept so onStart can replace it and onDestroy can close
        // it.
        if (socket != null)
            socket.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final release of the socket when the fragment itself is destroyed.
        if (socket != null)
            socket.close();
    }
}
