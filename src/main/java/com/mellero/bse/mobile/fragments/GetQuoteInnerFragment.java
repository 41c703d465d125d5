/*
 * Shows a quote screen for one scrip, whose code and type come from the fragment arguments
 * "scrips" and "type". onCreateView builds a tab pager of child placeholder pages and starts two
 * background downloads: a comma-separated quote fills the title, time, category, status and GSM
 * labels, and a JSON record fills the name, price and change labels. It then opens a socket.io
 * WebSocket stream that rewrites the price and change labels live. The labels are fields looked up
 * in onCreateView and setTextsize, so that lookup has to finish before any download or stream
 * message arrives. The socket is created in onCreateView, reconnected in onStart, disconnected in
 * onStop and closed in onDestroy.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.placeholder.GetQuotePlaceholder;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the header labels as fields because the two download tasks and the stream listener reach
 * them later from callbacks. Scrip and type are read from the arguments once and shared by the
 * pager adapter, the tasks and the stream.
 */
public class GetQuoteInnerFragment extends Fragment {

    int iQuoteIndices = 9;
    private TextView lbltitle, lblSensexValue, lblChangeValue,lblChangePer;
    private TextView lblScripiddisp,lblScripid,lblScripcodedisp,lblScripcode,lblScripCategory,lblScripCategorydisp,lblScripStatus, lbldatetime;
    private TextView lblScripStatusdisp,lblScripGSM;
    private View rootView = null;

    private ImageView img_watch_add;
    /**
     * scripname has no value until DownloadGetQuote.onPostExecute sets it from the quote text; the
     * add button stays invisible until that method runs.
     */
    private String Scrip, scripname, type;
    private HomeActivity actHome;
    public LinearLayout  top_event_layout;
    private Handler mHandler = null;
    /**
     * Created in socketStreaming and kept across onStop and onStart; it stays null if IO.socket
     * throws.
     */
    private Socket socket;

    public GetQuoteInnerFragment() {
        NumberFormat nf = NumberFormat.getInstance(new Locale("en_US"));
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated outside the try, so a failure later in setup still returns a view.
        rootView = inflater.inflate(R.layout.frag_gq_main, container, false);
        try {
            // If there are no arguments, the getString call throws. The outer catch then skips the
            // rest of the setup, but socketStreaming below still runs.
            Bundle args = this.getArguments();

            actHome = App.getHomeActivity();

            Scrip = args.getString("scrips");
            type = args.getString("type");
            Log.d(App.TAG, "Scrip : " + Scrip);
            Log.d(App.TAG, "type : " + type);

            Log.d(App.TAG, "GetQuoteInnerFragment");
            mHandler = new Handler();

            App.sendFirebaseAnalytics("EquityGetQuote");

            // The child fragment manager nests the pager pages inside this fragment.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);

            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Restores the tab stored in the top back-stack entry by the tab listener below. It is
            // set before setupWithViewPager so the tabs open on that page. An empty back stack
            // throws here and lands in the outer catch.
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
            tabLayout.setupWithViewPager(mViewPager);

            lblSensexValue = (TextView) rootView.findViewById(R.id.lblSensexValue);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);

            top_event_layout = (LinearLayout) rootView.findViewById(R.id.topeventlayout);

            // Opens fragment 204 and passes it a page address under the "scrips" key, the same key
            // this fragment reads its own code from.
            top_event_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String strUri = "http://m.market.example/StockReachApp.aspx?scripcd=" + Scrip;
                    Log.d(App.TAG, "URI top event:-" + strUri);
                    if (strUri != null && strUri.length() > 1) {
                        Bundle b = new Bundle();
                        b.putString("scrips", strUri);
                        App.homeActivity.addFragment(204, b);

                    }
                }
            });

            // Each selection or reselection writes the tab position into the top back-stack entry,
            // and the setCurrentItem call above reads it back when the screen is rebuilt. The
            // isEmpty check avoids lastElement throwing on an empty stack.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (!App.BackStack.isEmpty()) {
                        App.BackStack.lastElement().childTabPos = tab.getPosition();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (!App.BackStack.isEmpty()) {
                        App.BackStack.lastElement().childTabPos = tab.getPosition();
                    }

                }
            });

            // setTextsize looks up most of the label fields. lblSensexValue and lbldatetime are
            // found just above because setTextsize sizes lblSensexValue but does not look it up.
            setTextsize();

            img_watch_add = (ImageView) rootView.findViewById(R.id.imgPlus);
            ImageView img_graph = (ImageView) rootView.findViewById(R.id.img_graph);

            // Hidden until DownloadGetQuote has the scrip name and decides whether adding is
            // allowed.
            img_watch_add.setVisibility(View.INVISIBLE);

            img_watch_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // scripname comes from the quote download. A non-empty name adds the scrip
                        // to the portfolio with zero numeric values; an empty name shows a long
                        // toast instead (duration 1 is Toast.LENGTH_LONG).
                        if (!scripname.equalsIgnoreCase("")) {
                            HomeActivity.db.addToPortfolioDirect(
                                    new PortfolioItem(Scrip, scripname, 0, 0.00,
                                            ""));
                        } else {
                            Toast.makeText(App.getContext(),
                                    R.string.msg_scrip_error_pw, 1).show();
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG,
                                "Error(GetQuoteInnerFragment.onCreateView1):"
                                        + Utilities.printErrorStack(e));
                    }

                }
            });
            img_graph.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Opens the graph screen for this scrip, flagged as a scrip code rather
                        // than an index.
                        Intent intent = new Intent(getActivity(), GraphSensexHeatMap.class);
                        intent.putExtra("strIndexScripCode", Scrip);
                        intent.putExtra("isScripCode", true);

                        startActivity(intent);

                    } catch (Exception e) {
                        Log.e(App.TAG,
                                "Error(GetQuoteInnerFragment.onCreateView2):"
                                        + Utilities.printErrorStack(e));
                    }
                }
            });

            // Both downloads start together and may finish in either order. They write to
            // different labels, except that the JSON task and the stream both write the price and
            // change labels.
            DownloadGetQuote quoteDownload = new DownloadGetQuote(Scrip);
            quoteDownload.execute("");

            fetchScripsData(Scrip);

            getActivity();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQuoteInnerFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        // Called outside the try, so streaming starts even when the view setup above failed.
        socketStreaming();
        return rootView;
    }

    private void socketStreaming() {
        try {

            Log.d(App.TAG,"=== socketStreaming ===");

            // One OkHttpClient serves both as the process-wide default factory and as this
            // socket's own call and WebSocket factory.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            // set as an option
            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;

            // Only the WebSocket transport is used, with no upgrade step. forceNew gives this
            // socket its own manager instead of one shared with other sockets to the same host.
            opts.transports = new String [] { WebSocket.NAME };
            opts.upgrade = false;
            opts.forceNew = true;


            socket = IO.socket(AppConstants.streamUrl("https://streamlive.market.example/"),opts);

            // on() returns the emitter, so the three listeners are chained and registered before
            // connect is called below.
            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG,"=== Socket Disconnected StreamingCode ===");
                }
            }).on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG,"=== Socket Connected StreamingCode ===");

                    // Runs on every connect, including the reconnect from onStart, so the
                    // subscription is restored each time. Two joinChannel messages go out: the
                    // first names channel "EQM" and the second carries a one-element scripcodes
                    // array with this scrip.
                    JSONObject obj = new JSONObject();
                    JSONObject obj1 = new JSONObject();
                    JSONArray scrips= new JSONArray();

                    try {
                        scrips.put(Scrip);
                        obj.put("channel","EQM");
                        obj1.put("scripcodes", scrips);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d(App.TAG,"=== Json 1 : " + obj1);

                    socket.emit("joinChannel", obj);

                    socket.emit("joinChannel", obj1);
                }
            }).on("streamingCodeM", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // Socket events arrive off the main thread, so the label updates are
                        // posted to the home activity's UI thread.
                        App.homeActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try{
                                    Log.d(App.TAG,"=== Socket streamingCodeM ! ===" + args[0]);

                                    // Pipe-separated message, using field 0 (scrip code), field 6
                                    // (last price), field 7 (stock type) and field 8 (previous
                                    // close). A message with fewer than nine fields throws and is
                                    // caught below.
                                    String[] data = args[0].toString().split("\\|");

                                    String StockType = data[7].trim();
                                    String Last = data[6].trim();
                                    String PrvClose = data[8].trim();
                                    String Scripcode = data[0].trim();

                                    // An unparsable type leaves 0, which takes the else branch and
                                    // closes the socket.
                                    int stockType = 0;
                                    try {
                                        stockType = Integer.parseInt(StockType);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    // Only stock type 3 updates the labels; any other type closes
                                    // the socket.
                                    if(stockType==3) {
                                        // A "-" last price falls back to the raw string kept in
                                        // the tag by an earlier update. With no tag yet, getTag()
                                        // returns null and the exception is caught below.
                                        if (Last.equals("-"))
                                            Last = lblSensexValue.getTag().toString();

                                        // Thousands separators are stripped from the last price
                                        // and the previous close, e.g. "1,234.50" becomes 1234.5.
                                        float lastVal = Float.parseFloat(Last.replace(",", ""));
                                        float PrvCloseVal = Float.parseFloat(PrvClose.replace(",", ""));

                                        // Example: last 1234.5 and previous close 1200 give change
                                        // 34.5 and changePer 34.5 / 1200 * 100 = 2.875. A previous
                                        // close of 0 yields an infinite or NaN float and does not
                                        // throw.
                                        float change = lastVal - PrvCloseVal;
                                        float changePer = (change / PrvCloseVal) * 100;

                                        lblSensexValue.setText(Utilities
                                                .getFloatFormatedText(Last));
                                        // The tag keeps the unformatted string so a later "-"
                                        // message can reuse it.
                                        lblSensexValue.setTag(Last);

                                        lblScripcode.setText(Scripcode);

                                        // A zero change takes the red branch with no plus sign.
                                        if (change > 0) {
                                            lblChangeValue.setText("+"
                                                    + Utilities.getFloatFormatedText("" + change));

                                            lblChangePer.setText("+"
                                                    + Utilities
                                                    .getFloatFormatedText("" + changePer)
                                                    + "%");

                                            lblChangeValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Green));
                                            lblChangePer.setTextColor(ContextCompat.getColor(getContext(), R.color.Green));

                                        } else {
                                            lblChangeValue.setText(Utilities
                                                    .getFloatFormatedText("" + change));
                                            lblChangePer.setText(Utilities
                                                    .getFloatFormatedText("" + changePer)
                                                    + "%");

                                            lblChangeValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Red));
                                            lblChangePer.setTextColor(ContextCompat.getColor(getContext(), R.color.Red));
                                        }
                                    }
                                    else{
                                        if(socket!=null)
                                            socket.close();
                                    }

                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            });

            socket.connect();

        }
        catch(Exception e){
            Log.e("Error",e.toString());
        }
    }

    /**
     * The socket is created only in onCreateView. A stop disconnects it and the next start
     * connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        socket.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // socket is null when IO.socket threw in onCreateView.
        if (socket != null && !socket.connected()) {
            socket.connect();
        }
    }

    /**
     * Looks up the remaining labels and sizes them from Sizes.textDataSize: the title and price
     * one point smaller, the change labels three smaller, the date four smaller, and the scrip
     * detail labels three smaller. A missing view throws and leaves the labels after it unsized.
     */
    private void setTextsize() {
        try {
            lbltitle = (TextView) rootView.findViewById(R.id.lbltitle);
            lblChangeValue = (TextView) rootView.findViewById(R.id.lblChangeValue);
            lblChangePer = (TextView) rootView.findViewById(R.id.lblChangePer);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);

            lblScripid = (TextView) rootView.findViewById(R.id.lblScripid);
            lblScripcode = (TextView) rootView.findViewById(R.id.lblScripcode);
            lblScripStatus = (TextView) rootView.findViewById(R.id.lblScripStatus);
            lblScripCategory = (TextView) rootView.findViewById(R.id.lblScripCategory);
            lblScripStatusdisp = (TextView) rootView.findViewById(R.id.lblScripStatusdisp);
            lblScripCategorydisp = (TextView) rootView.findViewById(R.id.lblScripCategorydisp);
            lblScripGSM = (TextView) rootView.findViewById(R.id.lblScripGSM);

            lblScripiddisp = (TextView) rootView.findViewById(R.id.lblScripiddisp);
            lblScripcodedisp = (TextView) rootView.findViewById(R.id.lblScripcodedisp);

            lbltitle.setTextSize(Sizes.textDataSize - 1);
            lblSensexValue.setTextSize(Sizes.textDataSize - 1);
            lblChangeValue.setTextSize(Sizes.textDataSize - 3);
            lblChangePer.setTextSize(Sizes.textDataSize - 3);
            lbldatetime.setTextSize(Sizes.textDataSize - 4);

            lblScripid.setTextSize(Sizes.textDataSize - 3);
            lblScripcode.setTextSize(Sizes.textDataSize - 3);
            lblScripCategory.setTextSize(Sizes.textDataSize - 3);
            lblScripCategorydisp.setTextSize(Sizes.textDataSize - 3);
            lblScripcodedisp.setTextSize(Sizes.textDataSize - 3);
            lblScripStatus.setTextSize(Sizes.textDataSize - 3);
            lblScripStatusdisp.setTextSize(Sizes.textDataSize - 3);
            lblScripiddisp.setTextSize(Sizes.textDataSize - 3);
            lblScripcodedisp.setTextSize(Sizes.textDataSize - 3);

            lblScripGSM.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG,
                    "Error(setTextsize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called from DownloadGetQuote.doInBackground, so the network fetch runs off the UI thread.
     */
    private String getQuoteData(String scrip) {
        Fetch fetchData = new Fetch();
        return fetchData.getQuote(scrip);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Sends leaveChannel with an empty payload before closing, so the server drops the
        // subscription made on connect.
        if(socket!=null) {

            socket.emit("leaveChannel","");
            socket.close();
        }
    }

    /**
     * Its own Scrip field holds the code given to the constructor, and the execute argument is
     * ignored.
     */
    private class DownloadGetQuote extends AsyncTask<String, Void, String> {
        String Scrip = "";

        private DownloadGetQuote(String scrip) {
            this.Scrip = scrip;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String strResult = getQuoteData(this.Scrip);

            Log.d(App.TAG, "getQuoteData === " + strResult);

            return strResult;
        }

        @Override
        protected void onPostExecute(String _result) {
            try {

                if (_result != null) {

                    String result = _result;

                    // Cut off any trailing markup after the comma-separated data
                    int newLine = result.indexOf("<!");

                    // A marker anywhere cuts the text. A marker at index 0 leaves an empty
                    // string.
                    if (newLine >= 0)
                        result = result.substring(0, newLine);

                    // Uses field 2 (name), 16 (date and time), 23 (category), 24 (status), 26 (GSM
                    // note) and 28 (debt title). String.split drops trailing empty fields, so a
                    // short or truncated quote throws at the first missing index and the catch
                    // leaves the later labels untouched.
                    String[] strAry = result.split("\\,");

                    // The case-insensitive match means the "DEBT" type used by the pager also
                    // selects field 28 here. scripname is always field 2, whatever the title
                    // shows.
                    if (type.equalsIgnoreCase("Debt")) {

                        lbltitle.setText(strAry[28]);
                    } else {

                        lbltitle.setText(strAry[2]);
                    }

                    scripname= strAry[2];

                    // The add-to-watch button stays hidden for an empty scrip, codes of 800000 or
                    // more, or an empty name. A non-numeric scrip leaves the button invisible
                    // as set in onCreateView.
                    try {
                        // Example: Scrip "500325" parses below 800000, and with a non-empty name
                        // the button shows; "800123" hides it with GONE, which also frees its
                        // layout space, unlike INVISIBLE.
                        if (Scrip.length() == 0 || Integer.parseInt(Scrip) >= 800000 || scripname.length() == 0) {
                            img_watch_add.setVisibility(View.GONE);
                        } else {
                            img_watch_add.setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        img_watch_add.setVisibility(View.INVISIBLE);
                    }

                    lbldatetime.setText(strAry[16]);

                    lblScripCategory.setText(strAry[23]);

                    // The status label and its caption are shown only for a real value; an empty
                    // or "-" field leaves their layout visibility unchanged.
                    if(!strAry[24].equals("") && !strAry[24].equals("-"))
                    {
                        lblScripStatusdisp.setVisibility(View.VISIBLE);
                        lblScripStatus.setVisibility(View.VISIBLE);
                        lblScripStatus.setText(strAry[24]);
                    }

                    if(!strAry[26].equals("") && !strAry[26].equals("-"))
                    {

                        lblScripGSM.setVisibility(View.VISIBLE);
                        // Turns each two-character backslash-n sequence in the text into a real
                        // line break.
                        String strGSM = strAry[26].replace("\\n", "\n");
                        lblScripGSM.setText(strGSM);
                    }

                } else {
                    // A null quote leaves the header as it is.
                    System.out.println("No Data found!!!");
                }

            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetQuoteInnerFragment.DownloadGetQuote):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Starts the JSON scrip-data download that fills the name, price, code and change labels.
     */
    private void fetchScripsData(String scrip) {

        DownloadScripsData downloadData = new DownloadScripsData(scrip);
        downloadData.execute();
    }

    public class DownloadScripsData extends AsyncTask<Void, Void, String> {
        private String scrip;

        public DownloadScripsData(String scrip) {
            this.scrip = scrip;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... args) {
            String result = "";
            Fetch fetch = null;
            try {

                fetch = new Fetch();

                // Passes the field list exactly as given. Any exception leaves result as "", which
                // onPostExecute skips.
                result = fetch.getScripData(scrip, "1,2,3,4,11,12");
            } catch (Exception e) {
                Log.e(App.TAG,
                        "Error(GetQuoteInnerFragment.DownloadScripsData1):" + Utilities.printErrorStack(e));
                e.printStackTrace();
            }
            return result;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // An empty result, as from a failed fetch, skips the update.
                if (result.length() > 0 && (!scrip.equals("") || scrip != null)) {

                    JSONArray jArray = new JSONArray(result);

                    // Only the first array element is read. An empty array makes getJSONObject(0)
                    // throw, and the catch below handles it.
                    JSONObject jObj = jArray.getJSONObject(0);

                    if (jObj != null && jObj.length() > 0) {

                        StringBuilder sbConverter = new StringBuilder();
                        Formatter fmtTendencies = new Formatter(sbConverter,
                                Locale.US);

                        lblScripid.setText(jObj.getString("sname"));
                        // The tag holds the raw ltp string that the stream falls back to when it
                        // receives a "-" price.
                        lblSensexValue.setText(Utilities.getFloatFormatedText(jObj.getString("ltp")));
                        lblSensexValue.setTag(jObj.getString("ltp"));
                        lblScripcode.setText(jObj.getString("scode"));

                        float chgval = 0 ;
                        String chgper = "0.0";

                        // chgval stays 0 when the value is "", "-" or "null". A missing key makes
                        // getString throw, and the catch ends the update.
                        if (!jObj.getString("chgval").equalsIgnoreCase("") && !jObj.getString("chgval").equalsIgnoreCase("-") &&  !jObj.getString("chgval").equalsIgnoreCase("null")) {
                            chgval = Float.valueOf(jObj.getString("chgval"));
                        }

                        if ( !jObj.getString("chgper").equalsIgnoreCase("") && !jObj.getString("chgper").equalsIgnoreCase("-") && !jObj.getString("chgper").equalsIgnoreCase("null")) {
                             chgper =  jObj.getString("chgper");
                        }

                        // Unlike the stream, the values are shown unformatted. Example: chgval
                        // "12.5" and chgper "0.8" show green "+12.5" and "+0.8%". A zero change
                        // shows red "0.0" and the default "0.0%".
                        if (chgval > 0) {
                            lblChangeValue.setText("+" + chgval);
                            lblChangePer.setText("+" + chgper + "%");

                            lblChangeValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Green));
                            lblChangePer.setTextColor(ContextCompat.getColor(getContext(), R.color.Green));
                        } else {
                            lblChangeValue.setText("" + chgval);
                            lblChangePer.setText(chgper + "%");

                            lblChangeValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Red));
                            lblChangePer.setTextColor(ContextCompat.getColor(getContext(), R.color.Red));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(App.TAG,
                        "Error(GetQuoteInnerFragment.DownloadScripsData2):"
                                + Utilities.printErrorStack(ex));

            }

        }
    }


    /**
     * Each page is a GetQuotePlaceholder built from its position and type, then given a fresh
     * Bundle with the scrip code and type.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            b.putString("scrips", Scrip);
            b.putString("type", type);
            Fragment fragment = GetQuotePlaceholder.newInstance(position, type);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            // The type match is case-sensitive: EQ gives 8 pages, ETF 7, MF and DEBT 4 each, and
            // any other type 7. The title fallback uses the seven ETF names, so those counts line
            // up.
            if (type.equals("EQ"))
                return 8;
            else if (type.equals("ETF"))
                return 7;
            else if (type.equals("MF"))
                return 4;
            else if (type.equals("DEBT"))
                return 4;
            else
                return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An unknown type takes the ETF names, matching the seven-page default count.
            if (type.equals("EQ")) return getInnerEquityTabName(position);
            else if (type.equals("ETF")) return getInnerETFTabName(position);
            else if (type.equals("MF")) return getInnerMFabName(position);
            else if (type.equals("DEBT")) return getInnerDEBTTabName(position);

            return getInnerETFTabName(position);
        }
    }


    /**
     * Maps equity pages to titles. Positions outside 0 to 7 fall back to the stock trading label,
     * as in the three helpers below.
     */
    private String getInnerEquityTabName(int tabPositions) {
        switch (tabPositions) {
            case 0:
                return this.getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return this.getResources().getString(R.string.lbl_announcements);
            case 2:
                return this.getResources().getString(R.string.lbl_results);
            case 3:
                return this.getResources().getString(R.string.lbl_shp);
            case 4:
                return this.getResources().getString(R.string.lbl_crop_action);
            case 5:
                return this.getResources().getString(R.string.lbl_voting_results);
            case 6:
                return this.getResources().getString(R.string.lbl_bulk_block);
            case 7:
                return this.getResources().getString(R.string.lbl_technical);
        }
        return this.getResources().getString(R.string.lbl_stock_trading);
    }

    /**
     * The same order as equity but without the results tab, which gives seven titles.
     */
    private String getInnerETFTabName(int tabPositions) {
        switch (tabPositions) {
            case 0:
                return this.getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return this.getResources().getString(R.string.lbl_announcements);
            case 2:
                return this.getResources().getString(R.string.lbl_shp);
            case 3:
                return this.getResources().getString(R.string.lbl_crop_action);
            case 4:
                return this.getResources().getString(R.string.lbl_voting_results);
            case 5:
                return this.getResources().getString(R.string.lbl_bulk_block);
            case 6:
                return this.getResources().getString(R.string.lbl_technical);
        }
        return this.getResources().getString(R.string.lbl_stock_trading);
    }

    /**
     * Four titles for funds: trading, announcements, corporate action and technical.
     */
    private String getInnerMFabName(int tabPositions) {

        switch (tabPositions) {
            case 0:
                return this.getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return this.getResources().getString(R.string.lbl_announcements);
            case 2:
                return this.getResources().getString(R.string.lbl_crop_action);
            case 3:
                return this.getResources().getString(R.string.lbl_technical);

        }
        return this.getResources().getString(R.string.lbl_stock_trading);
    }

    /**
     * Debt puts its other-info tab at position 1, ahead of announcements.
     */
    private String getInnerDEBTTabName(int tabPositions) {
        switch (tabPositions) {
            case 0:
                return this.getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return this.getResources().getString(R.string.lbl_other_info);
            case 2:
                return this.getResources().getString(R.string.lbl_announcements);
            case 3:
                return this.getResources().getString(R.string.lbl_technical);
        }
        return this.getResources().getString(R.string.lbl_stock_trading);
    }
}
