/*
 * Shows a three-column grid of scrips and keeps the prices live. DownloadHeatMap fetches a '#' and
 * ',' delimited feed in the background, and loadHeatMap turns it into rows in jsonArray, starts a
 * socket.io websocket and attaches the adapter. Each message on the channel event is applied on
 * the UI thread by matching Symbol and rewriting Price and PreCloseRate in place.
 * DownloadSensexDateTime fills the date and market-status label on its own. The socket follows the
 * lifecycle: onStart rebuilds it once rows exist, onStop disconnects it, and onDestroy emits
 * leaveChannel and closes it.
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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HeatmapAllAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatmapAllFragment extends Fragment {
    private Context context = null;
    /**
     * Rows loaded by loadHeatMap, each with Symbol, Price, PreCloseRate and scripName. Streamed
     * messages update these objects in place, and the adapter is handed the same array again.
     */
    private JSONArray jsonArray;
    /**
     * Holds only the symbols. The code only checks it for null, to tell whether a feed has been
     * loaded before streaming starts.
     */
    private JSONArray scripJsonArray;
    private ProgressBar mProgressBar;
    private Socket socket;
    private IO.Options opts;
    private HomeActivity actHome;
    private TextView lbldatetime;
    private HeatmapAllAdapter heatmapAllAdapter;
    private RecyclerView recyclerview;
    /**
     * Channel name sent in the joinChannel payload when the socket connects.
     */
    private String selectedChannel = "EQ30SCM";
    /**
     * Event name whose messages carry price updates; it is separate from the joined channel name.
     */
    private String selectedChannelRec = "Equity30SCM";
    /**
     * Delays the swipe refresh. onDestroyView clears it so a queued download never runs against a
     * destroyed view.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message posted to this handler.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_heatmap_all_new, container, false);
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();

            actHome = App.getHomeActivity();

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.blue_2_0), PorterDuff.Mode.SRC_ATOP);

            mProgressBar.setVisibility(View.VISIBLE);
            App.sendFirebaseAnalytics("HeatmapAll");

            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            // Both downloads are independent AsyncTasks. The heatmap download ends in loadHeatMap,
            // which also starts streaming.
            new DownloadSensexDateTime().execute("");
            new DownloadHeatMap().execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.red_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The download starts 2500 ms after the swipe, and the spinner is
                            // stopped as soon as it starts, not when the data arrives.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadHeatMap().execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );
            // Must run after lbldatetime is assigned, because settextsizes sizes that field
            // directly.
            settextsizes(view);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(HeatmapAllFragment)" + Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * Sizes are relative to Sizes.textDataSize: the title is one smaller and the date label three
     * smaller.
     */
    private void settextsizes(View view) {
        try {
            TextView imtitleheader = (TextView) view.findViewById(R.id.imtitleheader);
            imtitleheader.setTextSize(Sizes.textDataSize - 1);
            lbldatetime.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HeatmapAllFragment)" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // On the first start no feed has arrived yet, so streaming waits for loadHeatMap.
            // After an onStop disconnect, a later start builds a fresh socket here.
            if (scripJsonArray != null) {
                startStreaming();
            }

        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Every call closes the previous Socket, builds a new one and replaces the field. It uses the websocket transport only,
     * with no polling fallback.
     */
    private void startStreaming() throws URISyntaxException {
        // \|----Creating websocket factory----|
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .build();

        // \|----Set the socket.io factory and okhttp call factory----|
        IO.setDefaultOkHttpWebSocketFactory(okHttp);
        // These are process-wide defaults on IO, so they apply to every socket created afterwards,
        // not just this one.
        IO.setDefaultOkHttpCallFactory(okHttp);

        // \|----Set the transport for being able to connect socket wss----|
        opts = new IO.Options();
        opts.callFactory = okHttp;
        opts.webSocketFactory = okHttp;
        final String[] transports = new String[1];
        transports[0] = "websocket";
        opts.transports = transports;
        opts.upgrade = false;
        // forceNew gives this socket its own connection manager instead of reusing one for the
        // same URL.
        opts.forceNew = true;

        if (socket != null) {
            // off() removes the listeners before closing, so the replaced socket can no longer
            // write into jsonArray or the adapter.
            socket.off();
            socket.close();
        }
        socket = IO.socket(AppConstants.streamUrl("https://stream.exchange.example/"), opts);

        // The connect listener fires on every connect, so each reconnect joins the channel again
        // with {"channel": selectedChannel}.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.d(App.TAG, "=== Socket Connected StreamingCode ===");

                JSONObject json = new JSONObject();
                try {
                    json.put("channel", selectedChannel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Json", "Json : " + json);
                socket.emit("joinChannel", json);
            }
        }).on(selectedChannelRec, new Emitter.Listener() {

            @Override
            public void call(final Object... args) {
                try {
                    // Updates are posted to the UI thread because jsonArray and the adapter are
                    // also touched there by loadHeatMap. A message arriving while loadHeatMap runs
                    // waits until the adapter exists.
                    App.homeActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Log.d(App.TAG, "=== Socket streamingCode ! ===" + args[0]);
                                if (args[0] != null) {
                                    try {
                                        // Pipe-separated feed: symbol at 0, price at 6, previous close at 8
                                        String receivedString = args[0].toString();
                                        // The split is on a literal pipe. A message with fewer
                                        // than nine fields throws on index 6 or 8, is caught
                                        // below, and is dropped.
                                        String[] receivedStringArray = receivedString.split("\\|");
                                        String symbol = receivedStringArray[0].trim();
                                        String price = receivedStringArray[6].trim();

                                        if (jsonArray != null) {
                                            for (int Idx = 0; Idx < jsonArray.length(); Idx++) {
                                                JSONObject json = jsonArray.getJSONObject(Idx);
                                                if (json.getString("Symbol").equals(symbol)) {
                                                    // "-" keeps the stored value. Otherwise commas are
                                                    // removed and the number is multiplied by 100, so
                                                    // "1,234.50" becomes 1234.5 × 100 and is stored as
                                                    // the string "123450.0".
                                                    if (price.equals("-"))
                                                        price = json.getString("Price");
                                                    else
                                                        price = String.valueOf(Float.parseFloat(price.replace(",", "")) * 100);

                                                    // The previous close follows the same rule: "-"
                                                    // keeps the stored PreCloseRate, and any other value
                                                    // is de-comma'd and scaled by 100.
                                                    String pcr = receivedStringArray[8].trim();
                                                    if (pcr.equals("-"))
                                                        pcr = json.getString("PreCloseRate");
                                                    else
                                                        pcr = String.valueOf(Float.parseFloat(receivedStringArray[8].replace(",", "")) * 100);

                                                    jsonArray.getJSONObject(Idx).put("Price", price);
                                                    jsonArray.getJSONObject(Idx).put("PreCloseRate", pcr);
                                                    // Only the first row with a matching Symbol is
                                                    // updated; later duplicates keep their old values.
                                                    break;
                                                }
                                            }
                                        }
                                        // The whole grid is re-bound on every message, including
                                        // messages whose symbol matched no row.
                                        heatmapAllAdapter.setAdapterData(jsonArray);
                                        heatmapAllAdapter.notifyDataSetChanged();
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
            // disconnect keeps the socket object and its listeners; onStart later replaces the
            // socket with a new one.
            socket.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (socket != null) {
                // leaveChannel is sent with an empty payload before close.
                socket.emit("leaveChannel", "");
                socket.close();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * Records are split on '#' and fields on ','. Field 0 is Symbol, 1 is Price, 2 is PreCloseRate
     * and 3 is scripName. An empty feed gives one empty record, which throws at data[3]. A throw
     * mid-loop leaves jsonArray holding the old rows while scripJsonArray is already partly
     * rebuilt.
     */
    private void loadHeatMap(String feed) {
        try {
            String[] scrips = feed.split("\\#");
            JSONArray rows = new JSONArray();
            scripJsonArray = new JSONArray();
            for (int j = 0; j < scrips.length; j++) {
                String[] data = scrips[j].split("\\,");
                JSONObject json = new JSONObject();
                json.put("scripName", data[3]);
                json.put("Price", data[1]);
                json.put("PreCloseRate", data[2]);
                json.put("Symbol", data[0]);
                scripJsonArray.put(json.getString("Symbol"));
                rows.put(json);
            }
            jsonArray = rows;
            // scripJsonArray was just assigned, so every load, including each swipe refresh,
            // restarts the socket.
            if (scripJsonArray != null) {
                startStreaming();
            }
            // Each load creates a new three-column layout manager and a new adapter over the fresh
            // rows.
            recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
            heatmapAllAdapter = new HeatmapAllAdapter();
            heatmapAllAdapter.setAdapterData(jsonArray);
            recyclerview.setAdapter(heatmapAllAdapter);
            recyclerview.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(HeatmapAllFragment_new.DownloadHeatMap):" + Utilities.printErrorStack(e));
        }

    }

    private String getSensexData() {
        Fetch fetchSensex = new Fetch();
        String sensex = fetchSensex.getSensex();
        return sensex;
    }

    private class DownloadSensexDateTime extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... s) {
            return getSensexData();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                fillSensex(response);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HeatmapAllFragment.DownloadSensexDateTime):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * The response is '@'-separated: field 5 is the date-time text and field 6 the status code.
     * Code 2 means closed, 1 pre-open and 0 open; any other code leaves the label unchanged.
     */
    private void fillSensex(String sensex) {

        try {
            if (sensex == null)
                return;
            String[] arrdata = sensex.split("@");
            if (arrdata.length > 5) {
                String datetime = arrdata[5];
                String tm = arrdata[6];
                if (tm.equals("2")) {
                    String sMarketStatus = getResources().getString(R.string.marketsclose);
                    lbldatetime.setText(datetime + " | " + sMarketStatus);
                } else if (tm.equals("1")) {
                    String sMarketStatus = getResources().getString(R.string.marketspreopen);
                    lbldatetime.setText(datetime + " | " + sMarketStatus);
                } else if (tm.equals("0")) {
                    String sMarketStatus = getResources().getString(R.string.marketsopen);
                    lbldatetime.setText(datetime + " | " + sMarketStatus);
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HeatmapAllFragment_new.fillSensex):" + Utilities.printErrorStack(e));
        }

    }

    private class DownloadHeatMap extends AsyncTask<String, Void, String> {

        public DownloadHeatMap() {

        }

        @Override
        protected String doInBackground(String... s) {

            Fetch fetchSensex = new Fetch();
            String sensex = fetchSensex.getSensexScrips();
            return sensex;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response skips loading, but the progress bar is still hidden below.
            if (response != null) {
                try {
                    // Cuts everything from the first "<!" onward. A response that starts with "<!"
                    // has index 0 and becomes empty.
                    int beginIndex = response.indexOf("<!");
                    if (beginIndex >= 0) {
                        response = response.substring(0, beginIndex);
                    }
                    loadHeatMap(response);
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(HeatmapAllFragment_new.DownloadHeatMap):" + Utilities.printErrorStack(e));
                }
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
