/*
 * Shows a quote screen for one scrip named in the launching intent. The screen has a header of
 * price, change, code, category, status and GSM labels, and a tabbed pager whose tab count and
 * titles depend on the "type" extra. onCreate reads the extras, builds the toolbar and pager, and
 * wires the click handlers. It then starts two background downloads: DownloadGetQuote fills the
 * descriptive labels from comma-separated text, and DownloadScripsData fills price and change from
 * JSON. socketStreaming then opens a websocket that keeps updating the same price and change
 * labels from pipe-delimited messages until a non-3 mode arrives or onDestroy closes it.
 */
package com.mellero.bse.mobile.rumitrade;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.fragments.GraphSensexHeatMap;
import com.mellero.bse.mobile.placeholder.GetQuotePlaceholder;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuoteActivity extends AppCompatActivity {

    /**
     * Scrip code from the "scrips" extra; it feeds the top-event URL, the portfolio insert, the
     * graph intent, both downloads and the socket subscription, and DownloadGetQuote parses it as
     * an integer.
     */
    private String Scrip;
    /**
     * Picks the tab count and tab titles in SectionsPagerAdapter, which compares it
     * case-sensitively, while DownloadGetQuote compares it against "Debt" ignoring case.
     */
    private String type;
    private String scripName;
    private HomeActivity actHome;
    private ImageView img_watch_add;

    /**
     * Name taken from field 2 of the quote download; it stays null until that download succeeds,
     * and the watch-add click reads it.
     */
    private String scripname;
    private TextView lbltitle, lblChangeValue, lblChangePer, lbldatetime, lblScripid, lblScripcode, lblScripCategorydisp,
            lblScripStatusdisp, lblSensexValue, lblScripStatus, lblScripCategory, lblScripGSM;
    /**
     * Set in onCreate to show exactly two fraction digits.
     */
    NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
    /**
     * Created in socketStreaming; closed by a stream message whose mode is not 3, or in onDestroy.
     */
    private Socket socket;
    public LinearLayout top_event_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception in this block skips the rest of the setup, including both downloads, but
        // socketStreaming still runs after the catch.
        try {
            setContentView(R.layout.activity_get_quote);
            // If the intent carries no extras, the getString call throws, and the catch below ends
            // setup here.
            Bundle extras = getIntent().getExtras();
            Scrip = extras.getString("scrips");
            type = extras.getString("type");
            scripName = extras.getString("scripName");
            nFormat.setMaximumFractionDigits(2);
            nFormat.setMinimumFractionDigits(2);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setTitle(scripName);

            App.sendFirebaseAnalytics("EquityGetQuote");

            // The adapter reads the Scrip and type fields on demand, so both must be assigned
            // before it is attached.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

            // The pager opens on the childTabPos of the last back-stack entry, and this is set
            // before the tabs are linked so the tab strip picks up that position.
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);

            // Linking the tabs pulls their titles from SectionsPagerAdapter.getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);

            lblSensexValue = (TextView) findViewById(R.id.lblSensexValue);
            lbldatetime = (TextView) findViewById(R.id.lbldatetime);
            top_event_layout = (LinearLayout) findViewById(R.id.topeventlayout);

            // Asks the home activity to add fragment 204, passing this scrip's page URL under the
            // "scrips" key.
            top_event_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = "http://m.bseindia.com/StockReachApp.aspx?scripcd=" + Scrip;
                    Log.d(App.TAG, "URI top event:-" + uri);
                    if (uri != null && uri.length() > 1) {
                        Bundle b = new Bundle();
                        b.putString("scrips", uri);
                        App.homeActivity.addFragment(204, b);
                    }
                }
            });

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab arg0) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab arg0) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab arg0) {

                }
            });

            // setTextsize binds most of the label fields that the downloads and the stream write
            // to, so it has to run before them; it also uses lblSensexValue, which is bound just
            // above.
            setTextsize();
            img_watch_add = (ImageView) findViewById(R.id.imgPlus);
            ImageView img_graph = (ImageView) findViewById(R.id.img_graph);
            // Kept hidden until DownloadGetQuote decides whether this scrip may be added.
            img_watch_add.setVisibility(View.INVISIBLE);

            img_watch_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty name shows a toast instead of saving; a null name, before the quote
                    // download has filled it, throws and the exception is only logged.
                    try {
                        // saving scrip in database
                        if (!scripname.equalsIgnoreCase(""))
                            HomeActivity.db.addToPortfolioDirect(new PortfolioItem(Scrip, scripname, 0, 0.0, "")).booleanValue();
                        else
                            Toast.makeText(App.getContext(), R.string.msg_scrip_error_pw, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(GetQuoteInnerFragment.onCreateView1):" + Utilities.printErrorStack(e));
                    }
                }
            });

            img_graph.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The graph screen receives this scrip code with isScripCode set to true.
                        Intent intent = new Intent(GetQuoteActivity.this, GraphSensexHeatMap.class);
                        intent.putExtra("strIndexScripCode", Scrip);
                        intent.putExtra("isScripCode", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(GetQuoteInnerFragment.onCreateView2):" + Utilities.printErrorStack(e));
                    }
                }
            });

            // The two tasks write separate labels, but DownloadScripsData and the stream both
            // write price, code and change, so whichever of them runs last decides what is shown.
            new DownloadGetQuote(Scrip).execute("");
            fetchScripsData(Scrip);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so streaming starts even when the setup above failed.
        socketStreaming();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The Up arrow simply finishes this activity, returning to whatever is beneath it.
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    private void socketStreaming() {
        try {
            Log.d(App.TAG, "=== socketStreaming ===");
            // One OkHttpClient serves both as the global default factory for socket.io and as this
            // socket's own call and websocket factory.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            // Websocket transport only, with no polling upgrade; forceNew gives this activity its
            // own manager instead of sharing a connection.
            opts.transports = new String[]{"websocket"};
            opts.upgrade = false;
            opts.forceNew = true;

            socket = IO.socket(AppConstants.streamUrl("https://streamlive.bseindia.com/"), opts);

            // All handlers are registered before connect() so that no early event is missed.
            socket.on("disconnect", new Emitter.Listener() {
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Disconnected StreamingCode ===");
                }
            }).on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(App.TAG, "=== Socket Connected StreamingCode ===");

                    // On every connect or reconnect, two joinChannel messages go out in order: the
                    // first names the channel, and the second carries an array holding only this
                    // scrip's code.
                    JSONObject json = new JSONObject();
                    JSONObject json1 = new JSONObject();

                    JSONArray array = new JSONArray();

                    try {
                        array.put(Scrip);
                        json.put("channel", "EQM");
                        json1.put("scripcodes", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(App.TAG, "=== Json 1 : " + json1);
                    socket.emit("joinChannel", json);
                    socket.emit("joinChannel", json1);
                }
            }).on("streamingCodeM", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        // Socket callbacks arrive off the main thread, so label updates are posted
                        // to the UI thread through the home activity.
                        App.homeActivity.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    Log.d(App.TAG, "=== Socket streamingCodeM ! ===" + args[0]);
                                    // Fields 0, 6, 7 and 8 of the pipe-split message are used; a
                                    // message with fewer than nine fields throws, and the catch
                                    // below drops it.
                                    String[] data = args[0].toString().split("\\|");
                                    int mode = 0;
                                    String ltp = data[7].trim(), isnumber = data[6].trim();
                                    String prev = data[8].trim();
                                    String scripcode = data[0].trim();

                                    try {
                                        // If field 7 does not parse, mode stays 0, which takes the
                                        // closing branch below.
                                        mode = Integer.parseInt(ltp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // mode 3 updates the quote; any other value stops streaming
                                    if (mode == 3) {
                                        // A "-" value means there is no new price, so the last
                                        // shown raw value stored in the label's tag is reused;
                                        // with no tag yet, the exception drops the message.
                                        if (isnumber.equals("-")) {
                                            isnumber = lblSensexValue.getTag().toString();
                                        }
                                        // Example: value "1,250.50" and prev "1200" give newvalue
                                        // 1250.5, chgval 50.5 and chgper 50.5/1200*100 ≈ 4.21,
                                        // shown green with a plus sign. A prev of 0 yields
                                        // infinity or NaN rather than an exception.
                                        float newvalue = Float.parseFloat(isnumber.replace(",", ""));
                                        float oldvalue = Float.parseFloat(prev);
                                        float chgval = (float) (newvalue - oldvalue);
                                        float chgper = (float) (chgval / oldvalue * 100);
                                        lblSensexValue.setText(Utilities.getFloatFormatedText(isnumber));
                                        // The raw text, commas included, is kept as the tag so
                                        // that a later "-" message can reuse it; the commas are
                                        // stripped again when it is parsed.
                                        lblSensexValue.setTag(isnumber);
                                        lblScripcode.setText(scripcode);
                                        // A zero change takes the else branch and is shown red
                                        // with no sign.
                                        if (chgval > 0) {
                                            lblChangeValue.setText("+" + Utilities.getFloatFormatedText("" + chgval));
                                            lblChangePer.setText("+" + Utilities.getFloatFormatedText("" + chgper) + "%");

                                            lblChangeValue.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Green));
                                            lblChangePer.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Green));

                                        } else {
                                            lblChangeValue.setText(Utilities.getFloatFormatedText("" + chgval));
                                            lblChangePer.setText(Utilities.getFloatFormatedText("" + chgper) + "%");

                                            lblChangeValue.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Red));
                                            lblChangePer.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Red));

                                        }
                                    } else {
                                        if (socket != null)
                                            socket.close();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });
            socket.connect();
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Binds the header labels and sizes them relative to Sizes.textDataSize: title and price 1
     * smaller, change and detail labels 3 smaller, date 4 smaller.
     */
    private void setTextsize() {
        try {
            lbltitle = (TextView) findViewById(R.id.lbltitle);
            lblChangeValue = (TextView) findViewById(R.id.lblChangeValue);
            lblChangePer = (TextView) findViewById(R.id.lblChangePer);
            lbldatetime = (TextView) findViewById(R.id.lbldatetime);
            lblScripid = (TextView) findViewById(R.id.lblScripid);
            lblScripcode = (TextView) findViewById(R.id.lblScripcode);
            lblScripStatus = (TextView) findViewById(R.id.lblScripStatus);
            lblScripCategory = (TextView) findViewById(R.id.lblScripCategory);
            lblScripStatusdisp = (TextView) findViewById(R.id.lblScripStatusdisp);
            lblScripCategorydisp = (TextView) findViewById(R.id.lblScripCategorydisp);
            lblScripGSM = (TextView) findViewById(R.id.lblScripGSM);
            TextView lblScripiddisp = (TextView) findViewById(R.id.lblScripiddisp);
            TextView lblScripcodedisp = (TextView) findViewById(R.id.lblScripcodedisp);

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
            Log.e(App.TAG, "Error(setTextsize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Fetches the quote text on a background thread and parses it on the UI thread; its own Scrip
     * field holds the code passed in, which shadows the activity field.
     */
    private class DownloadGetQuote extends AsyncTask<String, Void, String> {
        String Scrip = "";

        private DownloadGetQuote(String Scrip) {
            this.Scrip = Scrip;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String getQuoteData = getQuoteData(Scrip);
            Log.d(App.TAG, "getQuoteData === " + getQuoteData);
            return getQuoteData;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // drop any trailing markup after the comma-separated data
                    int cssindex = result.indexOf("<!");
                    String resurl[] = {"", ""};
                    // The markup is cut wherever the marker appears; at index 0 nothing is kept,
                    // and without it the whole text is kept. Example: "a,b,c<!--x" becomes
                    // "a,b,c".
                    if (cssindex >= 0) {
                        resurl[0] = result.substring(0, cssindex);
                    } else {
                        resurl[0] = result;
                    }
                    String[] strScips = resurl[0].split("\\,");
                    // Debt-type scrips, matched ignoring case, take their title from field 28 and
                    // all others from field 2; a shorter array throws, and the remaining labels
                    // stay unset.
                    if (type.equalsIgnoreCase("Debt")) {
                        lbltitle.setText(strScips[28]);
                    } else {
                        lbltitle.setText(strScips[2]);
                    }
                    // The name always comes from field 2, whatever the type.
                    scripname = strScips[2];
                    // The add button appears only for a non-empty name and a numeric code below
                    // 800000; "500112" shows it and "800001" hides it. A non-numeric code throws,
                    // so the button keeps its initial invisible state.
                    if (Scrip.length() != 0 && Integer.parseInt(Scrip) < 800000 && scripname.length() != 0)
                        img_watch_add.setVisibility(View.VISIBLE);
                    else
                        img_watch_add.setVisibility(View.GONE);
                    lbldatetime.setText(strScips[16]);
                    lblScripCategory.setText(strScips[23]);
                    // The status and GSM labels are shown only when their field is neither empty
                    // nor "-"; this method never hides them again.
                    if (!strScips[24].equals("") && !strScips[24].equals("-")) {
                        lblScripStatusdisp.setVisibility(View.VISIBLE);
                        lblScripStatus.setVisibility(View.VISIBLE);
                        lblScripStatus.setText(strScips[24]);
                    }
                    if (!strScips[26].equals("") && !strScips[26].equals("-")) {
                        lblScripGSM.setVisibility(View.VISIBLE);
                        // Turns each literal backslash-n pair in the text into a real line break.
                        lblScripGSM.setText(strScips[26].replace("\\n", "\n"));
                    }
                } else
                    System.out.println("No Data found!!!");
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetQuoteInnerFragment.DownloadGetQuote):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * Supplies the pager with one placeholder fragment per tab, plus the tab count and titles, all
     * chosen by the type field.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // setArguments runs after newInstance, so this bundle, holding scrips and type, is the
            // one the fragment sees.
            Bundle b = new Bundle();
            b.putString("scrips", Scrip);
            b.putString("type", type);
            Fragment fragment = GetQuotePlaceholder.newInstance(position, type);
            fragment.setArguments(b);
            return fragment;
        }


        @Override

        public int getCount() {

            // Each count must match its title helper: EQ 8 and ETF 7, MF 4 and DEBT 4. Any other
            // type, including a differently cased "Debt", gets 7 tabs with ETF titles.
            if (type.equals("EQ")) {
                return 8;
            } else if (type.equals("ETF")) {
                return 7;
            } else if (type.equals("MF")) {
                return 4;
            } else if (type.equals("DEBT")) {
                return 4;
            } else {
                return 7;
            }

        }


        @Override

        public CharSequence getPageTitle(int position) {
            if (type.equals("EQ")) {
                return getInnerEquityTabName(position);
            } else if (type.equals("ETF")) {
                return getInnerETFTabName(position);
            } else if (type.equals("MF")) {
                return getInnerMFabName(position);
            } else if (type.equals("DEBT")) {
                return getInnerDEBTTabName(position);
            } else {
                return getInnerETFTabName(position);

            }
        }

    }

    /**
     * Performs the fetch synchronously; it is called only from DownloadGetQuote.doInBackground,
     * off the main thread.
     */
    private String getQuoteData(String scrip) {
        String getQuoteData = "";

        Fetch fetch = new Fetch();
        getQuoteData = fetch.getQuote(scrip);

        return getQuoteData;
    }


    /**
     * Sends leaveChannel with an empty payload before closing, so the server is told before the
     * socket goes away.
     */
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.emit("leaveChannel", "");
            socket.close();
        }
    }

    /**
     * Fetches the JSON scrip data for the given code and fills the price, code and change labels
     * from the first array element.
     */
    public class DownloadScripsData extends AsyncTask<Void, Void, String> {

        private String scrip;

        public DownloadScripsData(String scrip) {
            this.scrip = scrip;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response = "";
            try {
                Fetch fetch = new Fetch();
                // The second argument is passed to the fetch unchanged; any exception leaves the
                // response empty, and onPostExecute then skips it.
                response = fetch.getScripData(scrip, "1,2,3,4,11,12");
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetQuoteInnerFragment.DownloadScripsData1):" + Utilities.printErrorStack(e));
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            try {
                if (resp.length() > 0 && (!scrip.equals("") || scrip != null)) {
                    JSONArray scripsArray = new JSONArray(resp);
                    // Only the first element is used; a missing key among sname, ltp, scode,
                    // chgval and chgper throws, and the labels after it stay unset.
                    JSONObject current_scrip = scripsArray.getJSONObject(0);

                    if (current_scrip != null && current_scrip.length() > 0) {

                        Formatter fmt = new Formatter(new StringBuilder(), Locale.US);

                        lblScripid.setText(current_scrip.getString("sname"));

                        lblSensexValue.setText(Utilities.getFloatFormatedText(current_scrip.getString("ltp")));
                        // The raw ltp string becomes the tag that the stream handler falls back to
                        // when a message carries "-".
                        lblSensexValue.setTag(current_scrip.getString("ltp"));
                        lblScripcode.setText(current_scrip.getString("scode"));

                        float chgval = 0;
                        String chgper = "0.0";
                        // Values "", "-" or "null" (any case) leave chgval at 0 and chgper at
                        // "0.0", which shows a red "0.0" and "0.0%". Sign and colour follow chgval
                        // alone: chgval "-3.25" with chgper "-1.10" shows red "-3.25" and
                        // "-1.10%".
                        if (!current_scrip.getString("chgval").equalsIgnoreCase("") && !current_scrip.getString("chgval").equalsIgnoreCase("-") && !current_scrip.getString("chgval").equalsIgnoreCase("null"))
                            chgval = Float.valueOf(current_scrip.getString("chgval"));
                        if (!current_scrip.getString("chgper").equalsIgnoreCase("") && !current_scrip.getString("chgper").equalsIgnoreCase("-") && !current_scrip.getString("chgper").equalsIgnoreCase("null"))
                            chgper = current_scrip.getString("chgper");

                        if (chgval > 0) {
                            lblChangeValue.setText("+" + chgval);
                            lblChangePer.setText("+" + chgper + "%");
                            lblChangeValue.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Green));
                            lblChangePer.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Green));
                        } else {
                            lblChangeValue.setText("" + chgval);
                            lblChangePer.setText(chgper + "%");
                            lblChangeValue.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Red));
                            lblChangePer.setTextColor(ContextCompat.getColor(GetQuoteActivity.this, R.color.Red));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetQuoteInnerFragment.DownloadScripsData2):" + Utilities.printErrorStack(e));
            }

        }
    }

    /**
     * Starts DownloadScripsData for the code; the result arrives on the UI thread in
     * onPostExecute.
     */
    private void fetchScripsData(String scrips) {
        new DownloadScripsData(scrips).execute();
    }

    /**
     * Titles for the eight equity tabs; a position outside 0–7 falls back to the first title.
     */
    private String getInnerEquityTabName(int position) {
        switch (position) {
            case 0:
                return getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return getResources().getString(R.string.lbl_announcements);
            case 2:
                return getResources().getString(R.string.lbl_results);
            case 3:
                return getResources().getString(R.string.lbl_shp);
            case 4:
                return getResources().getString(R.string.lbl_crop_action);
            case 5:
                return getResources().getString(R.string.lbl_voting_results);
            case 6:
                return getResources().getString(R.string.lbl_bulk_block);
            case 7:
                return getResources().getString(R.string.lbl_technical);
            default:
                return getResources().getString(R.string.lbl_stock_trading);
        }
    }

    /**
     * ETF titles match the equity list without the results tab, so from position 2 onward each
     * title sits one index earlier than in the equity list.
     */
    private String getInnerETFTabName(int position) {
        switch (position) {
            case 0:
                return getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return getResources().getString(R.string.lbl_announcements);
            case 2:
                return getResources().getString(R.string.lbl_shp);
            case 3:
                return getResources().getString(R.string.lbl_crop_action);
            case 4:
                return getResources().getString(R.string.lbl_voting_results);
            case 5:
                return getResources().getString(R.string.lbl_bulk_block);
            case 6:
                return getResources().getString(R.string.lbl_technical);
            default:
                return getResources().getString(R.string.lbl_stock_trading);
        }
    }

    /**
     * The four mutual-fund titles; this list also serves as a fallback set and ends with the
     * technical tab.
     */
    private String getInnerMFabName(int position) {
        switch (position) {
            case 0:
                return getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return getResources().getString(R.string.lbl_announcements);
            case 2:
                return getResources().getString(R.string.lbl_crop_action);
            case 3:
                return getResources().getString(R.string.lbl_technical);
            default:
                return getResources().getString(R.string.lbl_stock_trading);
        }
    }

    /**
     * Debt tabs add the other-info title at position 1, which moves announcements to 2 and
     * technical to 3.
     */
    private String getInnerDEBTTabName(int position) {
        switch (position) {
            case 0:
                return getResources().getString(R.string.lbl_stock_trading);
            case 1:
                return getResources().getString(R.string.lbl_other_info);
            case 2:
                return getResources().getString(R.string.lbl_announcements);
            case 3:
                return getResources().getString(R.string.lbl_technical);
            default:
                return getResources().getString(R.string.lbl_stock_trading);
        }
    }

}
