/*
 * Shows the stocks that make up one index as a list and keeps their quotes current. On view
 * creation it reads the index code and a session flag from its arguments and writes the session
 * label into the parent fragment's header. It then starts an AsyncTask that fetches a text
 * response. The result is parsed into a JSONArray of rows, which backs the RecyclerView adapter.
 * Once a list is shown, a socket.io connection joins a channel, and each incoming '|'-separated
 * tick rewrites the matching row on the UI thread and refreshes the adapter. The socket is closed
 * and the EventBus registration dropped when a String event is posted or when the fragment is
 * destroyed.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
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
import com.mellero.bse.mobile.adapter.IndicesInfoScripsAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicesInfoScripsFragment extends Fragment {
    private View rootView;
    private View parentView;
    private RecyclerView recyclerview;
    /**
     * These four are found in parentView by setTextSize, not in rootView, so they point at the
     * enclosing fragment's header.
     */
    private TextView indexPrice, indexChange, indexChange_per, lbldatetime;
    private ProgressBar mProgressBar;
    /**
     * jsonArray holds one JSONObject per '@'-separated row of the last download, in response
     * order. It is the list the adapter shows and the list that socket ticks update in place.
     * scripJsonArray collects the symbols of rows that had enough fields.
     */
    private JSONArray jsonArray, scripJsonArray;
    private IndicesInfoScripsAdapter indicesInfoScripsAdapter;
    private String Scrip;
    private String[] indexScrips;
    /**
     * Numeric form of Scrip. Parsing it in onCreateView is what makes a missing or non-numeric
     * Scrip abort the rest of the setup.
     */
    int iCode;
    private Context context = null;
    private int activeIndex = 16;
    int length = 0;
    /**
     * onCreateView sets nF to exactly two fraction digits and nF1 to exactly four.
     */
    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    /**
     * onCreateView sets 4, 1 or 3 for dateflag "2", "1" or "0". getTradingSession(int) maps these
     * codes to Close, Pre-Open and Open. Any other flag leaves it at -1.
     */
    public int currentTradingSession = -1;
    /**
     * The last session name written to the label. continousUpdateTime reads it to decide whether a
     * new time may replace the label; it starts as "Close".
     */
    private String lastSavedSession = "Close";
    private Formatter formatter;
    private StringBuilder sb = new StringBuilder();
    private String dateflag = "";
    private String sTime = "";
    /**
     * selectedChannel is sent in the joinChannel payload on connect. selectedChannelRec is the
     * event name whose messages carry the ticks.
     */
    private String selectedChannel = "EQ30SCM";
    private String selectedChannelRec = "Equity30SCM";
    private Socket socket;
    /**
     * The raw '@'-split rows of the last response, kept alongside the parsed jsonArray.
     */
    String[] iValue;
    /**
     * Posts the delayed swipe refresh. Keeping it as a field lets onDestroyView cancel a pending
     * refresh. It is built without a Looper argument, so it binds to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler refreshHandler = new Handler();
    public IndicesInfoScripsFragment() {
    }


    @Override
    public void onDestroyView() {
        // Drops any pending swipe-refresh Runnable, so no download is started and the
        // SwipeRefreshLayout is not touched after the view is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_indices_info_scrips, container, false);

        try {
            EventBus bus = EventBus.getDefault();
            // Registration happens before any step that can throw, so the unregister calls in
            // onDestroyFragment and onDestroy match a registration even when setup aborts below.
            bus.register(this);
            Bundle bundle = this.getArguments();
            Log.d(App.TAG, "=== IndicesInfoScripsFragment");
            // A null bundle is only logged here. A missing key leaves Scrip null, and
            // Integer.parseInt below then jumps to the outer catch, skipping the download and the
            // swipe setup.
            try {
                Scrip = bundle.getString("Scrip");
                // parentView must be assigned before setTextSize, which looks up the header labels
                // in it.
                parentView = IndicesInfoFragment.view;
                activeIndex = bundle.getInt("activeIndex");
                dateflag = bundle.getString("dateflag");
                sTime = bundle.getString("sTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs before the session branches below because it assigns lbldatetime. If parentView
            // is null it throws before any header size is set, and the error is only logged.
            setTextSize();

            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);

            iCode = Integer.parseInt(Scrip);
            context = rootView.getContext();
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);
            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.setVisibility(View.VISIBLE);
            // The fetch runs off the main thread. Its result is rendered in onPostExecute, after
            // the session label below has already been written.
            new DownloadIndeceScrip().execute("");

            // Each branch records the session in lastSavedSession through compulsoryUpdateTime,
            // then overwrites the label with sTime, "| " and the matching localized text. Any
            // other flag leaves both the label and currentTradingSession untouched.
            if ((dateflag != null) && (dateflag.equals("2"))) {
                currentTradingSession = 4;
                compulsoryUpdateTime(sTime, "Close");
                String strMsg = getResources().getString(R.string.marketsclose);
                lbldatetime.setText(sTime + "| " + strMsg);
            } else if ((dateflag != null) && (dateflag.equals("1"))) {
                currentTradingSession = 1;
                compulsoryUpdateTime(sTime, "Pre-Open");
                String strMsg = getResources().getString(R.string.marketspreopen);
                lbldatetime.setText(sTime + "| " + strMsg);
            } else if ((dateflag != null) && (dateflag.equals("0"))) {
                currentTradingSession = 3;
                compulsoryUpdateTime(sTime, "Open");
                String strMsg = getResources().getString(R.string.marketsopen);
                lbldatetime.setText(sTime + "| " + strMsg);
            }

            // SwipeRefreshLayout
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // This method performs the actual data-refresh operation.
                    // The method calls setRefreshing(false) when it's finished.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 2500 ms after the pull on refreshHandler. The spinner is
                            // cleared as soon as a new download starts, not when it finishes.
                            new DownloadIndeceScrip().execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });

        } catch (Exception e) {
            Log.e(App.TAG, "Error(IndicesInfoScripsFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    /**
     * Shrinks the six column headers to one below Sizes.textDataSize and caches the four parent
     * labels. All lookups happen before any size is set. A null parentView therefore throws before
     * any header changes, and the error is only logged.
     */
    private void setTextSize() {
        try {
            TextView imtitle_scrip = (TextView) rootView.findViewById(R.id.imtitle_scrip);
            TextView imtitle_trdqty = (TextView) rootView.findViewById(R.id.imtitle_trdqty);
            TextView imtitle_ltp = (TextView) rootView.findViewById(R.id.imtitle_ltp);
            TextView imtitle_change = (TextView) rootView.findViewById(R.id.imtitle_change);
            TextView imtitle_buyprice = (TextView) rootView.findViewById(R.id.imtitle_buyprice);
            TextView imtitle_selprice = (TextView) rootView.findViewById(R.id.imtitle_selprice);
            indexPrice = (TextView) parentView.findViewById(R.id.lblltp);
            indexChange = (TextView) parentView.findViewById(R.id.lblchange);
            indexChange_per = (TextView) parentView.findViewById(R.id.lblchange_per);
            lbldatetime = (TextView) parentView.findViewById(R.id.lbldatetime);

            imtitle_scrip.setTextSize(Sizes.textDataSize - 1);
            imtitle_trdqty.setTextSize(Sizes.textDataSize - 1);
            imtitle_ltp.setTextSize(Sizes.textDataSize - 1);
            imtitle_change.setTextSize(Sizes.textDataSize - 1);
            imtitle_buyprice.setTextSize(Sizes.textDataSize - 1);
            imtitle_selprice.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(setTextSize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Receives every String posted on the default EventBus, whatever its content. It leaves the
     * joined channel, closes the socket and unregisters, so no further ticks or events reach this
     * fragment.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onDestroyFragment(String executed) {
        Log.e(App.TAG, "=== onDestroyFragment IndicesInfoScripsFragment " + executed);
        if (socket != null) {
            socket.emit("leaveChannel", "");
            socket.close();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike continousUpdateTime, this always rewrites the label, whatever the last session was.
     * If the label is not cached yet, it is looked up in parentView first. Errors, such as a null
     * parentView, are only logged and leave lastSavedSession unchanged.
     */
    private void compulsoryUpdateTime(String sTime, String tradingSession) {
        try {
            if (null == lbldatetime) {
                lbldatetime = (TextView) parentView.findViewById(R.id.lbldatetime);
                lbldatetime.setText(sTime);
            }
            lbldatetime.setText(sTime + " | " + getTradingSession(tradingSession));
            lastSavedSession = tradingSession;

        } catch (Exception e) {
            Log.e(App.TAG, "Error(IndicesInfoScripsFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Maps a session name, ignoring case, to its localized label text. Names outside the five
     * known ones fall back to the closed text. A failure while reading resources, for example when
     * the fragment is detached, returns an empty string.
     */
    public String getTradingSession(String tradingSession) {
        String str = "";
        try {

            if (tradingSession.equalsIgnoreCase("Pre-Open")) {
                str = getResources().getString(R.string.marketspreopen);
            } else if (tradingSession.equalsIgnoreCase("Pre-Open Close")) {
                str = getResources().getString(R.string.marketspreopenclose);
            } else if (tradingSession.equalsIgnoreCase("Open")) {
                str = getResources().getString(R.string.marketsopen);
            } else if (tradingSession.equalsIgnoreCase("Close")) {
                str = getResources().getString(R.string.marketsclose);
            } else if (tradingSession.equalsIgnoreCase("Post Close")) {
                str = getResources().getString(R.string.marketspostclose);
            } else {
                str = getResources().getString(R.string.marketsclose);
            }

        } catch (Exception e) {
            Log.e(App.TAG, "Error(IndicesInfoScripsFragment.getTradingSession):" + Utilities.printErrorStack(e));
        }
        return str;
    }

    /**
     * Updates the label from a streamed time and records the new session afterwards. While the
     * last session was "Close", the label changes only on a new day. In any other session it is
     * rewritten every time.
     */
    public void continousUpdateTime(String sTime, String tradingSession) {

        if (null == lbldatetime) {
            lbldatetime = (TextView) parentView.findViewById(R.id.lbldatetime);
            lbldatetime.setText(sTime);
        }
        try {
            // The first space-separated token of sTime is read as a day of month and compared with
            // today's day in the default time zone. A token of 5 on the 6th updates the label; a
            // token of 6 on the 6th does not.
            if (lastSavedSession.equals("Close")) {
                // while closed, only refresh the label once the day has changed
                String[] arrDate = sTime.split(" ");
                Date now = new Date();
                int day = now.getDate();

                if (Integer.parseInt(arrDate[0]) != day) {
                    lbldatetime.setText(sTime + " | " + getTradingSession(tradingSession));
                }

            } else {
                lbldatetime.setText(sTime + " | " + getTradingSession(tradingSession));
            }

        } catch (Exception e) {
            // Reached when sTime is null or its first token is not a number. The label is then
            // written without the day check.
            lbldatetime.setText(sTime + " | " + getTradingSession(tradingSession));

            Log.e(App.TAG, "Error(continousUpdateTime):" + Utilities.printErrorStack(e));
        }
        lastSavedSession = tradingSession;

    }

    /**
     * Converts a numeric session code to the names understood by getTradingSession(String). Codes
     * 4 and 6, and any unknown code, give "Close".
     */
    private String getTradingSession(int currentSession) {
        switch (currentSession) {
            case 1:
                return "Pre-Open";
            case 2:
                try {
                    return "Pre-Open Close";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesInfoScripsFragment.getTradingSession):" + Utilities.printErrorStack(e));
                    return "";
                }
            case 3:
                try {
                    return "Open";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesInfoScripsFragment.getTradingSession):" + Utilities.printErrorStack(e));
                    return "";
                }
            case 4:
                try {
                    return "Close";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesInfoScripsFragment.getTradingSession):" + Utilities.printErrorStack(e));
                    return "";
                }
            case 5:
                try {
                    return "Post Close";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesInfoScripsFragment.getTradingSession):" + Utilities.printErrorStack(e));
                    return "";
                }
            case 6:
                return "Close";
            default:
                return "Close";
        }
    }

    /**
     * Called from doInBackground, off the main thread. It returns whatever Fetch.getIndexScrips
     * gives for Scrip, which onPostExecute treats as possibly null.
     */
    private String getIndexScripsData() {
        Fetch fetch = new Fetch();
        return fetch.getIndexScrips(Scrip);
    }

    /**
     * A new task is created for the initial load and for every swipe refresh. Each result is
     * applied on the main thread and rebuilds jsonArray and the adapter from scratch.
     */
    private class DownloadIndeceScrip extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return getIndexScripsData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // drop any trailing markup appended to the response
                    int _result = result.indexOf("<!");
                    if (_result >= 0) {
                        result = result.substring(0, _result);
                    }
                    showScripList(result);
                } else {
                    System.out.println("No Scrip Data arrived");
                }
                // The progress bar is hidden whether or not data arrived. showScripList catches
                // its own exceptions, so a bad response cannot skip this step.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(IndicesInfoScripsFragment.DownloadIndeceScrip):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. Every call with rows replaces jsonArray and the
     * adapter, then opens a new socket stream, which closes any previous one.
     */
    private void showScripList(String result) {
        String[] rValues;

        try {
            Log.d(App.TAG, "=== result :  " + result);
            // The response holds '@'-separated rows of ','-separated fields. A response made only
            // of '@' characters splits to a zero-length array and, like an empty response, takes
            // the NoAdapter branch.
            rValues = result.split("\\@");
            iValue = rValues;
            if ((rValues != null) && (rValues.length != 0) && !result.isEmpty()) {

                jsonArray = new JSONArray();
                scripJsonArray = new JSONArray();
                // Each row adds exactly one entry to jsonArray, so positions follow the response.
                // A row with nine or fewer fields adds an empty object and no symbol.
                for (int i = 0; i < rValues.length; i++) {
                    JSONObject obj = new JSONObject();
                    if (!(rValues[i].trim() == "")) {
                        String[] rGColValues = rValues[i].split("\\,");
                        // Fields 0 to 9 fill Symbol, scripName, Price, change, PecrChange,
                        // BuyPrice, BuyQty, SellPrice, SellQty and Volume, in that order. With
                        // twelve or more fields, fields 10 and 11 seed oldBuyPrice and
                        // oldSellPrice; a ten- or eleven-field row gets empty ones.
                        if (rGColValues.length > 9) {
                            obj.put("Symbol", rGColValues[0]);
                            obj.put("scripName", rGColValues[1]);
                            obj.put("Price", rGColValues[2]);
                            obj.put("change", rGColValues[3]);
                            obj.put("PecrChange", rGColValues[4]);
                            if (rGColValues.length > 11) {
                                obj.put("oldBuyPrice", rGColValues[10]);
                                obj.put("oldSellPrice", rGColValues[11]);
                            } else {
                                obj.put("oldBuyPrice", "");
                                obj.put("oldSellPrice", "");
                            }
                            obj.put("BuyPrice", rGColValues[5]);
                            obj.put("BuyQty", rGColValues[6]);
                            obj.put("SellPrice", rGColValues[7]);
                            obj.put("SellQty", rGColValues[8]);
                            obj.put("Volume", rGColValues[9]);
                            scripJsonArray.put(rGColValues[0]);
                        }
                    }

                    jsonArray.put(obj);
                }

                // A one-column grid, so each row spans the full width.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                Log.d(App.TAG, "IndicesInfoScripsAdapter rValues : "
                        + rValues[0]);
                indicesInfoScripsAdapter = new IndicesInfoScripsAdapter(getActivity());
                indicesInfoScripsAdapter.setArrayData(jsonArray);

                // The RecyclerView holds the wrapper returned by Animation.getAnimatedAdapter.
                // indicesInfoScripsAdapter is kept so socket ticks can push new data to it.
                recyclerview.setAdapter(Animation.getAnimatedAdapter(indicesInfoScripsAdapter));
                recyclerview.setVisibility(View.VISIBLE);
                if (scripJsonArray != null) {
                    socketStreaming();
                }

            } else {
                // An empty response shows NoAdapter in a plain linear layout, and no socket is
                // opened.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showScripList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Opens a fresh socket.io connection for live quotes. On connect it joins selectedChannel, and
     * each selectedChannelRec message updates one row. Setup failures are only logged.
     */
    public void socketStreaming() {
        try {
            Log.d(App.TAG, "=== socketStreaming 111 ===");

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            // The same OkHttp client is installed as the library-wide default factories and in
            // this socket's options.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            // IO Options

            final IO.Options options = new IO.Options();
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;
            // Uses WebSocket only, with no transport upgrade. forceNew gives this socket its own
            // Manager instead of one shared for the same URL.
            options.transports = new String[]{"websocket"};
            options.upgrade = false;
            options.forceNew = true;


            // off() removes the old listeners before closing, so the previous connection cannot
            // deliver ticks into the rebuilt jsonArray.
            if (socket != null) {
                socket.off();
                socket.close();
            }
            socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), options);

            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Disconnected  === " + selectedChannelRec);
                }
            }).on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.d(App.TAG, "=== Socket Connected! " + selectedChannel);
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
                public void call(Object... args) {
                    try {
                        Log.d(App.TAG, "=== Socket " + selectedChannelRec + " ===");
                        Log.d(App.TAG, "=== " + args[0]);
                        // '|' separated tick; a "-" field keeps the stored value
                        String[] data;
                        // Fields by position: 0 symbol, 1 buy price, 2 sell price, 3 buy quantity,
                        // 4 sell quantity, 5 volume, 6 price, and 8 the base rate that change is
                        // measured from. Field 7 is not read. A message with fewer than nine
                        // fields throws here, and the tick is dropped.
                        data = args[0].toString().split("\\|");
                        final String Symbol = data[0].trim();
                        final String Volume = data[5].trim();
                        final String strPrice = data[6].trim();
                        final String BuyPrice = data[1].trim();

                        final String BuyQty = data[3].trim();
                        final String SellPrice = data[2].trim();

                        final String SellQty = data[4].trim();
                        final String strPreCloseRate = data[8].trim();

                        // Parsing stays on the socket thread. jsonArray and the adapter are
                        // changed on the UI thread of App.homeActivity, the same thread
                        // showScripList uses.
                        App.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                                            if (jsonObj.getString("Symbol").equals(Symbol)) {

                                                // Unlike the other fields, the base rate has no "-"
                                                // fallback. A non-numeric value raises
                                                // NumberFormatException, caught below, and no row or
                                                // adapter update happens for this tick.
                                                float iPreCloseRate = Float.parseFloat(strPreCloseRate);
                                                String curPrice = strPrice;
                                                // A streamed price is multiplied by 100 before it is
                                                // stored, while a "-" price keeps the stored string
                                                // as it is.
                                                curPrice = curPrice.equals("-") ? jsonObj.getString("Price") : String.valueOf(Float.parseFloat(curPrice) * 100);

                                                iPreCloseRate = iPreCloseRate * 100;


                                                Log.d(App.TAG, Symbol + " === New Price " + curPrice + " Old Price " + jsonObj.getString("Price") + " PreCloseRate " + iPreCloseRate);

                                                float iPrice = Float.parseFloat(curPrice);

                                                // Change and percentage use the scaled values. A
                                                // price of 12.5 against a base of 12 becomes 1250
                                                // and 1200, giving a change of 50 and a percentage
                                                // of 50 / 1200 * 100, about 4.17. A base of 0 yields
                                                // an infinite or NaN percentage, since float
                                                // division does not throw.
                                                float iChange = iPrice - iPreCloseRate;
                                                float fPerChange = (iChange / iPreCloseRate) * 100;

                                                String sScripName = jsonObj.getString("scripName");
                                                // The stored buy and sell prices are read before
                                                // they are overwritten and saved as oldBuyPrice and
                                                // oldSellPrice, so each row carries both the
                                                // previous and the latest quote.
                                                String sOldBuyPrice = jsonObj.getString("BuyPrice");
                                                String sOldSellPrice = jsonObj.getString("SellPrice");
                                                String sBuyPrice = BuyPrice.equals("-") ? jsonObj.getString("BuyPrice") : String.valueOf(Float.parseFloat(BuyPrice) * 100);

                                                // Quantities and volume are stored unscaled, unlike
                                                // prices.
                                                String sBuyQty = BuyQty.equals("-") ? jsonObj.getString("BuyQty") : BuyQty;
                                                String sSellPrice = SellPrice.equals("-") ? jsonObj.getString("SellPrice") : String.valueOf(Float.parseFloat(SellPrice) * 100);

                                                String sSellQty = SellQty.equals("-") ? jsonObj.getString("SellQty") : SellQty;
                                                String sVolume = Volume.equals("-") ? jsonObj.getString("Volume") : Volume;

                                                jsonArray.getJSONObject(i).put("Symbol", Symbol);
                                                jsonArray.getJSONObject(i).put("scripName", sScripName);
                                                // Price is stored as the string form of a float,
                                                // such as "1250.0", while change and PecrChange are
                                                // stored as numbers, not strings.
                                                jsonArray.getJSONObject(i).put("Price", String.valueOf(iPrice));
                                                jsonArray.getJSONObject(i).put("change", iChange);
                                                jsonArray.getJSONObject(i).put("PecrChange", fPerChange);
                                                jsonArray.getJSONObject(i).put("oldBuyPrice", sOldBuyPrice);
                                                jsonArray.getJSONObject(i).put("oldSellPrice", sOldSellPrice);
                                                jsonArray.getJSONObject(i).put("BuyPrice", sBuyPrice);
                                                jsonArray.getJSONObject(i).put("BuyQty", sBuyQty);
                                                jsonArray.getJSONObject(i).put("SellPrice", sSellPrice);
                                                jsonArray.getJSONObject(i).put("SellQty", sSellQty);
                                                jsonArray.getJSONObject(i).put("Volume", sVolume);
                                                break;
                                            }
                                        }
                                        // The adapter is refreshed after every tick, even when no
                                        // row matched the symbol.
                                        indicesInfoScripsAdapter.setArrayData(jsonArray);
                                        indicesInfoScripsAdapter.notifyDataSetChanged();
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
        } catch (Exception ex) {

            Log.e("Error", ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.close();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Session codes 0, 1 and 3 give 0, so Pre-Open (1) and Open (3) from getTradingSession(int)
     * join 0 in one group. Close codes 4 and 6 fall into the group that gives 1.
     */
    private int getUpdateSession(int session) {
        if (session == 0 || session == 1 || session == 3) {
            return 0;
        } else
            return 1;
    }
}
