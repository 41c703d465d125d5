/*
 * Shows the user's saved scrips as a list of live quotes under a Sensex header, fed first by
 * one-off downloads and then by a Socket.IO stream. onCreateView calls initWatchlist, which starts
 * DownloadSensex for the header and, through loadaWatchlist, DownloadWatchList for the scrip codes
 * read from HomeActivity.db. The downloaded records are split on '#', sorted into sortCustomData
 * and bound to a fresh WatchlistAdapterNew. Only then does socketStreaming open, so its handlers
 * can merge Sensex and quote ticks into the same views and array on the UI thread. onStart, onStop
 * and onDestroy reconnect, disconnect and close that socket, and a context-menu removal deletes
 * the scrip and reruns the whole load.
 */
package com.mellero.bse.mobile.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.WatchlistAdapterNew;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects App.homeActivity to be set before the view is created, because view lookups, resources
 * and UI-thread posting from the socket handlers all go through it.
 */
public class WatchlistFragment extends Fragment {

    private View rootView;
    private HomeActivity actHome;
    private RecyclerView rv = null;
    private ProgressBar mProgressBar;
    private LinearLayout myview;
    private WatchlistAdapterNew watchlistListAdapter;
    /**
     * Cleared before each load and appended to in DownloadWatchList.onPostExecute;
     * loadwatchAdapter splits its '#'-separated records into rows.
     */
    private String resultAll = ""; // data downloaded from server
    /**
     * Scrip codes from the database, joined with commas and with no trailing comma; for example
     * {A, B} gives "A,B", which DownloadWatchList splits back apart.
     */
    private String scripCodes = "";
    /**
     * Scrip codes last read from the database; onContextItemSelected compares menu item ids
     * against its length.
     */
    private String[] remove = null;
    private TreeMap<Integer, Integer> marketWatchMap = null;
    private String activeScrip = "";
    private ProgressBar mProgressBarSensex;
    private TextView tSensex = null;
    private TextView tSensexChange = null;
    private TextView tSensexPerChange = null;
    private TextView tSensexDttm = null;
    private Fragment fragment = null;
    private FragmentManager fragmentManager = null;
    /**
     * Formats the streamed Sensex change and percentage with exactly two decimals once
     * initWatchlist sets its digit limits; for example 500.5 is shown as 500.50.
     */
    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    /**
     * Session code shared by both Sensex paths: 1 is pre-open, 3 is open, 4 is close, and the
     * value stays -1 until the first Sensex data is applied. fillSensexJson maps its REST codes 1,
     * 0 and 2 onto these same values, so readers see one scheme.
     */
    public int currentTradingSession = -1;
    /**
     * Session label last shown, as passed to compulsoryUpdateTime or compulsoryUpdateStreamTime.
     */
    private String lastSavedSession = "Close";
    /**
     * True until a download returns a non-empty result and never set back after that; while it is
     * true, the context-menu removal is ignored.
     */
    private Boolean emptyflag = true;
    // Streaming
    private Socket socket;
    /**
     * Sorted watchlist rows shared by the adapter, by the connect handler that subscribes to their
     * Symbol values, by the quote handler that updates them in place, and by ctx_remove, which
     * looks rows up by position. The array is replaced on each load.
     */
    private JSONArray sortCustomData;
    private String Istream = "";
    /**
     * Channel name sent in the connect handler's joinChannel request for scrip quotes.
     */
    private String selectedChannel = "EQM";
    /**
     * Event name that the quote listener is registered under; each quote tick arrives as a
     * pipe-separated string.
     */
    private String selectedChannelRec = "streamingCodeM";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated first because initWatchlist and every later lookup find their views inside
        // rootView.
        rootView = inflater.inflate(R.layout.frag_watchlist_new, container, false);
        // Any failure during setup is only logged, and the inflated view is still returned,
        // possibly unfilled.
        try {
            actHome = App.homeActivity;
            ((AppBarLayout) App.homeActivity.findViewById(R.id.appbar)).setExpanded(true);
            initWatchlist();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(WatchlistFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A socket exists only after a watchlist has loaded; returning to the fragment reconnects
        // it, and the connect handler then rejoins every channel.
        if (socket != null) {
            socket.connect();
        }
    }

    /**
     * Replaces any previous socket with a new Socket.IO connection that uses one OkHttp client for
     * both HTTP calls and WebSockets, registers the connect, disconnect, Sensex and quote
     * handlers, and connects. It is called from loadwatchAdapter after sortCustomData is set,
     * because the connect handler reads that array to build the scrip subscription.
     */
    private void socketStreaming() {
        try {
            Log.d(App.TAG, "=== SocketStreaming Watchlist");

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            // Sets the library-wide defaults as well as this socket's options, so other sockets
            // created through IO also default to this client.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            // WebSocket is the only transport and upgrading is off, so no polling connection is
            // tried first; forceNew makes a new manager instead of reusing a cached one for the
            // same URL.
            opts.transports = new String[]{"websocket"};
            opts.upgrade = false;
            opts.forceNew = true;

            // off removes every listener from the old socket before it is closed, so ticks from
            // that connection can no longer reach handlers that write to the same views and rows.
            if (socket != null) {
                socket.off();
                socket.close();
            }
            socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), opts);

            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Disconnected!");
                }
            }).on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Connected! Watchlist");
                    // Runs on every connect, including reconnects from onStart, so the
                    // subscriptions are sent again each time. The Sensex channel is always joined;
                    // the quote channel and the scrip list are joined only when there are rows.
                    JSONObject dataChannelSensex = new JSONObject();
                    JSONObject channelParams = new JSONObject();
                    try {
                        dataChannelSensex.put("channel", "SenSexValue");
                        channelParams.put("channel", selectedChannel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject scripcodeParams = new JSONObject();

                    JSONArray jsonArray = new JSONArray();
                    // The scrip list is the Symbol of each row, in row order; a row whose Symbol
                    // cannot be read is skipped with a stack trace.
                    for (int i = 0; i < sortCustomData.length(); i++) {
                        try {
                            jsonArray.put(sortCustomData.getJSONObject(i).getString("Symbol"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        scripcodeParams.put("scripcodes", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("Json", "=== Json : " + dataChannelSensex);
                    socket.emit("joinChannel", dataChannelSensex);

                    if (sortCustomData != null && sortCustomData.length() > 0) {
                        // The channel request and the scripcodes request go out as two separate
                        // joinChannel emits, with the channel first.
                        socket.emit("joinChannel", channelParams);
                        socket.emit("joinChannel", scripcodeParams);
                        Log.d("Json", "=== Json : " + channelParams);
                        Log.d("Json", "=== Json : " + scripcodeParams);
                    }
                }
            }).on("Sensex", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Parses the payload on the socket thread, then applies it on the UI thread
                    // because it changes views.
                    try {

                        final JSONObject jsonObject = new JSONObject(args[0].toString());
                        App.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(App.TAG, "=== Socket Sensex Watchlist ! ===" + String.valueOf(jsonObject));
                                // If "session" is missing, session stays 0 and the tick is shown
                                // as usual.
                                int session = 0;
                                try {
                                    session = Integer.parseInt(jsonObject.getString("session"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A session above 3 disconnects the socket and stops streaming
                                // updates here; onStart connects it again when the fragment
                                // restarts.
                                if (session > 3) {
                                    socket.disconnect();
                                } else {
                                    try {
                                        // The text currently shown is captured before it is
                                        // replaced, so the tick-direction colour below can compare
                                        // against it.
                                        String oldPrice = tSensex.getText().toString();
                                        tSensex.setText(jsonObject.getString("IndexValue"));

                                        // Thousands separators are removed from IndexValue, while
                                        // close is parsed as it comes. For example, IndexValue
                                        // "72,500.50" and close 72000 give a change of 500.5 and a
                                        // perChange of about 0.695, shown in green as +500.50 and
                                        // +0.70%.
                                        float change = Float.parseFloat(jsonObject.getString("IndexValue").replace(",", "")) - Float.parseFloat(jsonObject.getString("close"));
                                        float perChange = change / Float.parseFloat(jsonObject.getString("close")) * 100;
                                        // Only a positive change gets a leading plus, since the
                                        // formatter already writes the minus for negative values;
                                        // each colour branch is applied only while the fragment is
                                        // attached.
                                        if (change > 0) {
                                            if (isAdded()) {
                                                tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                tSensexChange.setText("+" + nF.format(change));
                                                tSensexPerChange.setText("+" + nF.format(perChange) + "%");
                                            }
                                        } else if (change == 0) {
                                            if (isAdded()) {
                                                tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                tSensexChange.setText(nF.format(change));
                                                tSensexPerChange.setText(nF.format(perChange) + "%");
                                            }
                                        } else {
                                            if (isAdded()) {
                                                tSensexChange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                tSensexPerChange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                tSensexChange.setText(nF.format(change));
                                                tSensexPerChange.setText(nF.format(perChange) + "%");
                                            }
                                        }

                                        // Colour the index by the direction of the tick against the previously shown value
                                        int fontColor;
                                        // With no previous text, or text that does not parse, the
                                        // comparison is against 0, so a positive index is coloured
                                        // as a rise.
                                        double previousData = 0.0;
                                        if (oldPrice != null && !oldPrice.equals("")) {
                                            try {
                                                previousData = Double.valueOf(oldPrice.replace(",", "").trim());
                                            } catch (Exception e) {
                                            }
                                        }
                                        double firstTokenValue = Double.parseDouble(jsonObject.getString("IndexValue").replace(",", ""));
                                        if (firstTokenValue > previousData) {
                                            fontColor = App.homeActivity.getResources().getColor(R.color.blueStreaming_2_0);
                                        } else if (firstTokenValue < previousData) {
                                            fontColor = App.homeActivity.getResources().getColor(R.color.red_2_0);
                                        } else {
                                            fontColor = App.homeActivity.getResources().getColor(R.color.blacktext_2_0);
                                        }
                                        tSensex.setTextColor(fontColor);
                                        String session2 = jsonObject.getString("session");
                                        String time = jsonObject.getString("TimeHHMM");

                                        // Maps stream session codes onto currentTradingSession and
                                        // a label, and records lastSavedSession through
                                        // compulsoryUpdateStreamTime; any other code leaves all
                                        // three unchanged.
                                        if (session2.equals("4")) {
                                            currentTradingSession = 4;
                                            compulsoryUpdateStreamTime(time, "Close");
                                            String l = App.homeActivity.getResources().getString(R.string.marketsclose);
                                            tSensexDttm.setText(Utilities.getDateTime() + " | " + time + " | " + l);
                                        } else if (session2.equals("1")) {
                                            currentTradingSession = 1;
                                            compulsoryUpdateStreamTime(time, "Pre-Open");
                                            String h = App.homeActivity.getResources().getString(R.string.marketspreopen);
                                            tSensexDttm.setText(Utilities.getDateTime() + " | " + time + " | " + h);
                                        } else if (session2.equals("3")) {
                                            currentTradingSession = 3;
                                            compulsoryUpdateStreamTime(time, "Open");
                                            String g = App.homeActivity.getResources().getString(R.string.marketsopen);
                                            tSensexDttm.setText(Utilities.getDateTime() + " | " + time + " | " + g);
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(selectedChannelRec, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        Log.d(App.TAG, "=== Socket Watchlist " + selectedChannelRec + " ===");
                        Log.d(App.TAG, "=== " + args[0]);

                        // Pipe-separated quote; "-" marks a field without a new value
                        String[] responseSplit = args[0].toString().split("\\|");
                        // Fields read: 0 Symbol, 1 buy price, 2 sell price, 3 buy quantity, 4 sell
                        // quantity, 5 volume, 6 last price, 8 previous close. A message with fewer
                        // than nine fields throws and is dropped by the outer catch.
                        final String Symbol = responseSplit[0].trim();
                        final String Volume = responseSplit[5].trim();
                        final String strPrice = responseSplit[6].trim();
                        final String BuyPrice = responseSplit[1].trim();
                        final String BuyQty = responseSplit[3].trim();
                        final String SellPrice = responseSplit[2].trim();
                        final String SellQty = responseSplit[4].trim();
                        final String strPreCloseRate = responseSplit[8].trim();

                        App.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Only the first row whose Symbol matches is updated; a tick
                                    // for a scrip that is not in the list changes no row but still
                                    // triggers a full refresh.
                                    if (sortCustomData != null) {
                                        for (int i = 0; i < sortCustomData.length(); i++) {
                                            JSONObject jsonObject = sortCustomData.getJSONObject(i);
                                            if (jsonObject.getString("Symbol").equals(Symbol)) {

                                                String finalPrice;

                                                // Previous close has no "-" fallback, so it must be
                                                // numeric in every tick; otherwise the exception
                                                // skips the whole update, including the refresh.
                                                float preCRate = Float.parseFloat(strPreCloseRate);

                                                // Prices are normalised through Float, so "600.10"
                                                // is stored as "600.1"; a "-" keeps the row's last
                                                // Price.
                                                if (strPrice.equals("-")) {
                                                    finalPrice = jsonObject.getString("Price");
                                                } else {
                                                    finalPrice = String.valueOf(Float.parseFloat(strPrice));
                                                }

                                                Log.d(App.TAG, Symbol + " === New Price " + finalPrice + " Old Price " + jsonObject.getString("Price") + " PreCloseRate " + preCRate);
                                                // For example, the tick
                                                // S1|600.10|600.50|120|80|-|600.25|x|598.00 gives
                                                // price 600.25, change 2.25 and perChange about
                                                // 0.376, and Volume keeps its stored value because
                                                // field 5 is "-".
                                                float change = Float.parseFloat(finalPrice) - preCRate;
                                                float perChange = change / preCRate * 100;

                                                String scripName = jsonObject.getString("scripName");
                                                // The stored buy and sell prices are read before
                                                // they are overwritten and are saved as oldBuyPrice
                                                // and oldSellPrice, so each row carries both the
                                                // previous and the new quote.
                                                String oldBuyPrice = jsonObject.getString("BuyPrice");
                                                String oldSellPrice = jsonObject.getString("SellPrice");


                                                String strBuyPrice;
                                                String strBuyQty;
                                                String strSellPrice;
                                                String strSellQty;
                                                String strVolume;
                                                if (BuyPrice.equals("-")) {
                                                    strBuyPrice = jsonObject.getString("BuyPrice");
                                                } else {
                                                    strBuyPrice = String.valueOf(Float.parseFloat(BuyPrice));
                                                }
                                                // Quantities and volume are kept as the received
                                                // text, unlike prices.
                                                if (BuyQty.equals("-")) {
                                                    strBuyQty = jsonObject.getString("BuyQty");
                                                } else {
                                                    strBuyQty = BuyQty;
                                                }
                                                if (SellPrice.equals("-")) {
                                                    strSellPrice = jsonObject.getString("SellPrice");
                                                } else {
                                                    strSellPrice = String.valueOf(Float.parseFloat(SellPrice));
                                                }
                                                if (SellQty.equals("-")) {
                                                    strSellQty = jsonObject.getString("SellQty");
                                                } else {
                                                    strSellQty = SellQty;
                                                }
                                                if (Volume.equals("-")) {
                                                    strVolume = jsonObject.getString("Volume");
                                                } else {
                                                    strVolume = Volume;
                                                }

                                                // Updates the shared row in place, so the same array
                                                // object is handed back to the adapter; change and
                                                // PecrChange are stored as numbers and the other
                                                // fields as strings.
                                                sortCustomData.getJSONObject(i).put("Symbol", Symbol);
                                                sortCustomData.getJSONObject(i).put("scripName", scripName);
                                                sortCustomData.getJSONObject(i).put("Price", String.valueOf(Float.parseFloat(finalPrice)));
                                                sortCustomData.getJSONObject(i).put("change", change);
                                                sortCustomData.getJSONObject(i).put("PecrChange", perChange);
                                                sortCustomData.getJSONObject(i).put("oldBuyPrice", oldBuyPrice);
                                                sortCustomData.getJSONObject(i).put("oldSellPrice", oldSellPrice);
                                                sortCustomData.getJSONObject(i).put("BuyPrice", strBuyPrice);
                                                sortCustomData.getJSONObject(i).put("BuyQty", strBuyQty);
                                                sortCustomData.getJSONObject(i).put("SellPrice", strSellPrice);
                                                sortCustomData.getJSONObject(i).put("SellQty", strSellQty);
                                                sortCustomData.getJSONObject(i).put("Volume", strVolume);
                                                break;
                                            }
                                        }
                                        // The adapter gets the whole array and a full data-set
                                        // change, not a single-item change.
                                        watchlistListAdapter.setArrayData(sortCustomData);
                                        watchlistListAdapter.notifyDataSetChanged();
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

    /**
     * Finds the date-time view if it is not yet bound, writes the current date from
     * Utilities.getDateTime, the stream time and the localised session label, and records the
     * session in lastSavedSession.
     */
    public void compulsoryUpdateStreamTime(String time, String lastSavedSession) {
        try {
            if (tSensexDttm == null)
                tSensexDttm = (TextView) rootView.findViewById(R.id.sensexdatetime);
            tSensexDttm.setText(Utilities.getDateTime() + " | " + time + " | " + getTradingSession(lastSavedSession));
            this.lastSavedSession = lastSavedSession;
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects without removing the handlers, so onStart can reconnect the same socket.
        if (socket != null) {
            socket.disconnect();
        }
        Log.d(App.TAG, "HomeFragment onStop");
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // leaveChannel is emitted with an empty payload before the socket is closed; any
            // failure here is only logged.
            if (socket != null) {
                socket.emit("leaveChannel", "");
                socket.close();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * Sets two- and four-decimal formats, binds the Sensex header and list views, sizes the column
     * headers and wires the add button. It then starts the watchlist load and the Sensex download,
     * which run independently, so either may finish first.
     */
    private void initWatchlist() {

        try {
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);
            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);
            App.sendFirebaseAnalytics("Watchlist");
            tSensexDttm = (TextView) rootView.findViewById(R.id.sensexdatetime);
            tSensex = (TextView) rootView.findViewById(R.id.sensexdata);
            tSensexChange = (TextView) rootView.findViewById(R.id.valchange);
            tSensexPerChange = (TextView) rootView.findViewById(R.id.perchange);
            rv = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            mProgressBarSensex = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            ImageView addWatchlist = (ImageView) rootView.findViewById(R.id.img_addWatchlist);

            setTextSize();
            // The add button replaces the tab content with GetQuoteFragment and passes EditType
            // "watchlist" in its arguments.
            addWatchlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("EditType", "watchlist");
                        fragment = new GetQuoteFragment();
                        fragment.setArguments(bundle);
                        fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(android.R.id.tabcontent, fragment).commit();
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                    }
                }
            });
            // Cleared before loading because DownloadWatchList appends its result to it.
            resultAll = "";
            loadaWatchlist(rootView);
            new DownloadSensex().execute("");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(initWatchlist):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Sets all seven column headers one unit below Sizes.textDataSize; a missing view throws, and
     * the headers after it keep their size.
     */
    private void setTextSize() {
        try {
            TextView small = (TextView) rootView.findViewById(R.id.imtitle);
            TextView scrip = (TextView) rootView.findViewById(R.id.imtitle_scrip);
            TextView trdQty = (TextView) rootView.findViewById(R.id.imtitle_trdqty);
            TextView ltp = (TextView) rootView.findViewById(R.id.imtitle_ltp);
            TextView changs = (TextView) rootView.findViewById(R.id.imtitle_change);
            TextView buy = (TextView) rootView.findViewById(R.id.imtitle_buyprice);
            TextView sell = (TextView) rootView.findViewById(R.id.imtitle_selprice);
            small.setTextSize(Sizes.textDataSize - 1);
            scrip.setTextSize(Sizes.textDataSize - 1);
            trdQty.setTextSize(Sizes.textDataSize - 1);
            ltp.setTextSize(Sizes.textDataSize - 1);
            changs.setTextSize(Sizes.textDataSize - 1);
            buy.setTextSize(Sizes.textDataSize - 1);
            sell.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(setTextSize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * A blocking fetch, which is why it is called only from DownloadSensex.doInBackground.
     */
    private String getSensexData() {
        String sensexRaw = new Fetch().getSensexData("AppSensex", "2,3,4,5,6,7");
        return sensexRaw;
    }

    /**
     * Shows the first element of the Sensex snapshot: index, change, percentage change and
     * date-time. Its "F" code maps 2 to Close (4), 1 to Pre-Open (1) and 0 to Open (3); any other
     * code leaves currentTradingSession and the label unchanged.
     */
    private void fillSensexJson(JSONArray jsonArray) {
        try {
            // An empty array skips straight to hiding the spinner and showing the header views,
            // which then keep whatever text they had.
            if (jsonArray != null && !jsonArray.toString().trim().equals("[]")) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String ltp = jsonObject.getString("ltp");
                String change = jsonObject.getString("chg");
                String perChange = jsonObject.getString("perchg");
                String dttm = jsonObject.getString("dttm");
                String sessionCode = jsonObject.getString("F");
                Istream = jsonObject.getString("istream");

                // Only the colour comes from the parsed change, and the texts shown are the
                // server's own strings. A change that does not parse jumps to the log, and the
                // spinner stays visible.
                float chg = Float.valueOf(change);
                // isAdded guards the getResources calls that this method makes directly.
                if (isAdded()) {
                    if (chg > 0) {
                        tSensexChange.setTextColor(getResources().getColor(R.color.green_2_0));
                        tSensexPerChange.setTextColor(getResources().getColor(R.color.green_2_0));
                    } else if (chg == 0) {
                        tSensexChange.setTextColor(getResources().getColor(R.color.graysensex_2));
                        tSensexPerChange.setTextColor(getResources().getColor(R.color.graysensex_2));
                    } else {
                        tSensexChange.setTextColor(getResources().getColor(R.color.red_2_0));
                        tSensexPerChange.setTextColor(getResources().getColor(R.color.red_2_0));
                    }
                    tSensex.setText(ltp);
                    tSensexChange.setText(change);
                    tSensexPerChange.setText(perChange + "%");
                    if (sessionCode.equals("2")) {
                        currentTradingSession = 4;
                        compulsoryUpdateTime(dttm, "Close");
                        String l = getResources().getString(R.string.marketsclose);
                        tSensexDttm.setText(dttm + " | " + l);
                    } else if (sessionCode.equals("1")) {
                        currentTradingSession = 1;
                        compulsoryUpdateTime(dttm, "Pre-Open");
                        String h = getResources().getString(R.string.marketspreopen);
                        tSensexDttm.setText(dttm + " | " + h);
                    } else if (sessionCode.equals("0")) {
                        currentTradingSession = 3;
                        compulsoryUpdateTime(dttm, "Open");
                        String g = getResources().getString(R.string.marketsopen);
                        tSensexDttm.setText(dttm + " | " + g);
                    }
                }

            }
            mProgressBarSensex.setVisibility(View.GONE);
            SetVisiblity(View.VISIBLE);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.fillSensexJson):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Works like compulsoryUpdateStreamTime, but writes the server's date-time string as given
     * instead of the current date and a stream time.
     */
    private void compulsoryUpdateTime(String dttm, String lastSession) {
        try {
            if (tSensexDttm == null) {
                tSensexDttm = (TextView) rootView.findViewById(R.id.sensexdatetime);
                tSensexDttm.setText(dttm);
            }
            tSensexDttm.setText(dttm + " | " + getTradingSession(lastSession));
            lastSavedSession = lastSession;
        } catch (Exception e) {
            Log.e(App.TAG, "Error(WatchlistFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Matches case-insensitively, and any other value yields the market-closed text. A null value
     * or a missing activity ends in the catch and returns an empty string.
     */
    public String getTradingSession(String currentSession) {
        try {
            if (currentSession.equalsIgnoreCase("Pre-Open")) {
                return App.homeActivity.getResources().getString(R.string.marketspreopen);
            } else if (currentSession.equalsIgnoreCase("Pre-Open Close")) {
                return App.homeActivity.getResources().getString(R.string.marketspreopenclose);
            } else if (currentSession.equalsIgnoreCase("Open")) {
                return App.homeActivity.getResources().getString(R.string.marketsopen);
            } else if (currentSession.equalsIgnoreCase("Close")) {
                return App.homeActivity.getResources().getString(R.string.marketsclose);
            } else if (currentSession.equalsIgnoreCase("Post Close")) {
                return App.homeActivity.getResources().getString(R.string.marketspostclose);
            } else {
                return App.homeActivity.getResources().getString(R.string.marketsclose);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(WatchlistFragment.getTradingSession):" + Utilities.printErrorStack(e));
            return "";
        }
    }

    /**
     * Shows or hides the four Sensex header texts together; it is called once the snapshot has
     * been applied.
     */
    private void SetVisiblity(int visiblity) {
        tSensex.setVisibility(visiblity);
        tSensexChange.setVisibility(visiblity);
        tSensexPerChange.setVisibility(visiblity);
        tSensexDttm.setVisibility(visiblity);
    }

    /**
     * Shows the list spinner, hides the list and reads the saved codes. With codes, it joins them
     * and starts DownloadWatchList, which hides the spinner when done. With none, only the spinner
     * is hidden, so the list layout stays hidden and the earlier adapter is not replaced.
     */
    private void loadaWatchlist(View rootView) {
        try {
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar_listView);
            myview = (LinearLayout) rootView.findViewById(R.id.layoutlistview);
            mProgressBar.setVisibility(View.VISIBLE);
            myview.setVisibility(View.GONE);
            remove = HomeActivity.db.getAllScripcode();
            if (remove.length > 0) {
                try {
                    scripCodes = "";
                    // Builds "A,B,C," and then drops the last comma; for example {A, B, C} gives
                    // "A,B,C".
                    for (int i = 0; i < remove.length; i++) {
                        scripCodes = scripCodes + remove[i] + ",";
                    }
                    if (!scripCodes.equalsIgnoreCase("")) {
                        scripCodes = scripCodes.substring(0, scripCodes.length() - 1);
                    }
                } catch (Exception e) {
                    Log.d(App.TAG, "Error:" + Utilities.printErrorStack(e));
                }
                Log.d(App.TAG, "Inner scripCodes " + scripCodes);
                if (scripCodes.length() > 0 && !scripCodes.equalsIgnoreCase("")) {
                    new DownloadWatchList(scripCodes).execute("");
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    myview.setVisibility(View.VISIBLE);
                }

            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(WatchlistFragment.loadaWatchlist):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * A view that the RecyclerView cannot place gives position -1 (RecyclerView.NO_POSITION),
     * which ctx_remove ignores.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A single Remove item, whose id is the list position of the long-pressed row.
        menu.add(0, rv.getChildAdapterPosition(v), 0, "Remove");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids above the number of saved codes are refused; while emptyflag is still true, the
        // selection is consumed without removing anything.
        if (item.getItemId() > remove.length) {
            return false;
        }
        if (!emptyflag) {
            ctx_remove(item.getItemId());
        }
        return true;
    }

    /**
     * Deletes the row's Symbol from the database and reloads from scratch, which downloads every
     * remaining scrip, builds a new adapter and opens a new socket. Negative positions do nothing.
     */
    public void ctx_remove(int position) {
        if (position >= 0) try {
            HomeActivity.db.deleteFromWatchlist(sortCustomData.getJSONObject(position).getString("Symbol"));
            resultAll = "";
            loadaWatchlist(getView());
        } catch (Exception e) {
            Log.e(App.TAG, "Error(WatchlistFragment.ctx_remove):" + Utilities.printErrorStack(e));
            System.out.println("Inside catch WatchlistFragmant");
        }
    }

    /**
     * Fetches the comma-separated codes one request at a time in the background and concatenates
     * the non-empty responses in order; loadwatchAdapter later splits the joined text on '#'.
     */
    private class DownloadWatchList extends AsyncTask<String, Void, String> {

        String scripCodes;

        public DownloadWatchList(String scripCodes) {
            this.scripCodes = scripCodes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String result = "";
                if (!scripCodes.equals("") || scripCodes != null) {
                    Fetch fetch = new Fetch();
                    String[] scripcode = this.scripCodes.split("\\,");
                    result = "";
                    for (int i = 0; i < scripcode.length; i++) {
                        String resultx = fetch.getWatchListData(scripcode[i]);
                        if (!resultx.equals("")) {
                            result = result + resultx;
                        }
                    }
                }
                // A failure on any code discards everything fetched so far and returns an empty
                // result.
                return result;
            } catch (Exception e) {
                Log.e(App.TAG, "Error(WatchlistFragment.doInBackground):" + Utilities.printErrorStack(e));
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (isAdded()) {
                    getResources().getString(R.string.app_name);
                }

                // The list is shown even when the result is empty.
                mProgressBar.setVisibility(View.GONE);
                myview.setVisibility(View.VISIBLE);
                // emptyflag can only go from true to false: a first empty result keeps it true,
                // and once a non-empty result arrives, later results no longer change it.
                if (emptyflag) {
                    emptyflag = result == null || result.equalsIgnoreCase("");
                }
                // Appending rather than replacing relies on loadaWatchlist's callers clearing
                // resultAll first.
                resultAll += result;
                loadwatchAdapter(resultAll);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(WatchlistFragment.onPostExecute):" + Utilities.printErrorStack(e));
            }
        }

        /**
         * Rebuilds the list from scratch on each load: it sorts the '#'-separated records into
         * sortCustomData with Utilities.sortStringExchange and binds a new adapter in a one-column
         * grid. Only then does it call socketStreaming, so the connect handler subscribes to the
         * new rows.
         */
        private void loadwatchAdapter(String result1) {
            try {
                if (rv != null) {
                    String[] splitArray = result1.split("\\#");
                    sortCustomData = Utilities.sortStringExchange(splitArray);
                    rv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                    watchlistListAdapter = new WatchlistAdapterNew(actHome, WatchlistFragment.this);
                    watchlistListAdapter.setArrayData(sortCustomData);
                    rv.setAdapter(watchlistListAdapter);
                    rv.setVisibility(View.VISIBLE);
                    socketStreaming();
                } else {
                    System.out.println("Recycler View  is null");
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(WatchlistFragment.loadwatchAdapter):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Loads the Sensex snapshot off the main thread and applies it on the main thread through
     * fillSensexJson.
     */
    private class DownloadSensex extends AsyncTask<String, Void, String> {
        public DownloadSensex() {
        }

        @Override
        protected String doInBackground(String... args) {
            return getSensexData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (isAdded()) {
                    getResources().getString(R.string.app_name);
                }
                // A response that is not a JSON array is logged, and the Sensex spinner is hidden.
                fillSensexJson(new JSONArray(result));
            } catch (Exception e) {
                Log.e(App.TAG, "Error(WatchlistFragment.DownloadSensex):" + Utilities.printErrorStack(e));
                if (mProgressBarSensex != null) {
                    mProgressBarSensex.setVisibility(View.GONE);
                }
            }
        }
    }
}
