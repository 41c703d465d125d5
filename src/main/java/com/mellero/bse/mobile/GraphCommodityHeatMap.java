/*
 * Shows an intraday price line chart for one commodity or currency scrip in a fullscreen activity.
 * onCreate reads the scrip code, name, expiry date and a market flag from the launching intent,
 * builds an empty chart, then starts DownloadChart. The task shows a progress bar and fetches a
 * JSON string off the main thread. When it finishes, it rebuilds the chart and hands the text to
 * setData_1d_Scrip, which fills the chart, the title, and the current time and value labels. A
 * later tap on the chart updates those same labels from the tapped point.
 */
package com.mellero.bse.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.fragments.MarkerViewGraph;
import com.mellero.bse.mobile.utility.Utilities;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GraphCommodityHeatMap extends AppCompatActivity {

    /**
     * Set once from the intent extras in onCreate; flag chooses which feed getData calls, and
     * Scripname becomes the chart title.
     */
    private String in_IndexScripCode, Scripname, expDate, flag;
    private Context context;
    /**
     * Replaced by a new chart on each initGraph call; setData_1d_Scrip and the tap listener act on
     * whichever chart is current.
     */
    private LineChart mChart;
    private TextView imtitle, yvalue, xvalue;
    private LinearLayout chartlayout;
    private ProgressBar mProgressBar;
    private Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_linechart_commodity);

            context = GraphCommodityHeatMap.this;
            mhandler = new Handler();

            final Bundle extras = getIntent().getExtras();
            in_IndexScripCode = extras.getString("strIndexScripCode");
            Scripname = extras.getString("Scripname");
            expDate = extras.getString("expDate");
            flag = extras.getString("flag");
            // init must run before initGraph, which clears chartlayout. Both must run before the
            // task, whose onPreExecute and onPostExecute use these views.
            init();
            initGraph();
            new DownloadChart(in_IndexScripCode, expDate).execute("");
            App.sendFirebaseAnalytics("GraphCommodity");

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GraphCommodityHeatMap.onCreate):" + Utilities.printErrorStack(e));
        }
    }

    public void init() {
        try {
            imtitle = (TextView) findViewById(R.id.imtitle);
            yvalue = (TextView) findViewById(R.id.yvalue);
            xvalue = (TextView) findViewById(R.id.xvalue);
            chartlayout = (LinearLayout) findViewById(R.id.chartlayout);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GraphCommodityHeatMap.init):" + Utilities.printErrorStack(e));
        }
    }

    public void initGraph() {
        try {
            // Clears the container so the progress bar or an earlier chart is dropped before the
            // new chart is built; the chart itself is added to the layout only in
            // setData_1d_Scrip.
            chartlayout.removeAllViews();
            mChart = new LineChart(context);
            mChart.setDrawLegend(false);
            mChart.setDescription("");
            mChart.setHighlightEnabled(true);
            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setPinchZoom(true);
            mChart.setDrawGridBackground(true);
            mChart.setNoDataText("BSE : No Data Available");
            // Only the left Y axis is shown; it carries the price formatter and the previous-close
            // limit line.
            mChart.getAxisRight().setEnabled(false);
            // Animates along X over 2000 ms; the Y duration is 0.
            mChart.animateXY(2000, 0);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
            mChart.setValueTypeface(font);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setTypeface(font);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTypeface(font);
            leftAxis.setLabelCount(5);
            leftAxis.setDrawGridLines(true);
            // Lets the axis range follow the data instead of starting at zero; setData_1d_Scrip
            // later pins the range to the day's low and high.
            leftAxis.setStartAtZero(false);
            leftAxis.setDrawAxisLine(true);

            leftAxis.setFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v) { //used for the format of  Y AXIS values
                    // Labels are rounded to whole numbers with grouping kept, e.g. 1234.6 shows as
                    // 1,235.
                    final Locale location = new Locale("en_US");
                    NumberFormat formatter = NumberFormat.getInstance(location);
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(0);
                    return formatter.format(v);
                }
            });

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GraphCommodityHeatMap.initGraph):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Inflates R.menu.main into the action bar; onOptionsItemSelected below consumes every item
     * without acting on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for any item, so a selection is reported as handled and nothing else
        // happens.
        return true;
    }

    /**
     * Runs one fetch per instance: onPreExecute swaps in a progress bar, doInBackground calls
     * getData off the main thread, and onPostExecute parses the result on the main thread.
     */
    private class DownloadChart extends AsyncTask<String, Void, String> {
        String indexScripcode, date;

        public DownloadChart(String indexScripcode, String date) {
            this.indexScripcode = indexScripcode;
            this.date = date;
        }

        @Override
        protected void onPreExecute() {

            // The runnable runs on the main thread through the handler created in onCreate; the
            // progress bar stays until onPostExecute's initGraph clears the layout.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        chartlayout.removeAllViews();
                        mProgressBar = new ProgressBar(context);
                        chartlayout.addView(mProgressBar);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(GraphCommodityHeatMap.DownloadChart1):" + Utilities.printErrorStack(e));
                    }
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            String strData = getData();
            return strData;
        }

        /**
         * Picks the feed by flag, ignoring case: "comm" fetches commodity data and "curr" currency
         * data. Any other flag yields "", which setData_1d_Scrip cannot parse as JSON.
         */
        private String getData() {
            Fetch f = new Fetch();
            if (flag.equalsIgnoreCase("comm"))
                return f.getCommodityScripGraph(indexScripcode, date);
            else if (flag.equalsIgnoreCase("curr"))
                return f.getCurrScripGraph(indexScripcode, date);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (s != null) {
                    String str;
                    // Drops everything from the first "<!" onward, such as markup trailing the
                    // JSON. A response that starts with "<!" (index 0) becomes empty.
                    int index = s.indexOf("<!");
                    if (index >= 0)
                        str = s.substring(0, index);
                    else
                        str = s;
                    // Rebuilding the chart here removes the progress bar and any earlier data
                    // before the new series is added.
                    initGraph();
                    setData_1d_Scrip(str);
                } else {
                    // On null, initGraph is skipped, so the progress bar stays in place and
                    // nothing is charted.
                    System.out.println("No Data Found");
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GraphCommodityHeatMap.DownloadChart2):" + Utilities.printErrorStack(e));
            }

        }

    }

    /**
     * Expects a JSON object with PrevClose, LowVal, HighVal, CurrTime, CurrVal and CommGraphData.
     * CommGraphData is a string that itself holds a JSON array of points with dttm and LTP. A
     * missing key or bad number outside the per-point try throws, is logged, and leaves the chart
     * out of the layout.
     */
    private void setData_1d_Scrip(String str) {
        try {
            // Parsing happens before the length check, so text that is not a JSON object,
            // including "", throws here.
            JSONObject objJson = new JSONObject(str);
            if (str.length() > 1) {
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                Float pvCloseF = Float.valueOf(objJson.getString("PrevClose"));
                Float Minf = Float.valueOf(objJson.getString("LowVal"));
                Float Maxf = Float.valueOf(objJson.getString("HighVal"));
                imtitle.setText(Scripname);
                // Reformats the 12-hour dd/MM/yyyy hh:mm:ss aa stamp as a 24-hour HH:mm label, the
                // same form used for each point below.
                String timestamp = Utilities.getFormatedDate("dd/MM/yyyy hh:mm:ss aa", "HH:mm", objJson.getString("CurrTime"));
                xvalue.setText(timestamp);
                yvalue.setText(objJson.getString("CurrVal"));

                // X index for each point. It advances even when a point's LTP fails, so entries
                // keep the index of their labels in xVals. Example: with LTP values "10", "",
                // "12", xVals gets three labels and entries sit at x 0 and 2, leaving a gap at 1.
                int count = 0;
                String temp = objJson.getString("CommGraphData");
                Log.d(App.TAG, "Str === " + temp);
                JSONArray a = new JSONArray(temp);
                for (int i = 0; i < a.length(); i++) {
                    JSONObject c = a.getJSONObject(i);
                    String time = Utilities.getFormatedDate("dd/MM/yyyy hh:mm:ss aa", "HH:mm", c.getString("dttm"));
                    xVals.add(time);
                    try {
                        // The time label is stored as the entry's data so a tap can show it in
                        // xvalue.
                        yVals.add(new Entry(Float.valueOf(c.getString("LTP")), count, time));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    count++;
                }

                LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
                set1.setCubicIntensity(0.2f);
                set1.setDrawFilled(true);
                set1.setDrawCircles(false);
                set1.setLineWidth(2f);
                set1.setCircleSize(5f);
                set1.setHighLightColor(context.getResources().getColor(R.color.graph_gray));
                set1.setColor(context.getResources().getColor(R.color.graph_skyblue));
                set1.setFillColor(context.getResources().getColor(R.color.graph_skyblue));
                set1.setDrawValues(false);
                set1.setDrawCubic(false);
                ArrayList<LineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the datasets
                // create a data object with the datasets
                LineData data = new LineData(xVals, dataSets);
                // set the marker to view graph
                mChart.setDrawMarkerViews(true);
                mChart.setMarkerView(new MarkerViewGraph(context));

                // y-axis limit line at the previous close
                LimitLine llYAxis = new LimitLine(pvCloseF, "");
                llYAxis.setLineWidth(1.5f);
                llYAxis.setTextSize(10f);
                YAxis yAxis = mChart.getAxisLeft();
                yAxis.removeAllLimitLines();
                yAxis.addLimitLine(llYAxis);
                // Pins the Y range to the response's HighVal and LowVal rather than to the plotted
                // points.
                yAxis.setAxisMaxValue(Maxf);
                yAxis.setAxisMinValue(Minf);
                // Attached on each data load because initGraph created a fresh chart without a
                // listener.
                setMPchartListener();
                mChart.setData(data);
            }
            // The chart enters the layout only here, after its data, marker and axis limits are
            // set.
            chartlayout.addView(mChart);
            // Forces a redraw with the new data and axis limits.
            mChart.invalidate();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GraphCommodityHeatMap.setData_1d_Scrip):" + Utilities.printErrorStack(e));
        }
    }

    public void setMPchartListener() {
        try {
            mChart.setOnChartGestureListener(new OnChartGestureListener() {
                @Override
                public void onChartSingleTapped(MotionEvent me) {
                    // Any failure in finding or reading the touched entry is ignored, leaving the
                    // labels unchanged.
                    try {
                        // These are coordinates relative to the chart view.
                        Entry en = mChart.getEntryByTouchPoint(me.getX(), me.getY());
                        // Data holds the HH:mm label attached in setData_1d_Scrip.
                        xvalue.setText(en.getData().toString());
                        yvalue.setText("" + en.getVal());
                    } catch (Exception e) {
                    }
                }

                // Only single taps update the labels; this and the remaining gesture callbacks are
                // empty.
                @Override
                public void onChartLongPressed(MotionEvent me) {

                }

                @Override
                public void onChartDoubleTapped(MotionEvent me) {

                }

                @Override
                public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                }
            });
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GraphCommodityHeatMap.setMPchartListener):" + Utilities.printErrorStack(e));
        }
    }

}
