/*
 * Shows a price line chart for one index or scrip code passed in the launching intent, using the
 * MPAndroidChart LineChart. Each period button or the date-range submit starts a DownloadChart
 * task, which puts a progress bar in chartlayout and fetches a '#'-separated text result through
 * Fetch on a background thread. The task then trims the result and passes it to chooseFun with the
 * id of the view that started it. chooseFun rebuilds the chart with initGraph and calls the parser
 * for that period, which reads the header record for the title and axis range, turns the data
 * records into x labels and entries, and adds the chart back into the layout. xvalue and yvalue
 * show the latest point after parsing and the tapped point afterwards.
 */
package com.mellero.bse.mobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class GraphSensexHeatMap extends Activity implements View.OnClickListener {

	private TextView  imtitle,xvalue,yvalue,txt_start,txt_end,xvalue_;
	private Button btn_1d,btn_1m,btn_3m,btn_6m,btn_1yr,btn_hidden;
	/**
	 * Code and kind flag read from the intent extras in onCreate; every DownloadChart reuses them,
	 * and in_IsScripCode also picks the 1-day parser and how the date field is split.
	 */
	private String in_IndexScripCode;
	private Boolean in_IsScripCode;
	private Context context;
	private	LineChart mChart;
	private LinearLayout chartlayout;
	private ProgressBar mProgressBar;
	private Handler mhandler;
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;
	private DatePickerDialog datePickerDialog;
	/**
	 * dmy formats the visible date text; requDate formats the yyyyMMdd tag that onClick parses as
	 * an integer.
	 */
	private SimpleDateFormat dmy = new SimpleDateFormat("dd MMM yyyy",Locale.US);
	private SimpleDateFormat requDate = new SimpleDateFormat("yyyyMMdd", new Locale("en_US"));
	private String strStart="",strEnd="";
	/**
	 * Set by the submit branch of onClick before its download starts, and read by setData_dtrange
	 * to decide whether labels carry the year part.
	 */
	private Boolean isMoreThanYr=false;
	/**
	 * sb and formatter are used only by setData_1d_index to build zero-padded minute labels; the
	 * Formatter writes into sb, so sb must be cleared before each format call.
	 */
	private StringBuilder sb=new StringBuilder();
	private Formatter formatter;
	
	public GraphSensexHeatMap(){
		
	}
	
	public GraphSensexHeatMap(HomeActivity activity){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_linechart);
		context = this;
		
		mhandler=new Handler();
		// getExtras() returns null when the intent carries no extras; the resulting exception,
		// like any other here, is only logged and no download starts.
		Bundle extras=getIntent().getExtras();
			in_IndexScripCode=extras.getString("strIndexScripCode");
			in_IsScripCode=extras.getBoolean("isScripCode");
			
			init();
			initGraph();
			// The first chart is the 1-day view: passing R.id.btn_1d as the button id makes
			// chooseFun send the result to a 1-day parser, which matches the underline init gives
			// btn_1d.
			new DownloadChart(in_IndexScripCode, "1", "", "", false, true, in_IsScripCode, R.id.btn_1d).execute("");
			App.sendFirebaseAnalytics("Graph");
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.onCreate):"+ Utilities.printErrorStack(e));
		}
		
	}

	public void init(){
		try{
		imtitle=(TextView)findViewById(R.id.imtitle);
		xvalue=(TextView)findViewById(R.id.xvalue);
		yvalue=(TextView)findViewById(R.id.yvalue);
		xvalue_=(TextView)findViewById(R.id.xvalue_);
		TextView yvalue_=(TextView)findViewById(R.id.yvalue_);
		chartlayout=(LinearLayout)findViewById(R.id.chartlayout);
		
		btn_1d=(Button)findViewById(R.id.btn_1d);
		btn_1m=(Button)findViewById(R.id.btn_1m);
		btn_3m=(Button)findViewById(R.id.btn_3m);
		btn_6m=(Button)findViewById(R.id.btn_6m);
		btn_1yr=(Button)findViewById(R.id.btn_1yr);
		btn_hidden=(Button)findViewById(R.id.btn_hidden);

		txt_start=(TextView)findViewById(R.id.txt_start);
        txt_end=(TextView)findViewById(R.id.txt_end);
        Button btn_submit=(Button)findViewById(R.id.btn_submit);
        
        drawUnderLine(btn_1d);
        
        btn_1d.setOnClickListener(this);
        btn_1m.setOnClickListener(this);
        btn_3m.setOnClickListener(this);
        btn_6m.setOnClickListener(this);
        btn_1yr.setOnClickListener(this);

        txt_end.setOnClickListener(this);
        txt_start.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        
        // Both dialogs open on today's date and cannot go past the current time. Each listener
        // writes the picked day in two forms, e.g. 5 Jan 2015 becomes text "05 Jan 2015" and tag
        // "20150105"; onClick compares the tags as integers.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_start.setText(dmy.format(newDate.getTime()));
                txt_start.setTag(requDate.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        
        
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_end.setText(dmy.format(newDate.getTime()));
                txt_end.setTag(requDate.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.init):"+ Utilities.printErrorStack(e));
		}
	}
	
	public void initGraph()
	{
		try{
		// Removing all views drops the progress bar or the previous chart. The new chart is not
		// added here: the setData methods add it after its data is set.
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
        mChart.getAxisRight().setEnabled(false);
        // Animates along x over 2000 ms and leaves y unanimated.
        mChart.animateXY(2000, 0);
		
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
        mChart.setValueTypeface(tf);
		
		XAxis xAxis=mChart.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTypeface(tf);
		
		leftAxis.setLabelCount(5);
		 leftAxis.setDrawGridLines(true);
		// Lets the left axis start above zero, so its range can follow the header's min and max.
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawAxisLine(true);
		// Axis labels are formatted with no fractional digits, so a value of 27543.6 is labelled
		// with the rounded digits 27544.
		leftAxis.setFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				
				NumberFormat nf=NumberFormat.getInstance(new Locale("en_US"));
                nf.setMinimumFractionDigits(0);
                                      
                nf.setMaximumFractionDigits(0);
		        
		        return nf.format(value);
			}
		});
		
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.initGraph):"+ Utilities.printErrorStack(e));
		}
	}
	/**
	 * Inflates R.menu.main; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Parses the 1-day index result into two series that share one time axis. In each data record,
	 * field 0 holds "date time". A record with a value in field 1 goes to yVal (red). A record
	 * with field 1 empty puts field 2 into yVals (sky blue). Labels are the time cut at its last
	 * colon, e.g. "10:15:00" becomes "10:15".
	 */
	private void setData_1d_index(String result)
	{
		try{
			
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();
		ArrayList<Entry> yVal=new ArrayList<Entry>();
		
		xvalue_.setText("Time:");
		String[] strArr=result.split("\\#");
		if(strArr.length>1){
			// Header record fields: 1 is used as the limit line value, 2 and 3 as the axis min and
			// max, and 4 as the title.
			String[] header=strArr[0].split("\\,");
			Float prvClose=Float.valueOf(header[1]);
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			
			imtitle.setText(header[4]);
			Boolean isFirstVal=true;
			int currTimeindx=0;
			String currTimeStr="";
			// Record 1 is never read. Data starts at record 2, so record i gets x index i-2 in the
			// first series.
			int strt=2;
			for(int i=strt;i<strArr.length;i++){
					String[] str=strArr[i].split("\\,");
					String[] str1=str[0].split(" ");
					str1[1]=str1[1].substring(0, str1[1].lastIndexOf(":"));
						if(str[1].equals(""))
						{
							
							// The first second-series record fills the gap on the axis.
							// currTimeindx is the minute difference from the last first-series
							// time. E.g. 09:18 at index 3 (record 5) and then 09:21 at record 6
							// give currTimeindx 3. That adds filler labels 09:19 and 09:20 at
							// indexes 4 and 5, and puts 09:21 at index (6-3)+3 = 6. Filler labels
							// reuse the hour of the earlier time.
							if(isFirstVal){
								isFirstVal=false;
								currTimeindx=(Integer.parseInt(str1[1].split(":")[1])-Integer.parseInt(currTimeStr.split(":")[1]));
								 String tm[]=currTimeStr.split(":");
								 int limit=Integer.parseInt(tm[1]);
							
								 formatter=new Formatter(sb,Locale.US);
								 // fill the x labels for the minutes missing between the two series
								 for(int k=0;k<currTimeindx-1;k++)
								 {
									 // The Formatter appends into sb, and the string concatenation
									 // takes its whole text, so clearing sb first keeps each label
									 // to its own two digits.
									 sb.setLength(0);
									 xVals.add(tm[0]+":"+formatter.format("%02d", limit+k+1));
								 }
								
							}
							xVals.add(str1[1]);
							// Every later record of this series keeps the same offset, so each
							// entry lines up with its label position in xVals.
							yVals.add(new Entry(Float.valueOf(str[2]), (i-3)+currTimeindx, str1[1]));
							// The readout shows the final record only when that record belongs to
							// the second series.
							if(i==(strArr.length-1)){
								xvalue.setText(str1[1]);
								yvalue.setText(str[2]);
							}
						}else{
							xVals.add(str1[1]);
							yVal.add(new Entry(Float.valueOf(str[1]),i-2, str1[1]));
								// Remembers the latest first-series time for the gap calculation
								// above.
								currTimeStr=str1[1];
						}
					
			}
			
			LineDataSet barDataSet1 = new LineDataSet(yVal, "DataSet 2");
			  barDataSet1.setCubicIntensity(0.2f);
	            barDataSet1.setDrawFilled(true);
	            barDataSet1.setDrawCircles(false);
	            barDataSet1.setLineWidth(2f);
	            barDataSet1.setCircleSize(5f);
	            barDataSet1.setHighLightColor(context.getResources().getColor(R.color.graph_gray));
	            barDataSet1.setColor(context.getResources().getColor(R.color.graph_red));
	            barDataSet1.setFillColor(context.getResources().getColor(R.color.graph_red));
	            barDataSet1.setDrawValues(false);
	            barDataSet1.setDrawCubic(false);
	    
	         LineDataSet barDataSet = new LineDataSet(yVals, "DataSet 1");
	           
	            barDataSet.setCubicIntensity(0.2f);
	            barDataSet.setDrawFilled(true);
	            barDataSet.setDrawCircles(false);
	            barDataSet.setLineWidth(2f);
	            barDataSet.setCircleSize(5f);
	            barDataSet.setHighLightColor(context.getResources().getColor(R.color.graph_gray));
	            barDataSet.setColor(context.getResources().getColor(R.color.graph_skyblue));
	            barDataSet.setFillColor(context.getResources().getColor(R.color.graph_skyblue));
	            barDataSet.setDrawValues(false);
	            barDataSet.setDrawCubic(false);
	            
	            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
	            // The red series is added before the sky-blue one, and both index into the same
	            // xVals.
	            dataSets.add(barDataSet1);
	            dataSets.add(barDataSet);
	            
	            LineData data = new LineData(xVals, dataSets);
	            mChart.setDrawMarkerViews(true); 
	            mChart.setMarkerView(new MarkerViewGraph(context));
	            
	            // A horizontal line is drawn at the header's prvClose value. The axis range is
	            // fixed to the header's min and max rather than taken from the entries.
	            LimitLine ll = new LimitLine(prvClose,"");
				ll.setLineWidth(1.5f);
	            ll.setTextSize(10f);
	            YAxis leftAxis = mChart.getAxisLeft();
	            leftAxis.removeAllLimitLines();
	            leftAxis.addLimitLine(ll);
	            leftAxis.setAxisMaxValue(maxVal);
	            leftAxis.setAxisMinValue(minVal);
			
	    setMPchartListener();
		mChart.setData(data);
     		}
		// The chart is added even when the result has no data records, so its no-data text
		// replaces the progress bar.
		chartlayout.addView(mChart);
		mChart.invalidate();
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_1d_index):"+ Utilities.printErrorStack(e));
		}
	}
	
	/**
	 * Parses a 1-month result into one series and skips records of five characters or fewer. For
	 * scrips, field 0 is cut at the first space before splitting on '/'; for indices it is split
	 * directly. The label joins parts 2 and 1, e.g. "2015/06/30" gives "30/06".
	 */
	private void setData_1m(String result)
	{
		try{
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();

		xvalue_.setText("Date:");
		String[] res=result.split("\\#");
		if(res.length>1)
		{
			String[] header=res[0].split("\\,");
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			imtitle.setText(header[4]);
		
			for(int i=2;i<res.length;i++)
			{
				if(res[i].length()>5)
				{
					String[] str=res[i].split("\\,");
					String[] str1 = null;
					if(in_IsScripCode==true)
					 str1=str[0].split(" ")[0].split("\\/");	
						else
						 str1=str[0].split("\\/");
					
					xVals.add(str1[2]+"/"+str1[1]);
					
					yVals.add(new Entry(Float.valueOf(str[2]), (i-2), str1[2]+"/"+str1[1]));
					
					// For scrips every kept record overwrites the readout, so it ends on the last
					// one; for indices only record res.length-3 sets it.
					if(in_IsScripCode==true){
						xvalue.setText(str1[2]+"/"+str1[1]);
						yvalue.setText(str[2]);
					}else
					{
						if(i==(res.length-3)){
							xvalue.setText(str1[2]+"/"+str1[1]);
							yvalue.setText(str[2]);
						}
					}
					
				}
			}
			
		// setChartData is reached only when the result contains a '#', so an empty result leaves
		// chartlayout empty after initGraph cleared it.
		setChartData(yVals, xVals, minVal, maxVal);
			
	    }
	            
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_1m):"+ Utilities.printErrorStack(e));
		}

}
	/**
	 * Parses like setData_1m, but the axis label is part 1 plus characters 2–3 of part 0, e.g.
	 * "2015/06/30" gives "06/15". The entry data shown on tap and in the readout stays "30/06".
	 */
	private void setData_3m(String result)
	{
		try{
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();
		
		
		xvalue_.setText("Date:");
		String[] res=result.split("\\#");
		if(res.length>1){
			String[] header=res[0].split("\\,");
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			imtitle.setText(header[4]);

			for(int i=2;i<res.length;i++)
			{
				
				if(res[i].length()>5)
				{
					String[] str=res[i].split("\\,");
					String[] str1 = null;
					if(in_IsScripCode==true)
					 str1=str[0].split(" ")[0].split("\\/");	
						else
						 str1=str[0].split("\\/");
					
					xVals.add(str1[1]+"/"+str1[0].substring(2, 4));
					
					yVals.add(new Entry(Float.valueOf(str[2]), (i-2), str1[2]+"/"+str1[1]));
					
					if(in_IsScripCode==true){
						xvalue.setText(str1[2]+"/"+str1[1]);
						yvalue.setText(str[2]);
					}else
					{
						if(i==(res.length-3)){
							xvalue.setText(str1[2]+"/"+str1[1]);
							yvalue.setText(str[2]);
						}
					}
				}
			}
			
		
			
		setChartData(yVals, xVals, minVal, maxVal);
		
	    }
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_3m):"+ Utilities.printErrorStack(e));
		}
	}
	
	/**
	 * Parses exactly as setData_3m does; only the log text differs.
	 */
	private void setData_6m(String result)
	{
		try{
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();
		
		
		xvalue_.setText("Date:");
		String[] res=result.split("\\#");
		if(res.length>1){
			String[] header=res[0].split("\\,");
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			imtitle.setText(header[4]);
		
		for(int i=2;i<res.length;i++)
		{
			
			if(res[i].length()>5)
			{
				String[] str=res[i].split("\\,");
				String[] str1 = null;
				if(in_IsScripCode==true)
					 str1=str[0].split(" ")[0].split("\\/");	
						else
						 str1=str[0].split("\\/");
					
				xVals.add(str1[1]+"/"+str1[0].substring(2, 4));
				
				yVals.add(new Entry(Float.valueOf(str[2]), (i-2), str1[2]+"/"+str1[1]));
				
				if(in_IsScripCode==true){
					xvalue.setText(str1[2]+"/"+str1[1]);
					yvalue.setText(str[2]);
				}else
				{
					if(i==(res.length-3)){
						xvalue.setText(str1[2]+"/"+str1[1]);
						yvalue.setText(str[2]);
					}
				}
			}
		}
		
	setChartData(yVals, xVals, minVal, maxVal);
		
	    }
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_6m):"+ Utilities.printErrorStack(e));
		}
	}
	
	/**
	 * Parses like setData_6m, but the entry data and the readout use the same label as the axis,
	 * e.g. "06/15" for "2015/06/30".
	 */
	private void setData_1yr(String result)
	{
		try{
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();
		
		
		xvalue_.setText("Date:");
		String[] res=result.split("\\#");
		if(res.length>1){
			String[] header=res[0].split("\\,");
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			imtitle.setText(header[4]);
			
		for(int i=2;i<res.length;i++)
		{
			
			if(res[i].length()>5)
			{
				String[] str=res[i].split("\\,");
				String[] str1 = null;
				if(in_IsScripCode==true)
					 str1=str[0].split(" ")[0].split("\\/");	
						else
						 str1=str[0].split("\\/");
					
				xVals.add(str1[1]+"/"+str1[0].substring(2, 4));
				
				yVals.add(new Entry(Float.valueOf(str[2]), (i-2), str1[1]+"/"+str1[0].substring(2, 4)));
				
				if(in_IsScripCode==true){
					xvalue.setText(str1[1]+"/"+str1[0].substring(2, 4));
					yvalue.setText(str[2]);
				}else
				{
					if(i==(res.length-3)){
						xvalue.setText(str1[1]+"/"+str1[0].substring(2, 4));
						yvalue.setText(str[2]);
					}
				}
			}
		}
		
	    setChartData(yVals, xVals, minVal, maxVal);
	    }
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_1yr):"+ Utilities.printErrorStack(e));
		}
	}
	
	
	/**
	 * Parses a custom date-range result. The label is parts 2/1, or parts 2/1/0 when isMoreThanYr
	 * is true, e.g. "30/06" or "30/06/2015". That one string serves as axis label, tap data and
	 * readout, and every kept record overwrites the readout whatever in_IsScripCode is.
	 */
	private void setData_dtrange(String result)
	{
		try{
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();
		
		
		xvalue_.setText("Date:");
		String[] res=result.split("\\#");
		if(res.length>1){
			String[] header=res[0].split("\\,");
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			imtitle.setText(header[4]);
			
		for(int i=2;i<res.length;i++)
		{
			
			if(res[i].length()>5)
			{
				String[] str=res[i].split("\\,");
				String[] str1 = null;
				if(in_IsScripCode==true)
					 str1=str[0].split(" ")[0].split("\\/");	
						else
						 str1=str[0].split("\\/");
					
				String dd = (isMoreThanYr==false)? str1[2]+"/"+str1[1] : str1[2]+"/"+str1[1]+"/"+str1[0];
				xVals.add(dd);
				yVals.add(new Entry(Float.valueOf(str[2]), (i-2), dd));
				
					xvalue.setText(dd);
					yvalue.setText(str[2]);
			}
		}
		
		setChartData(yVals, xVals, minVal, maxVal);
		
	    }
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_dtrange):"+ Utilities.printErrorStack(e));
		}
	}
	
	/**
	 * Parses the 1-day scrip result into one sky-blue series, with the header's prvClose as a
	 * limit line. Record 2 fills the readout with the full time part of field 0 and with field 2.
	 */
	private void setData_1d_Scrip(String result)
	{
		try{
		ArrayList<String> xVals=new ArrayList<String>();
		ArrayList<Entry> yVals=new ArrayList<Entry>();
		
		xvalue_.setText("Time:");
		String[] strArr=result.split("\\#");
		if(strArr.length>1){
			String[] header=strArr[0].split("\\,");
			Float prvClose=Float.valueOf(header[1]);
			Float minVal=Float.valueOf(header[2]);
			Float maxVal=Float.valueOf(header[3]);
			
			imtitle.setText(header[4]);
			String[] str1=strArr[2].split("\\,");
			String[] str11=str1[0].split(" ");
			xvalue.setText(str11[1]);
			yvalue.setText(str1[2]);
			
			// entries arrive newest first, so walk them backwards
			for(int i=strArr.length-1,j=0;i>=2;i--,j++){
					String[] str=strArr[i].split("\\,");
					String[] str2=str[0].split(" ");
						// Labels keep the whole time part, seconds included, unlike
						// setData_1d_index. Because j rises as i falls, with records 2..4 record 4
						// gets index 0 and record 2 gets index 2.
						xVals.add(str2[1]);
						yVals.add(new Entry(Float.valueOf(str[2]), j, str2[1]));
					}
				
			
	    LineDataSet barDataSet = new LineDataSet(yVals, "DataSet 1");
		           
		            barDataSet.setCubicIntensity(0.2f);
		            barDataSet.setDrawFilled(true);
		            barDataSet.setDrawCircles(false);
		            barDataSet.setLineWidth(2f);
		            barDataSet.setCircleSize(5f);
		            barDataSet.setHighLightColor(context.getResources().getColor(R.color.graph_gray));
		            barDataSet.setColor(context.getResources().getColor(R.color.graph_skyblue));
		            barDataSet.setFillColor(context.getResources().getColor(R.color.graph_skyblue));
		            barDataSet.setDrawValues(false);
		            barDataSet.setDrawCubic(false);
		            
		            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		            dataSets.add(barDataSet);
		            
		            LineData data = new LineData(xVals, dataSets);
		            mChart.setDrawMarkerViews(true); 
		            mChart.setMarkerView(new MarkerViewGraph(context));
		            
		            LimitLine ll = new LimitLine(prvClose,"");
					ll.setLineWidth(1.5f);
		            ll.setTextSize(10f);
		            YAxis leftAxis = mChart.getAxisLeft();
		            leftAxis.removeAllLimitLines();
		            leftAxis.addLimitLine(ll);
		            leftAxis.setAxisMaxValue(maxVal);
		            leftAxis.setAxisMinValue(minVal);
				
		    setMPchartListener();
			mChart.setData(data);
			}
			
		// As in setData_1d_index, the chart is added even without data records, so the progress
		// bar gives way to the no-data text.
		chartlayout.addView(mChart);
		mChart.invalidate();
		
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setData_1d_Scrip):"+ Utilities.printErrorStack(e));
		}
	}
	/**
	 * Shared chart setup for the period and date-range parsers: one sky-blue series over xVals, no
	 * limit line, and a left axis fixed to the given min and max. It adds mChart to chartlayout
	 * itself, so initGraph must run first; a chart that already has a parent cannot be added
	 * again.
	 */
	private void setChartData(ArrayList<Entry> newyVals,ArrayList<String> xVals, Float minVal, Float maxVal) {
		try{
			
		LineDataSet barDataSet = new LineDataSet(newyVals, "DataSet 1");
           
            barDataSet.setCubicIntensity(0.2f);
            barDataSet.setDrawFilled(true);
            barDataSet.setDrawCircles(false);
            barDataSet.setLineWidth(2f);
            barDataSet.setCircleSize(5f);
            barDataSet.setHighLightColor(context.getResources().getColor(R.color.graph_gray));
            barDataSet.setColor(context.getResources().getColor(R.color.graph_skyblue));
            barDataSet.setFillColor(context.getResources().getColor(R.color.graph_skyblue));
            barDataSet.setDrawValues(false);
            barDataSet.setDrawCubic(false);
    
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(barDataSet);
        
        LineData data = new LineData(xVals, dataSets);
        mChart.setDrawMarkerViews(true); 
        mChart.setMarkerView(new MarkerViewGraph(context));
        
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
    
        leftAxis.setAxisMaxValue(maxVal);
        leftAxis.setAxisMinValue(minVal);
		
    setMPchartListener();
	
	mChart.setData(data);
	chartlayout.addView(mChart);
	mChart.invalidate();
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setChartData):"+ Utilities.printErrorStack(e));
		}
		
	}
	
	/**
	 * Installs the gesture listener on the current mChart. Each new chart from initGraph needs it
	 * again, and every setData path that sets data calls it.
	 */
	public void setMPchartListener() {
		try{
		mChart.setOnChartGestureListener(new OnChartGestureListener() {
			@Override
			public void onChartSingleTapped(MotionEvent me) {
				try{
					// Looks up the entry under the tap using the chart's own view coordinates. If the lookup
					// or the label read throws, the error is ignored and the readout keeps its
					// last values.
					Entry eValue= mChart.getEntryByTouchPoint(me.getX(),me.getY());
					// The readout uses the string each parser stored as the entry's data, a time
					// or date label.
					xvalue.setText(eValue.getData().toString());
					yvalue.setText(""+eValue.getVal());
				}catch (Exception e) {
				}
				
			}

			@Override
			public void onChartLongPressed(MotionEvent me) {
				
				
			}

			@Override
			public void onChartFling(MotionEvent me1, MotionEvent me2,
					float velocityX, float velocityY) {
				
				
			}
			@Override
			public void onChartDoubleTapped(MotionEvent me) {
				
				
			}
		});
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.setMPchartListener):"+ Utilities.printErrorStack(e));
		}

    }
	
	/**
	 * One fetch-and-draw cycle. The constructor fields go straight to Fetch, while btnid is not
	 * sent and only picks the parser once the result arrives.
	 */
	private class DownloadChart extends AsyncTask<String, Void, String> {
		String indexScripcode,graphTypeFlag,frmdt,todt;
		Boolean isDateRange,is1d,isScripCode;
		int btnid;
		public DownloadChart(String indexScripcode, String graphTypeFlag, String frmdt, String todt, Boolean isDateRange,Boolean is1d,Boolean isScripCode,int btnid)
		{
			this.indexScripcode=indexScripcode;
			this.graphTypeFlag=graphTypeFlag;
			this.frmdt=frmdt;
			this.todt=todt;
			this.isDateRange=isDateRange;
			this.is1d=is1d;
			this.isScripCode=isScripCode;
			this.btnid=btnid;
		}
		@Override
	    protected void onPreExecute() 
	    {
			// Replaces whatever chartlayout shows with a new ProgressBar. It stays until
			// chooseFun's initGraph clears the layout, so it remains on screen when the result is
			// null.
			mhandler.post(new Runnable(){
				@Override
				public void run() {
					try{
						chartlayout.removeAllViews();
						mProgressBar=new ProgressBar(context);
						chartlayout.addView(mProgressBar);
					} catch(Exception e) {
						Log.e(App.TAG, "Error(GraphSensexHeatMap.DownloadChart1):"+ Utilities.printErrorStack(e));
					}
				}
			});
	    }
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. The params array is ignored; every input comes from the
			// fields.
			return getData();
		}
		
		private String getData(){
	        String arrRes = "";
	        Fetch f = new Fetch();
	        // isScripCode picks the scrip or the index call on Fetch; the other arguments go to
	        // either call unchanged.
	        if(isScripCode)
	        	arrRes = f.getScripGraph(indexScripcode, graphTypeFlag, frmdt, todt, isDateRange,is1d);
	        else
	        	arrRes = f.getIndicesGraph(indexScripcode, graphTypeFlag, frmdt, todt, isDateRange,is1d);
	        return arrRes;
	    }

		@Override
		protected void onPostExecute(String result) {
			try{
				if(result != null){
					// cut off any trailing HTML the server appends
					int endPos=result.indexOf("<!");
					if(endPos>=0){
					result=result.substring(0, endPos);
					}
					// onPostExecute runs on the UI thread, so chooseFun and the parsers can change
					// views directly.
					chooseFun(btnid, result);
				}
				else{
					 System.out.println("No Data Found");
				}
			}catch (Exception e) {
				Log.e(App.TAG, "Error(GraphSensexHeatMap.DownloadChart2):"+ Utilities.printErrorStack(e));
			}
		}
	}
	
	/**
	 * Clears the background of all six buttons and gives only btn the button_selector drawable; a
	 * null btn leaves none marked. Below API 16 it uses setBackgroundDrawable, because
	 * View.setBackground exists only from API 16.
	 */
	public  void drawUnderLine(Button btn) {
		try{
		if (Build.VERSION.SDK_INT < 16) {
			btn_1d.setBackgroundDrawable(null);
			btn_1m.setBackgroundDrawable(null);
			btn_3m.setBackgroundDrawable(null);
			btn_6m.setBackgroundDrawable(null);
			btn_1yr.setBackgroundDrawable(null);
			btn_hidden.setBackgroundDrawable(null);
		Boolean isYear=false;
		if(!isYear&& btn!=null ){
		btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_selector));
		}
		}else {
			btn_1d.setBackgroundDrawable(null);
			btn_1m.setBackgroundDrawable(null);
			btn_3m.setBackgroundDrawable(null);
			btn_6m.setBackgroundDrawable(null);
			btn_1yr.setBackgroundDrawable(null);
			btn_hidden.setBackgroundDrawable(null);
		Boolean isYear=false;
		if(!isYear&&btn!=null){
			btn.setBackground(context.getResources().getDrawable(R.drawable.button_selector));
		}
			}
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.drawUnderLine):"+ Utilities.printErrorStack(e));
		}
	}

	@Override
	public void onClick(View v) {
		try{
		switch(v.getId()){
		// Each period button marks itself and downloads with its own flag: "1" with is1d true for
		// one day, or "1M", "3M", "6M", "12M". Its view id becomes btnid, which chooseFun maps
		// back to the parser.
		case R.id.btn_1d:
			drawUnderLine(btn_1d);
			new DownloadChart(in_IndexScripCode, "1", "", "", false, true, in_IsScripCode, v.getId()).execute("");
			break;
		case R.id.btn_1m:
			drawUnderLine(btn_1m);
			new DownloadChart(in_IndexScripCode, "1M", "", "", false, false, in_IsScripCode, v.getId()).execute("");
			break;
		case R.id.btn_3m:
			drawUnderLine(btn_3m);
			new DownloadChart(in_IndexScripCode, "3M", "", "", false, false, in_IsScripCode, v.getId()).execute("");
			break;
		case R.id.btn_6m:
			drawUnderLine(btn_6m);
			new DownloadChart(in_IndexScripCode, "6M", "", "", false, false, in_IsScripCode, v.getId()).execute("");
			break;
		case R.id.btn_1yr:
			drawUnderLine(btn_1yr);
			new DownloadChart(in_IndexScripCode, "12M", "", "", false, false, in_IsScripCode, v.getId()).execute("");
			break;
		case R.id.txt_start:
			fromDatePickerDialog.show();
			break;
		case R.id.txt_end:
			toDatePickerDialog.show();	
			break;
		case R.id.btn_submit:
			// Marking btn_hidden takes the highlight off the five period buttons.
			drawUnderLine(btn_hidden);
			String fdt=txt_start.getText().toString();
			String tdt=txt_end.getText().toString();
			if(!fdt.equals("")&&!tdt.equals(""))
			{
				// Tags are yyyyMMdd strings, so integer order is date order, e.g. 20150105 <
				// 20150210. A tag exists only after a date was picked in the matching dialog.
				int fromDate=Integer.parseInt(txt_start.getTag().toString());
				int toDate=Integer.parseInt(txt_end.getTag().toString());
				if(fromDate<toDate){
					
					Date startDate;
					Date endDate;
					startDate = new SimpleDateFormat("yyyyMMdd").parse(txt_start.getTag().toString());
					endDate = new SimpleDateFormat("yyyyMMdd").parse(txt_end.getTag().toString());

					// isMoreThanYr is set before the download because setData_dtrange reads it
					// when the result comes back.
					int diffYears = Utilities.getDiffYears(startDate, endDate);
					
					isMoreThanYr = (diffYears > 0 ? true : false);
					
				// Date-range requests send flag "1" with isDateRange true and the two yyyyMMdd
				// values. The btn_submit id sends the result to setData_dtrange.
				new DownloadChart(in_IndexScripCode, "1", fromDate+"", toDate+"", true,false,in_IsScripCode,v.getId()).execute("");
				}else if(fromDate==toDate){
					Toast.makeText(getApplicationContext(), "cannot select same date", Toast.LENGTH_SHORT).show();;
				}else{
					Toast.makeText(getApplicationContext(), "start date cannot be greater than end date", Toast.LENGTH_SHORT).show();;
				}
			}
			else{
				// When one or both dates are missing, the toast names which ones.
				if(fdt.equals("")&&tdt.equals(""))
				{
					Toast.makeText(getApplicationContext(), "Please enter start and end date", Toast.LENGTH_SHORT).show();;
				}else if(fdt.equals("")){
					Toast.makeText(getApplicationContext(), "Please enter start date", Toast.LENGTH_SHORT).show();;
				}else if(tdt.equals("")){
					Toast.makeText(getApplicationContext(), "Please enter end date", Toast.LENGTH_SHORT).show();;	
				}
			}
			break;}
		}catch (Exception e) {
			Log.e(App.TAG, "Error(GraphSensexHeatMap.onClick):"+ Utilities.printErrorStack(e));
		}
	}
	
	/**
	 * Maps the id of the view that started the download to its parser. Every branch first runs
	 * initGraph, so a new chart replaces the progress bar or the old chart. The 1-day branch also
	 * picks the scrip or index parser by in_IsScripCode. An id with no case does nothing and
	 * leaves the progress bar shown.
	 */
	private void chooseFun(int btnid,String result)
	{
		switch(btnid){
		case R.id.btn_1d:
			try{
				initGraph();
				if(in_IsScripCode==true)
				setData_1d_Scrip(result);
				else
				setData_1d_index(result);
				}catch (Exception e) {
					Log.e(App.TAG, "Error(GraphSensexHeatMap.chooseFun):"+ Utilities.printErrorStack(e));
				}
			break;
		case R.id.btn_1m:
			try{
				initGraph();
				setData_1m(result);
				}catch (Exception e) {
					Log.e(App.TAG, "Error(GraphSensexHeatMap.chooseFun):"+ Utilities.printErrorStack(e));
				}
			break;
		case R.id.btn_3m:
			try{
				initGraph();
				setData_3m(result);
				}catch (Exception e) {
					Log.e(App.TAG, "Error(GraphSensexHeatMap.chooseFun):"+ Utilities.printErrorStack(e));
				}
			break;
		case R.id.btn_6m:
			try{
				initGraph();
				setData_6m(result);
				}catch (Exception e) {
					Log.e(App.TAG, "Error(GraphSensexHeatMap.chooseFun):"+ Utilities.printErrorStack(e));
				}
			break;
		case R.id.btn_1yr:
			try{
				initGraph();
				setData_1yr(result);
				}catch (Exception e) {
					Log.e(App.TAG, "Error(GraphSensexHeatMap.chooseFun):"+ Utilities.printErrorStack(e));
				}
			break;
		case R.id.btn_submit:
			try{
				initGraph();
				setData_dtrange(result);
				}catch (Exception e) {
					Log.e(App.TAG, "Error(GraphSensexHeatMap.chooseFun):"+ Utilities.printErrorStack(e));
				}
			break;
		}
	}

	/**
	 * Consumes every menu selection without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

}
