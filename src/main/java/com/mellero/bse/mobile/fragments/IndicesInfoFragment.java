/*
 * Shows a header for one market index (current value, change, percent change and a date/session
 * line) above a four-tab pager, plus a dropdown for switching to another index. onCreateView reads
 * the index code from the "scrips" argument, defaulting to "16". It builds the pager and queues
 * three AsyncTasks: one fills the index list and spinner, one fetches date and session data that
 * also feeds the first tab's bundle, and one fetches the current value. When the code is "16",
 * onResume also opens a Socket.IO websocket whose "Sensex" events rewrite the same header labels
 * on the UI thread. The header TextViews and the Scrip, sTime and dateflag fields are shared by
 * the download callbacks, the socket listener and the pager adapter.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.placeholder.IndicesInfoPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicesInfoFragment extends Fragment {

    private TextView titleView;
    ViewPager mViewPager;
    /**
     * Index code as text. It comes from the arguments or the "16" default, is replaced when a
     * spinner entry is picked, and is parsed into activeIndex.
     */
    private String Scrip;
    /**
     * Static, so it holds the view most recently inflated by any instance. Every findViewById in
     * this class that is not given a row view goes through it.
     */
    public static View view;
    /**
     * Set to 1, 3 or 4 by the socket listener from the tick's session code. It stays -1 until such
     * a tick arrives.
     */
    public int currentTradingSession = -1;
    String activeIndexName = "";
    /**
     * Set to two fraction digits in onCreateView and used for the streamed change and percent
     * labels; nF1 below is set to four.
     */
    NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    int iQuoteIndices = 0;
    private String SENSEX = "16";
    private int activeIndex = 16;
    /**
     * Maps display name to index code in the order the mover response lists them, without ids 47,
     * 48 and 65. The spinner and the title lookup both read it.
     */
    private LinkedHashMap<String, String> allIndicesName = new LinkedHashMap<String, String>();
    /**
     * Sorted by name and keeps every parsed id, including the ones left out of allIndicesName.
     */
    private TreeMap<String, Integer> allName = new TreeMap<String, Integer>();
    /**
     * Last session label passed to compulsoryUpdateStreamTime; it starts as "Close".
     */
    private String lastSavedSession = "Close";
    /**
     * dateflag and sTime stay empty until fillSensex parses fields 6 and 5 of its response. They
     * are copied into tab 0's bundle whenever that page is created.
     */
    private String dateflag = "";
    private String sTime = "";
    /**
     * Position of the most recently selected tab; it picks the analytics label in the tab
     * listener.
     */
    int selPos=0;
    /**
     * Used by updateCurrentIndex; the constructor fixes it at two fraction digits.
     */
    private NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
    private TextView lblltp, lblchange, lblchange_per, lbldatetime;
    private Socket socket;
    private HomeActivity actHome;
    private FragmentActivity fActivity;

    /**
     * Fixing both the minimum and maximum at two means 12.5 formats as "12.50" and 12.345 keeps
     * only two decimals.
     */
    public IndicesInfoFragment() {
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned to the static field, which every later lookup and the returned view use.
        view = inflater.inflate(R.layout.frag_indices_info, container, false);
        try {
            Bundle bundle = getArguments();
            actHome = App.getHomeActivity();
            // Restores the child tab saved on the last back-stack entry, which the tab listener
            // below keeps current. If this throws, the catch at the end skips everything else, so
            // no downloads start.
            int tabPos = App.BackStack.lastElement().childTabPos;
            if (bundle != null) {
                Scrip = bundle.getString("scrips");
            } else {
                // With no arguments the fragment shows code "16", the one code for which onResume
                // starts streaming.
                Scrip = "16";
            }
            ImageView img_graph = (ImageView) view.findViewById(R.id.img_graph);
            titleView = (TextView) view.findViewById(R.id.istitle);
            SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());

            mViewPager = (ViewPager) view.findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(adapter);
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
            // The item is selected before setupWithViewPager so the tab strip opens on the
            // restored page.
            mViewPager.setCurrentItem(tabPos);
            tabLayout.setupWithViewPager(mViewPager);
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            App.sendFirebaseAnalytics("Sensex Security");
            // Writes each selection back to the back-stack entry so that recreating the fragment
            // reopens the same tab. Reselecting a tab stores it too.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                    Log.d(App.TAG, "addOnTabSelectedListener : - tab.getPosition()" + tab.getPosition());
                    selPos=tab.getPosition();
                    try {

                        switch (selPos) {
                            case 0:
                                App.sendFirebaseAnalytics("Sensex Overview");
                                break;
                            case 1:
                                App.sendFirebaseAnalytics("Sensex Security");
                                break;
                            case 2:
                                App.sendFirebaseAnalytics("Sensex Turnover");
                                break;

                            case 3:
                                App.sendFirebaseAnalytics("Sensex Contribution");
                                break;
                            default:
                                break;
                        }
                    }catch(Exception ex)
                    {
                        Log.e(App.TAG,"Error(IndicesInfoFragment.sendGA):"+ex.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });
            setTextSize();
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);
            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);
            // A non-numeric "scrips" value throws here and lands in the outer catch, leaving
            // initControls, the downloads and the graph click listener unset.
            activeIndex = Integer.parseInt(Scrip);
            activeIndexName = Scrip;
            view.getContext();
            initControls();
            // Each task fetches off the main thread and handles its result in onPostExecute on the
            // main thread. initControls has already bound the labels those handlers write.
            new DownloadIndexMover().execute("");
            new DownloadSensexDateTime().execute("");
            new DownloadCurrentIndex().execute("");

            // Opens GraphSensexHeatMap for the code held at click time, flagged with isScripCode
            // false.
            img_graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent in = new Intent(getActivity(),GraphSensexHeatMap.class);
                        in.putExtra("strIndexScripCode", Scrip);
                        in.putExtra("isScripCode", false);
                        startActivity(in);
                    } catch (Exception e) {
                        Log.e("IndicesGraph", "Inside Catch 1294:" + e);
                    }
                }
            });
            // Parses the same Scrip again after the listeners are set, so activeIndex keeps the
            // value from the line above.
            activeIndex = Integer.parseInt(Scrip);
        }catch(Exception ex)
        {
            Log.e(App.TAG,"Error(IndicesInfoFragment.onCreateView):"+ Utilities.printErrorStack(ex));
        }
        return view;

    }
    private void setTextSize() {
        try {
            TextView istitle = (TextView) view.findViewById(R.id.istitle);
            TextView lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            istitle.setTextSize(Sizes.textDataSize - 1);
            lbldatetime.setTextSize(Sizes.textDataSize - 4);
        }catch(Exception ex)
        {
            Log.e(App.TAG,"Error(setTextSize):"+ Utilities.printErrorStack(ex));
        }
    }
    /**
     * Binds the three value labels and the date label that updateCurrentIndex, fillSensex and the
     * socket listener write. If a view is missing, later updates meet null labels.
     */
    public void initControls() {
        try {
            lblltp = (TextView) view.findViewById(R.id.lblltp);
            lblchange = (TextView) view.findViewById(R.id.lblchange);
            lblchange_per = (TextView) view.findViewById(R.id.lblchange_per);
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            lblltp.setTextSize(Sizes.textDataSize - 1);
            lblchange.setTextSize(Sizes.textDataSize - 2);
            lblchange_per.setTextSize(Sizes.textDataSize - 2);
        }catch(Exception ex)
        {
            Log.e(App.TAG,"Error(IndicesInfoFragment.initControls):"+ Utilities.printErrorStack(ex));
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Only index "16" streams; other codes show just the values fetched once in onCreateView.
        if (Scrip.equals("16")) {

            startStreaming();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume opens a new socket, so the one it opened last is closed here.
        if (socket != null)
            socket.close();
    }
    /**
     * Builds one OkHttp client and uses it as both the HTTP call factory and the websocket
     * factory. It opens a websocket-only connection: upgrade off, forceNew on. On connect it joins
     * a channel, and each "Sensex" event is parsed on the socket thread and applied to the header
     * on the UI thread. Any setup failure is logged and leaves no connection.
     */
    private void startStreaming() {

        try{
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            IO.Options opts = new IO.Options();

            // These set process-wide defaults on IO, so sockets created elsewhere afterwards pick
            // up this client too, not just this one.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            // websocket transport only, no polling upgrade
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            opts.transports = new String[] {"websocket"};
            opts.upgrade = false;
            // forceNew gives each call its own Manager, so a socket from an earlier onResume is
            // not shared with this one.
            opts.forceNew = true;

            // The address comes from AppConstants.streamUrl, given the literal as its argument.
            socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), opts);
            socket.on("connect",  new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Connected!");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("channel", "SenSexValue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("Json","Json : "+json);
                    // Sent on every connect event, including reconnects, so the channel is joined
                    // again after a drop.
                    socket.emit("joinChannel", json);
                }
            });
            // Events arrive on the socket's thread, so JSON parsing happens there and all view
            // work is posted through App.homeActivity.runOnUiThread.
            socket.on("Sensex", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        final JSONObject jsonObject = new JSONObject(args[0].toString());
                        App.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(App.TAG, "=== Socket Sensex ! ===" +  String.valueOf(jsonObject));
                                // A tick without "session" keeps 0, which takes the update branch
                                // below.
                                int session = 0;
                                try {
                                    session = Integer.parseInt(jsonObject.getString("session"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Any session code above 3 disconnects the socket and leaves the
                                // labels as they are.
                                if(session > 3){
                                    socket.disconnect();
                                }else {
                                    try {
                                        // Read before the tick replaces it, for the colour below.
                                        String pdStr = lblltp.getText().toString();
                                        // The value is displayed as received, commas included. The
                                        // commas are stripped only for parsing on the next line.
                                        lblltp.setText(jsonObject.getString("IndexValue"));
                                        float indexVal = Float.parseFloat(jsonObject.getString("IndexValue").replace(",", ""));
                                        float previousVal = Float.parseFloat(jsonObject.getString("close"));
                                        float change = indexVal - previousVal;
                                        // Example: IndexValue "60,500.00" and close "60000" give
                                        // change 500 and change_per about 0.833, shown as
                                        // "+500.00" and "+0.83%" in green. A zero change is grey
                                        // with no plus sign.
                                        float change_per = ((change) / previousVal) * 100;

                                        if (change > 0) {
                                            // The change labels are updated only while the
                                            // fragment is attached. lblltp has already been set
                                            // above either way.
                                            if (isAdded()) {
                                                lblchange.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));
                                                lblchange_per.setTextColor(App.homeActivity.getResources().getColor(R.color.green_2_0));

                                                lblchange.setText("+" + nF.format(change));
                                                lblchange_per.setText("+" + nF.format(change_per) + "%");

                                            }

                                        } else if (change == 0) {
                                            if (isAdded()) {
                                                lblchange.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                lblchange_per.setTextColor(App.homeActivity.getResources().getColor(R.color.graysensex_2));
                                                lblchange.setText(nF.format(change));
                                                lblchange_per.setText(nF.format(change_per) + "%");
                                            }

                                        } else {
                                            if (isAdded()) {
                                                lblchange.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                lblchange_per.setTextColor(App.homeActivity.getResources().getColor(R.color.red_2_0));
                                                lblchange.setText(nF.format(change));
                                                lblchange_per.setText(nF.format(change_per) + "%");
                                            }
                                        }


                                        // The value colour compares the new value with the text
                                        // shown before this tick (pdStr), not with the close. For
                                        // example, "60,450.00" then 60500 gives blue, a lower
                                        // value gives red, and an equal value gives black.
                                        final int streamingColor;
                                        double pd = 0;
                                        if (pdStr != null && !pdStr.equals("")) {

                                            // Text that does not parse leaves pd at 0, so any
                                            // positive new value is coloured blue.
                                            try {
                                                pd = Double.valueOf(pdStr.replace(",", "").trim());
                                            } catch (Exception ex) {
                                            }
                                        }

                                        double cpd = 0;
                                        cpd = indexVal;
                                        streamingColor = cpd > pd ? App.homeActivity.getResources().getColor(R.color.blueStreaming_2_0) :
                                                (cpd < pd ? App.homeActivity.getResources().getColor(R.color.red_2_0) : App.homeActivity.getResources().getColor(R.color.blacktext_2_0));

                                        lblltp.setTextColor(streamingColor);

                                        // Code "1" is labelled pre-open, "3" open and "4" closed.
                                        // Each calls compulsoryUpdateStreamTime and then sets the
                                        // date line again with the plain resource string. Other
                                        // codes leave the date line unchanged.
                                        String tSession = jsonObject.getString("session");
                                        String TimeHHMM = jsonObject.getString("TimeHHMM");


                                        if (tSession.equals("4")) {
                                            currentTradingSession = 4;
                                            compulsoryUpdateStreamTime(TimeHHMM, "Close");
                                            String TradingSession = App.homeActivity.getResources().getString(R.string.marketsclose);
                                            lbldatetime.setText(Utilities.getDateTime() + " | " + TimeHHMM + " | " + TradingSession);
                                        } else if (tSession.equals("1")) {
                                            currentTradingSession = 1;
                                            compulsoryUpdateStreamTime(TimeHHMM, "Pre-Open");
                                            String TradingSession = App.homeActivity.getResources().getString(R.string.marketspreopen);
                                            lbldatetime.setText(Utilities.getDateTime() + " | " + TimeHHMM + " | " + TradingSession);
                                        } else if (tSession.equals("3")) {
                                            currentTradingSession = 3;
                                            compulsoryUpdateStreamTime(TimeHHMM, "Open");
                                            String TradingSession = App.homeActivity.getResources().getString(R.string.marketsopen);
                                            lbldatetime.setText(Utilities.getDateTime() + " | " + TimeHHMM + " | " + TradingSession);
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    }
                    catch (JSONException e) {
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
     * Writes "date | time | session" using the localized session text from getTradingSession and
     * records the raw session name. The label is looked up again if initControls never bound it.
     */
    public void compulsoryUpdateStreamTime(String pStreamTime, String pTradingSession) {
        try {
            if (lbldatetime == null) {
                lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            }
            lbldatetime.setText(Utilities.getDateTime() + " | " + pStreamTime + " | " + getTradingSession(pTradingSession));
            lastSavedSession = pTradingSession;
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(HomeFragment.compulsoryUpdateTime):" + Utilities.printErrorStack(ex));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sticky, so an EventBus subscriber that registers after this fragment is gone still
        // receives the string.
        EventBus.getDefault().postSticky("IndicesInfoFragment");
        Log.d(App.TAG,"IndicesInfoFragment onDestroy");
        // onPause has closed it already; a second close does nothing.
        if (socket != null)
            socket.close();

    }

    /**
     * Called only from doInBackground, so the Fetch request runs off the main thread. It uses
     * whatever Scrip holds when the task runs.
     */
    private String getCurrentIndexData() {
        return new Fetch().getCurrentIndex(Scrip);
    }

    private String getIndexMoversData() {
        return new Fetch().getIndexMovers();
    }

    /**
     * Sets the title to the name whose code equals Scrip, then fills the spinner with a select
     * placeholder followed by every non-empty name. If Scrip is not among the values, the lookup
     * returns null and toString throws, so the outer catch skips the whole spinner setup.
     */
    private void bindSpinner() {
        try {
            Spinner spinner = (Spinner) view.findViewById(R.id.isspinner);
            spinner.setFadingEdgeLength(2);
            titleView.setTextSize(Sizes.textDataSize - 1);
            titleView.setText(getKeyFromValue(allIndicesName, Scrip).toString());
            titleView.setTypeface(LanguageManager.lfBold);
            Iterator<String> it;
            List<String> indexList = new ArrayList<>();

            try {
                it = allIndicesName.keySet().iterator();
                // The placeholder sits at position 0. Spinner reports its initial selection
                // through onItemSelected, and the placeholder check below ignores that call.
                indexList.add(getResources().getString(R.string.spinner_select));
                while (it.hasNext()) {
                    String indexNameTemp = it.next();
                    if (indexNameTemp != null && indexNameTemp.length() > 0) {
                        indexList.add(indexNameTemp);
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(actHome,
                        R.layout.spinner_layout, indexList);
                spinner.setAdapter(adapter);
            } catch (Exception ex) {
                System.out.println("Iterator Error " + Utilities.printErrorStack(ex));
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    try {
                        // The chosen name is read from the row's spinnerText view rather than from
                        // pos, then mapped back to its code.
                        TextView textView = (TextView) view.findViewById(R.id.spinnerText);
                        if (textView != null) {
                            String scripName = textView.getText().toString();
                            if (scripName.equals(getResources().getString(R.string.spinner_select)) )
                                return;
                            // A name that is not in the map sets Scrip to null, and the bundle
                            // then carries null.
                            Scrip = allIndicesName.get(scripName);
                            titleView.setText(scripName);
                            Bundle bundle = new Bundle();
                            bundle.putString("scrips", Scrip);
                            bundle.putString("scripFlag", "S");
                            bundle.putInt("tabPos", 0);
                            // Passes a bundle with the new code, flag "S" and tab 0 to
                            // actHome.addPrevFragment under 201, instead of reloading data in this
                            // fragment.
                            actHome.addPrevFragment(201, bundle);

                        }
                    } catch (Exception ex) {
                        System.out.println("onItemSelected Error " + Utilities.printErrorStack(ex));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesInfoFragment.bindSpinner):" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Expects records separated by "#" with comma-separated fields, and reads only the first
     * record. Its field 0 is the current value and field 1 the previous close. A null message or a
     * short record throws and is only logged.
     */
    private void updateCurrentIndex(String message) {
        try {

            String[] data = message.split("\\#");
            String[] cItems = data[0].split("\\,");
            TextView istitle = (TextView) view.findViewById(R.id.istitle);
            if (istitle == null) return;
            String indexNameTemp = istitle.getText().toString();
            String SCRIP_NAME = allIndicesName.get(indexNameTemp);

            if (SCRIP_NAME == Scrip) {
                return;
            }

            // Example: "105,100#..." gives ltp 105 and pclose 100, so lchg is 5 and pchg is 5. The
            // labels show "105.00", "+5.00" and "+5.00%".
            double ltp = 0, pclose = 0, lchg = 0, pchg = 0;
            ltp = Double.valueOf(cItems[0]);
            pclose = Double.valueOf(cItems[1]);
            String ltpForDisplay = nFormat.format(ltp);
            lchg = ltp - pclose;
            pchg = (lchg / pclose) * 100;
            String lchgForDisplay = nFormat.format(lchg);
            String pchgForDisplay = nFormat.format(pchg);

            // The computed strings are discarded when initControls did not bind the labels.
            if (lblltp == null) {
                return;
            }
            int streamingColor;
            double previousLTP = 0;
            String pdStr = lblltp.getText().toString();
            // Empty text or the "-" placeholder counts as no previous value, so previousLTP stays
            // 0.
            if (pdStr != null && !pdStr.equals("") && !pdStr.equals("-")) {
                try {

                    previousLTP = Double.valueOf(pdStr.replace(",", "").trim());
                } catch (Exception ex) {
                    Log.e(App.TAG, "Error(updateCurrentIndex):" + Utilities.printErrorStack(ex));
                }
            }

            // Same rule as the streaming path: blue when the value rose against the text already
            // shown, red when it fell, black when it is unchanged.
            streamingColor = ltp > previousLTP ? getResources().getColor(R.color.blueStreaming_2_0) :
                    (ltp < previousLTP ? getResources().getColor(R.color.red_2_0) : getResources().getColor(R.color.blacktext_2_0));

            // Zero counts as a gain here, so no change shows as "+0.00" in green. Losses use the
            // Red colour resource.
            if (pchg >= 0) {

                lblchange.setText("+" + lchgForDisplay);
                lblchange_per.setText("+" + pchgForDisplay + "%");
                lblchange.setTextColor(getResources().getColor(R.color.green_2_0));
                lblchange_per.setTextColor(getResources().getColor(R.color.green_2_0));


            } else {
                lblchange.setText(lchgForDisplay);
                lblchange_per.setText(pchgForDisplay + "%");
                lblchange.setTextColor(getResources().getColor(R.color.Red));
                lblchange_per.setTextColor(getResources().getColor(R.color.Red));
            }
            lblltp.setText(ltpForDisplay);
            lblltp.setTextColor(streamingColor);
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesInfoFragment.updateCurrentIndex):" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Clears both maps and then rebuilds them from records separated by "#". In each record, field
     * 0 is the name and field 5 the numeric id. A record with fewer than six fields or a
     * non-numeric id throws, which keeps only the records parsed before it. A repeated name keeps
     * the position of its first entry but the id of its last.
     */
    private void loadAllIndices(String message) {

        try {

            allIndicesName.clear();
            allName.clear();
            if (message != null) {
                String mainItems[] = message.split("\\#");
                String subItems[];
                String indexName = "";
                int indexid;
                for (int index = 0; index < mainItems.length; index++) {
                    subItems = mainItems[index].split("\\,");
                    indexName = subItems[0];
                    indexid = Integer.parseInt(subItems[5]);
                    // These three ids are kept out of the spinner map but still go into allName.
                    if (indexid != 47 && indexid != 48 && indexid != 65 )
                        allIndicesName.put(indexName, ""+indexid);
                    allName.put(indexName, indexid);
                }
            }


        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesInfoFragment.loadAllIndices):" + Utilities.printErrorStack(ex));
        }
    }

    private String getSensexData() {
        return new Fetch().getSensex();
    }

    /**
     * Splits on "@", taking field 5 as the time text and field 6 as the session flag. Flag "2" is
     * labelled closed, "1" pre-open and "0" open; any other flag leaves the date line unchanged. A
     * null message returns at once.
     */
    private void fillSensex(String message) {

        if (message == null) return;
        try {
            String istr[] = message.split("@");
            if (istr.length > 5) {
                sTime = istr[5];
                dateflag = istr[6];
                // With the default getItemPosition, this does not rebuild pages already created.
                // Only tab 0 instances made after this call see the new sTime and dateflag.
                mViewPager.getAdapter().notifyDataSetChanged();
                Log.d(App.TAG, "flag = " + dateflag);
                // These flag values differ from the socket's session codes: here "0" means open
                // and "2" means closed.
                if (dateflag.equals("2")) {
                    String tempStr = getResources().getString(R.string.marketsclose);
                    lbldatetime.setText(sTime + "| " + tempStr);
                } else if(dateflag.equals("1")) {
                    String tempStr = getResources().getString(R.string.marketspreopen);
                    lbldatetime.setText(sTime + "| " + tempStr);
                } else if(dateflag.equals("0")) {
                    String tempStr = getResources().getString(R.string.marketsopen);
                    lbldatetime.setText(sTime + "| " + tempStr);
                }
            }

        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesInfoFragment.fillSensex):" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Matches case-insensitively; an unknown name falls back to the closed text. It returns ""
     * only when reading resources fails, for example when the fragment is detached.
     */
    public String getTradingSession(String pTradingSession) {
        try {
            if (pTradingSession.equalsIgnoreCase("Pre-Open")) {
                return getResources().getString(R.string.marketspreopen);
            } else if (pTradingSession.equalsIgnoreCase("Pre-Open Close")) {
                return getResources().getString(R.string.marketspreopenclose);
            } else if (pTradingSession.equalsIgnoreCase("Open")) {
                return getResources().getString(R.string.marketsopen);
            } else if (pTradingSession.equalsIgnoreCase("Close")) {
                return getResources().getString(R.string.marketsclose);
            } else if (pTradingSession.equalsIgnoreCase("Post Close")) {
                return getResources().getString(R.string.marketspostclose);
            } else {
                return getResources().getString(R.string.marketsclose);
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesInfoFragment.getTradingSession):" + Utilities.printErrorStack(ex));
        }
        return "";
    }

    /**
     * Scans keys in insertion order and returns the first one whose value equals Value, or null if
     * none matches. A null value inside the map throws, which is logged and also yields null.
     */
    private Object getKeyFromValue(LinkedHashMap<String, String> hm, String Value) {
        try {
            for (Object o : hm.keySet()) {
                if (hm.get(o).equals(Value)) {
                    return o;
                }
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(IndicesInfoFragment.getKeyFromValue):" + Utilities.printErrorStack(ex));
        }
        return null;

    }

    /**
     * Creates each page from IndicesInfoPlaceholder with its position. Titles come from
     * getIndicesInfoTabName and arguments from getBundleForIndicesTab.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Runs whenever the pager needs a page it does not hold, so the bundle reflects the field
         * values at that moment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = IndicesInfoPlaceholder.newInstance(position);
            f.setArguments(getBundleForIndicesTab(position));
            return f;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getIndicesInfoTabName(position);
        }

        @Override
        public int getCount() {
            // Fixed at four pages, matching the four titled positions 0 to 3.
            return 4;
        }
    }

    /**
     * Fetches the date and session string in the background and passes it to fillSensex on the
     * main thread. Any exception there is dropped without logging.
     */
    private class DownloadSensexDateTime extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... currency) {
            return getSensexData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                fillSensex(result);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Every tab gets Scrip. Only tab 0 also gets activeIndex, sTime and dateflag, which are empty
     * strings until fillSensex has run.
     */
    private Bundle getBundleForIndicesTab(int position) {
        Log.d(App.TAG, "position dateflag" + position + dateflag);
        Bundle bundle = new Bundle();
        bundle.putString("Scrip", Scrip);
        if (position == 0) {
                bundle.putInt("activeIndex", activeIndex);
                bundle.putString("sTime", sTime);
                bundle.putString("dateflag", dateflag);

        }

        return bundle;
    }

    /**
     * Position 0 is titled as the security tab and 1 as overview. Any position outside 0 to 3
     * falls back to the overview title.
     */
    private String getIndicesInfoTabName(int position) {
        switch (position) {
            case 0:
                return getResources().getString(R.string.lbl_security);
            case 1:
                return getResources().getString(R.string.lbl_overview);
            case 2:
                return getResources().getString(R.string.lbl_turnover);
            case 3:
                return getResources().getString(R.string.lbl_contribution);
            default:
                return getResources().getString(R.string.lbl_overview);
        }
    }


    /**
     * Fetches the index list in the background, then parses it and builds the spinner on the main
     * thread. A null result only prints a message.
     */
    private class DownloadIndexMover extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... currency) {
            return getIndexMoversData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {


                    // Anything from the first "<!" onward is cut off before parsing. A response
                    // that starts with "<!" gives index 0, so it is passed on empty.
                    int len = result.indexOf("<!");
                    if (len >= 0) {
                        result = result.substring(0, len);
                    }
                    // Must run before bindSpinner, which reads allIndicesName for both the title
                    // and the entries.
                    loadAllIndices(result);
                    bindSpinner();
                } else
                    System.out.println("No Data arrived");
            } catch (Exception ex) {
                Log.e(App.TAG, "Error(IndicesInfoFragment.DownloadIndexMover):" + Utilities.printErrorStack(ex));
            }
        }
    }

    /**
     * Fetches the current value for Scrip in the background. The result, null included, goes
     * straight to updateCurrentIndex, which logs any parsing failure.
     */
    private class DownloadCurrentIndex extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... currency) {
            return getCurrentIndexData();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so updateCurrentIndex can write the labels directly.
            updateCurrentIndex(result);
        }
    }


}
