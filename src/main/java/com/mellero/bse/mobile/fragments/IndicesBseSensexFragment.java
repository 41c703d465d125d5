/*
 * Shows an index list under a date and session label and streams live updates into one row.
 * onCreateView registers on EventBus and starts two AsyncTasks. DownloadSensexDateTime fetches an
 * '@'-separated record that fillSensex turns into the label and currentTradingSession.
 * DownloadIndexMover fetches a '#'-separated list that showBseIndicesList binds to the
 * RecyclerView before calling socketStreaming, whose socket joins the SenSexValue channel and
 * rewrites the row tagged "16" on each Sensex event. Swipe-to-refresh reruns only the list
 * download, which replaces the socket, and the socket is left and closed when IndicesBseFragment's
 * String event arrives or in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.BseIndicesSensexAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicesBseSensexFragment extends Fragment {

    private RecyclerView recyclerview = null;
    private Context context = null;
    /**
     * Formats change values with exactly two fraction digits once onCreateView sets the limits;
     * numberFormat4 gets four.
     */
    private NumberFormat numberFormat2 = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat numberFormat4 = NumberFormat.getInstance(new Locale("en_US"));
    private View rootView = null;
    /**
     * Session code set by fillSensex: 1 for pre-open, 3 for open, 4 for close; it stays -1 until a
     * record with a known flag is read.
     */
    private int currentTradingSession = -1;
    /**
     * Last session name written to the label; while it is "Close", continousUpdateTime skips
     * same-day updates.
     */
    private String lastSavedSession = "Close";
    private States mStates = States.getInstance();
    /**
     * Current stream connection; socketStreaming closes the previous one before replacing it, and
     * both teardown paths emit leaveChannel before closing it.
     */
    private Socket socket;
    private TextView lbldatetime;
    private LinearLayout myview;
    private ProgressBar mProgressBar;
    /**
     * Pieces of the last list response split on '#', taken from the text cut at "<!" but not
     * trimmed.
     */
    private String[] rValues;
    int submenu;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay
     * pull-to-refresh downloads.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Cancels a pending pull-to-refresh run, so no download is started after the view is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_sensex, container, false);
        try {
            // Unregistration happens in onDestroyFragment, when the first String event
            // arrives, or in onDestroy.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            App.sendFirebaseAnalytics("S&P Bse Indices");
            setTextSize();
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            numberFormat2.setMinimumFractionDigits(2);
            numberFormat2.setMaximumFractionDigits(2);
            numberFormat4.setMinimumFractionDigits(4);
            numberFormat4.setMaximumFractionDigits(4);

            // getCurrentMarket later reads the state name stored here.
            mStates.setCurrentActivity(App.homeActivity.getResources().getString(R.string.mHome));
            context = rootView.getContext();

            mProgressBar=(ProgressBar)rootView.findViewById(R.id.myprogressbar);
            mProgressBar.setVisibility(View.VISIBLE);

            // Both fetches run in doInBackground and bind their results on the main thread in
            // onPostExecute; only the list download goes on to start the stream.
            new DownloadSensexDateTime().execute("");
            new DownloadIndexMover().execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The download starts 2.5 s after the pull, and the spinner is stopped right
                    // after it is launched rather than when data arrives; the refreshed list then
                    // opens a new socket through socketStreaming.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadIndexMover().execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception e) {
            Log.e(App.TAG, "Error(IndicesBseSensexFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    private void setTextSize() {
        try {
            TextView imtitleheader = (TextView) rootView.findViewById(R.id.imtitleheader);
            // Sets the header text one unit smaller than Sizes.textDataSize; this reads rootView,
            // so it only works after inflation.
            imtitleheader.setTextSize(Sizes.textDataSize-1);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(setTextSize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Needs at least seven '@' fields: index 5 is the date-time text and index 6 the traded flag.
     * For "a@b@c@d@e@T@0" the session becomes 3 and the label reads "T | " plus the open text.
     * Other flags, or fewer fields, leave the label and session as they were.
     */
    private void fillSensex(String result) {
        if(result == null)
        return;

        try {
            if(result!=null) {
                String rvalue[] = result.split("@");
                if(rvalue.length>6) {

                    String datetime = rvalue[5];
                    String traded = rvalue[6];
                    if (traded.equals("2")) {
                        currentTradingSession = 4;
                        // compulsoryUpdateTime writes the label and records the session name; the
                        // setText after it overwrites the label with the matching resource string.
                        compulsoryUpdateTime(datetime, "Close");
                        String value = App.homeActivity.getResources().getString(R.string.marketsclose);
                        lbldatetime.setText(datetime + " | " + value);
                    } else if (traded.equals("1")) {
                        currentTradingSession = 1;
                        compulsoryUpdateTime(datetime, "Pre-Open");
                        String value = getResources().getString(R.string.marketspreopen);
                        lbldatetime.setText(datetime + " | " + value);
                    } else if (traded.equals("0")) {
                        currentTradingSession = 3;
                        compulsoryUpdateTime(datetime, "Open");
                        String value = App.homeActivity.getResources().getString(R.string.marketsopen);
                        lbldatetime.setText(datetime + " | " + value);
                    }
                }
            }
        }catch(Exception e){
            Log.e(App.TAG, "Error(IndicesBseSensexFragment.fillSensex):" + Utilities.printErrorStack(e));
        }
    }


    /**
     * Runs on the background thread from doInBackground; a null response makes fillSensex return
     * without changes.
     */
    private String getSensexData(){
        String response = null;
        Fetch fetchApi = new Fetch();
        response =  fetchApi.getSensex();
        return response;
    }

    private class DownloadSensexDateTime extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... values) {
            return getSensexData();
        }
        protected void onPostExecute(String result) {
            try {
                // Any exception is swallowed here; fillSensex already catches and logs its own.
                fillSensex(result);
            }catch(Exception ex){
            }
        }
    }

    private String getIndexMoversData(){
        String response = null;
        Fetch fetchApi = new Fetch();
        response = fetchApi.getIndexMovers();
        return response;
    }
    private class DownloadIndexMover extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... values) {
            return getIndexMoversData();
        }

        protected void onPostExecute(String result) {
            try {
                if(result!=null) {
                    // Cuts the response at the first "<!" and drops everything after it. For
                    // "a#b<!-- x" the list gets "a#b". A "<!" at index 0 leaves an empty text.
                    int secondBangPos = result.indexOf("<!");
                    result = secondBangPos >= 0 ? result.substring(0, secondBangPos) : result;
                    showBseIndicesList(result.trim());
                    rValues = result.split("\\#");
                }else {
                    System.out.println("No Index Data arrived");
                }
                // The progress bar is hidden on both the data path and the null path.
                mProgressBar.setVisibility(View.GONE);
            }catch (Exception ex){
                Log.e(App.TAG, "Error(IndicesBseSensexFragment.DownloadIndexMover):" + Utilities.printErrorStack(ex));
            }
        }

        protected void onPreExecute() {
        }
    }

    private void showBseIndicesList(String result) {
        try {
            // "".split gives one empty item, so result.length() catches an empty response; text
            // made only of '#', such as "##", gives no items and is caught by data.length. Both
            // cases show NoAdapter and start no stream.
            String data[] = result.split("\\#");
            if (result.length()==0 || data == null || data.length == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // A one-column grid; each non-empty response rebuilds the adapter and calls
                // socketStreaming, which replaces any open socket.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                BseIndicesSensexAdapter adapter = new BseIndicesSensexAdapter(getActivity(), data);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
                socketStreaming();
            }
        }catch(Exception e){
            Log.e(App.TAG, "Error(showBseIndicesList):" + Utilities.printErrorStack(e));
        }
    }

    /*Utility Functions*/
    private void compulsoryUpdateTime(String datetime, String session){
        // Looks up the label if it is not bound yet, then writes "datetime | session text" and
        // stores the session name for continousUpdateTime.
        try {
            if(lbldatetime==null){
                lbldatetime = (TextView)rootView.findViewById(R.id.lbldatetime);
                lbldatetime.setText(datetime);
            }
            lbldatetime.setText(datetime+ " | "+getTradingSession(session));
            this.lastSavedSession = session;
        }catch(Exception e){
            Log.e(App.TAG, "Error(IndicesBseSensexFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(e));
        }
    }

    /*Get Trading Session as String*/
    public String getTradingSession(String session){
        // Matches a session name to its label string, ignoring case; unknown names get the close
        // text, and a failure reading resources returns an empty string.
        try {
            if (session.equalsIgnoreCase("Pre-Open"))
                return App.homeActivity.getResources().getString(R.string.marketspreopen);
            else if (session.equalsIgnoreCase("Pre-Open Close"))
                return App.homeActivity.getResources().getString(R.string.marketspreopenclose);
            else if (session.equalsIgnoreCase("Open"))
                return App.homeActivity.getResources().getString(R.string.marketsopen);
            else if (session.equalsIgnoreCase("Close"))
                return App.homeActivity.getResources().getString(R.string.marketsclose);
            else if (session.equalsIgnoreCase("Post Close"))
                return App.homeActivity.getResources().getString(R.string.marketspostclose);
            else
                return App.homeActivity.getResources().getString(R.string.marketsclose);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(IndicesBseSensexFragment.getTradingSession):" + Utilities.printErrorStack(e));
            return "";
        }
    }

    /*Get Current Selected Market from the Market States*/
    public String getCurrentMarket(){
        // "Home" in any case gives Equity; names starting with Derivative, Currency, IRD or
        // Corporate give that market, so "Currency X" gives Currency, and the prefix check is
        // case-sensitive. Any other name gives Equity, and a null name throws and returns an empty
        // string.
        try {
            String currentStateScr = mStates.getCurrentActivity();
            if(currentStateScr.equalsIgnoreCase("Home")){
                return "Equity";
            }else if(currentStateScr.startsWith("Derivative")){
                return "Derivative";
            }else if(currentStateScr.startsWith("Currency")){
                return "Currency";
            }else if(currentStateScr.startsWith("IRD")){
                return "IRD";
            }else if(currentStateScr.startsWith("Corporate")){
                return "Corporate";
            }else{
                return "Equity";
            }
        }catch (Exception e){
            Log.e(App.TAG, "Error(IndicesBseSensexFragment.getCurrentMarket):" + Utilities.printErrorStack(e));
            return "";
        }
    }

    public void continousUpdateTime(String datetime, String session){
        try{
            if(lbldatetime==null){
                lbldatetime = (TextView)rootView.findViewById(R.id.lbldatetime);
                lbldatetime.setText(datetime);
            }
            try {
                // While the last session is "Close", the label changes only if the first
                // space-separated token differs from today's day of month from Date.getDate. A
                // token that is not a number throws, and the label is written anyway. In any other
                // session the label is always written, and either way the new session becomes
                // lastSavedSession.
                if(lastSavedSession.equals("Close")){
                    String splits[] = datetime.split(" ");
                    Date dToday = new Date();
                    int todayDate = dToday.getDate();
                    if(Integer.parseInt(splits[0]) != todayDate ) {
                        lbldatetime.setText(datetime + " | " + getTradingSession(session));
                    }
                }else{
                    lbldatetime.setText(datetime + " | " + getTradingSession(session));
                }
            }catch(Exception e){
                lbldatetime.setText(datetime + " | " + getTradingSession(session));
            }
            this.lastSavedSession = session;
        }catch(Exception e){
            Log.e(App.TAG, "Error(IndicesBseSensexFragment.continousUpdateTime):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Maps numeric codes to session names: 1 Pre-Open, 2 Pre-Open Close, 3 Open, 5 Post Close, 4
     * and 6 Close; any other code falls through to Close.
     */
    private String getTradingSession(int session) {
        switch (session) {
            case 1:
                return "Pre-Open";
            case 2:
                try {
                    return "Pre-Open Close";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesBseSensexFragment.getTradingSession):" + Utilities.printErrorStack(e));
                }
                break;
            case 3:
                try {
                    return "Open";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesBseSensexFragment.getTradingSession):" + Utilities.printErrorStack(e));
                }
                break;
            case 5:
                try {
                    return "Post Close";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesBseSensexFragment.getTradingSession):" + Utilities.printErrorStack(e));
                }
                break;
            case 6:
                return "Close";
            case 4:
                try {
                    return "Close";
                } catch (Exception e) {
                    Log.e(App.TAG, "Error(IndicesBseSensexFragment.getTradingSession):" + Utilities.printErrorStack(e));
                }
                break;

        }
        return "Close";
    }

    /**
     * Receives every String posted on EventBus on the main thread and unregisters after the first
     * one, whatever its text; only "IndicesBseFragment" also leaves the channel and closes the
     * socket. Because it is non-sticky, it does not receive a sticky string left by an earlier
     * teardown when it registers again.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onDestroyFragment(String msg){
        Log.e(App.TAG, "=== onDestroyFragment IndicesBseSensexFragment " + msg);
        if(socket!=null && msg.equals("IndicesBseFragment")){
            Log.e(App.TAG, "=== IndicesBseSensexFragment leaveChannel");
            socket.emit("leaveChannel","");
            socket.close();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(App.TAG, "=== onDestroy IndicesBseSensexFragment!");
        // Repeats the socket teardown for the case where no String event arrived; the isRegistered
        // check skips unregistering if onDestroyFragment already did it.
        if(socket!=null) {
            socket.emit("leaveChannel","");
            socket.close();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void socketStreaming(){
        try{
            final OkHttpClient client = new OkHttpClient.Builder()
                    .build();
            // Makes this client IO's global default for every later socket, and also sets it on
            // the options for this one.
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
            IO.Options options = new IO.Options();
            options.callFactory = client;
            options.webSocketFactory = client;
            // WebSocket only, with no transport upgrade; forceNew gives this socket its own
            // Manager instead of a cached one for the same URL.
            options.transports = new String[] {"websocket"};
            options.upgrade = false;
            options.forceNew = true;

            // A refresh calls this method again, so the old connection leaves the channel and
            // closes before the field is replaced.
            if (socket != null) {
                socket.emit("leaveChannel","");
                socket.close();
            }
            final Socket streamSocket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), options);
            socket = streamSocket;
            socket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG,"=== Socket Disconnected SenSexValue ===");
                }
            }).on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG,"=== Socket Connected!");
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("channel", "SenSexValue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("Json","Json : " + obj);
                    // Runs on every connect, so a reconnection joins the channel again.
                    socket.emit("joinChannel", obj);
                }
            }).on("Sensex", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject jsonObject = null;
                    try {
                        // The payload is parsed on the socket's thread, and the views are touched
                        // only inside runOnUiThread on App.homeActivity.
                        jsonObject = new JSONObject(args[0].toString());
                        final JSONObject finalObject = jsonObject;
                        App.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(App.TAG,"=== Socket Sensex ! ===" + String.valueOf(finalObject));
                                int currentSession = 0;
                                try {
                                    // A missing session key leaves 0, so the tick is still shown;
                                    // sessions above 3 disconnect this socket and drop the tick.
                                    currentSession = Integer.parseInt(finalObject.getString("session"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(currentSession>3){
                                    streamSocket.disconnect();
                                    return;
                                }

                                try {
                                    // Only the row tagged "16" is updated; when that row is not
                                    // laid out, the tick is dropped.
                                    View sensexView = recyclerview.findViewWithTag("16");
                                    if (sensexView != null) {
                                        TextView imtextView_value1 = (TextView) sensexView.findViewById(R.id.imtextView_value1);
                                        TextView imtextView_value3 = (TextView) sensexView.findViewById(R.id.imtextView_value3);
                                        TextView imtextView_value2 = (TextView) sensexView.findViewById(R.id.imtextView_value2);
                                        // Read before the tick replaces it, for the colour below.
                                        String change = imtextView_value1.getText().toString();
                                        imtextView_value1.setText(finalObject.getString("IndexValue"));
                                        // Change is value minus close, and percent is change /
                                        // close * 100. For IndexValue "1,010.00" and close "1000"
                                        // they are 10 and 1, shown green as "+10.00" and "+1.00%".
                                        // Negative values are red and carry their own minus sign,
                                        // and zero is gray. A close of 0 gives an infinite or NaN
                                        // percent rather than an exception.
                                        float ltpNum = Float.parseFloat(finalObject.getString("IndexValue").replace(",", ""));
                                        float netchgval = Float.parseFloat(finalObject.getString("close"));
                                        float difference = ltpNum - netchgval;
                                        float differencePercentage = difference / netchgval * 100;
                                        if (difference > 0) {
                                            // isAdded guards only the change and percent cells;
                                            // the value cell above is written even when the
                                            // fragment is detached.
                                            if (isAdded()) {
                                                imtextView_value3.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                imtextView_value2.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                imtextView_value3.setText("+" + numberFormat2.format(difference));
                                                imtextView_value2.setText("+" + numberFormat2.format(differencePercentage) + "%");
                                            }
                                        } else if (difference == 0) {
                                            if (isAdded()) {
                                                imtextView_value3.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                imtextView_value2.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                imtextView_value3.setText(numberFormat2.format(difference));
                                                imtextView_value2.setText(numberFormat2.format(differencePercentage) + "%");
                                            }
                                        } else {
                                            if (isAdded()) {
                                                imtextView_value3.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                imtextView_value2.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                imtextView_value3.setText(numberFormat2.format(difference));
                                                imtextView_value2.setText(numberFormat2.format(differencePercentage) + "%");
                                            }
                                        }

                                        // The value colour compares the new value with the text
                                        // shown before this tick: higher is blue, lower red, equal
                                        // black. A shown "1,005.50" followed by 1010 turns blue,
                                        // and empty or unparsable old text counts as 0.
                                        double chg = 0;
                                        if (change != null && !change.equals("")) {
                                            try {
                                                chg = Double.valueOf(change.replace(",", "").trim());
                                            } catch (Exception e) {

                                            }
                                        }

                                        imtextView_value1.setTextColor((ltpNum > chg) ? App.homeActivity.getResources().getColor(R.color.blueStreaming_2_0) : (ltpNum < chg) ? App.homeActivity.getResources().getColor(R.color.red_2_0) :
                                                App.homeActivity.getResources().getColor(R.color.blacktext_2_0));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });socket.connect();
        }catch (Exception e){
            Log.e("Error",e.toString());
        }

    }

    /**
     * Maps codes 0, 1 and 3 to 0 and every other code to 1.
     */
    private int getUpdateSession(int currentSession) {
        switch (currentSession) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 3:
                return 0;
        }
        return 1;
    }
}
