/*
 * Lets the user search notices by date, by notice number or by both, and lists the results. The
 * date comes from a picker limited to today or earlier. The picker writes a readable form into the
 * field's text and a yyyyMMdd form into its tag, and only the tag is searched on. Submit runs
 * validateFields, which copies the inputs into _date and _noticeno, and then starts
 * DownloadSearchNoticesData. That task fetches a '#'-separated string off the main thread, cuts
 * off any trailing markup, and hands it to showgetNoticesSearchDataList, which builds the list.
 */
package com.mellero.bse.mobile.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.NoticesAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NoticesSearchFragment extends Fragment {

	private Context context;

	private View rootView = null;
	private RecyclerView recyclerview;
	private LinearLayout myview = null;
	private ProgressBar mProgressBar;
	int submenu;

	private DatePickerDialog fromDatePickerDialog;
	private HomeActivity actHome;
	private SimpleDateFormat dateFormatter,dateFormatter1;
	private EditText editTextDate,editTextNoticeNo;
	private Button btn_Submit,btn_Reset;
	/**
	 * Filled only by validateFields when it passes, and read later by the background task; _date
	 * holds the yyyyMMdd tag value, not the displayed text.
	 */
	private String _noticeno,_date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_search_notices, container, false);

		try {
			recyclerview = (RecyclerView) v.findViewById(R.id.recyclerview);
			context = v.getContext();

			mProgressBar = (ProgressBar) v.findViewById(R.id.myprogressbar);
			mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(
					R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);

			// The spinner is shown here and hidden again a few lines below, so it only stays
			// visible after a submit.
			mProgressBar.setVisibility(View.VISIBLE);

			// dateFormatter gives the dd/MM/yyyy text the user sees, and dateFormatter1 gives the
			// yyyyMMdd value sent with the search.
			dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			dateFormatter1 = new SimpleDateFormat("yyyyMMdd", Locale.US);

			App.sendFirebaseAnalytics("Notices Search");
			mProgressBar.setVisibility(View.GONE);

			editTextNoticeNo = (EditText) v.findViewById(R.id.txt_notice_s_no);

			editTextDate = (EditText) v.findViewById(R.id.txt_notice_s_date);

			Calendar newCalendar = Calendar.getInstance();
			// The picker opens on the current day, taken from newCalendar.
			fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					// Both DatePicker and Calendar count months from zero, so monthOfYear can be
					// passed straight through.
					newDate.set(year, monthOfYear, dayOfMonth);
					editTextDate.setText(dateFormatter.format(newDate.getTime()));
					// The tag carries the query form of the date; validateFields reads this tag
					// and never parses the displayed text.
					editTextDate.setTag(dateFormatter1.format(newDate.getTime()));
				}

			},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
			// Days after the current moment cannot be picked.
			fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

			btn_Submit = (Button)v.findViewById(R.id.btnsubmit);
			btn_Reset = (Button)v.findViewById(R.id.btnreset);

			editTextDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					fromDatePickerDialog.show();
				}
			});

			btn_Submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// The spinner is recoloured blue for the search, where it used the accent
						// colour at creation.
						mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(
								R.color.blue_2_0), android.graphics.PorterDuff.Mode.SRC_ATOP);
						mProgressBar.setVisibility(View.VISIBLE);
						if (validateFields()){
							// A new task is built on every submit, because an AsyncTask instance
							// can run only once; its constructor hides the list, and the ""
							// argument is not read by doInBackground.
							DownloadSearchNoticesData downloadNoticesData = new DownloadSearchNoticesData(true);
							downloadNoticesData.execute("");
						}
						else {
							mProgressBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						mProgressBar.setVisibility(View.GONE);
						Log.e(App.TAG, "Error(searchnotices):" + Utilities.printErrorStack(e));
					}
				}
			});

			btn_Reset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// The tag is cleared along with the text, because validateFields reads the
						// tag and would otherwise still see the old date.
						editTextDate.setText("");
						editTextDate.setTag("");
						editTextNoticeNo.setText("");
					} catch (Exception e) {
						Log.e(App.TAG, "Error(searchnotices):" + Utilities.printErrorStack(e));
					}
				}
			});

			// Must come after the fields and buttons are assigned, since settextsizes sizes them
			// through these members.
			settextsizes(v);
		} catch (Exception ex) {
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);

			Log.e(App.TAG, "Error(NoticesFragment):" + Utilities.printErrorStack(ex));
		}
		return v;
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
		}
	}

	/**
	 * Called from doInBackground, so this blocking fetch runs off the main thread.
	 */
	private String getNoticesSearchData(String date,String notice){
		String data = new Fetch().getSearchNoticesData(date,notice);
		return data;
	}

	/**
	 * Sets every label, field and button to one point below Sizes.textDataSize; any failure is
	 * logged and leaves the remaining views at their layout size.
	 */
	private void settextsizes(View mView) {
		try {
			TextView scrip = (TextView) mView.findViewById(R.id.imtitle_notice);
			scrip.setTextSize(Sizes.textDataSize - 1);

			scrip.setTextSize(Sizes.textDataSize - 1);

			editTextDate.setTextSize(Sizes.textDataSize - 1);
			editTextNoticeNo.setTextSize(Sizes.textDataSize - 1);

			TextView lblstatus = (TextView) mView.findViewById(R.id.lbl_notice_s_date);
			lblstatus.setTextSize(Sizes.textDataSize - 1);

			lblstatus = (TextView) mView.findViewById(R.id.lbl_notice_s_no);
			lblstatus.setTextSize(Sizes.textDataSize - 1);

			lblstatus = (TextView) mView.findViewById(R.id.imtitle_noticeno);
			lblstatus.setTextSize(Sizes.textDataSize - 1);

			lblstatus = (TextView) mView.findViewById(R.id.imtitle_Subject);
			lblstatus.setTextSize(Sizes.textDataSize - 1);

			btn_Reset.setTextSize(Sizes.textDataSize - 1);
			btn_Submit.setTextSize(Sizes.textDataSize - 1);
		} catch (Exception ex) {
			Log.e(App.TAG,"Error(settextsizes):" + Utilities.printErrorStack(ex));
		}
	}

	/**
	 * Returns true when at least one of the date tag or the notice number is non-empty after
	 * trimming, and only then updates _date and _noticeno. A null tag counts as an empty date. If
	 * both are empty, a toast is shown; any exception is logged and gives false.
	 */
	private boolean validateFields(){
		boolean isvalidate = false;

		try {
			String mydate = "";
			String _notice_No = "";

			if (editTextDate.getTag() != null)
				mydate = editTextDate.getTag().toString().trim();

			_notice_No = editTextNoticeNo.getText().toString().trim();

			if (mydate.equalsIgnoreCase("") && _notice_No.equalsIgnoreCase(""))
				Toast.makeText(App.getContext(), R.string.msg_notice_emptydata,Toast.LENGTH_LONG).show();
			else {
				_noticeno = _notice_No;
				_date = mydate;
				isvalidate = true;
			}
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(SearchNoticesFragment.validateFields):"+ Utilities.printErrorStack(ex));
		}
		return isvalidate;
	}

	/**
	 * Each '#'-separated piece of the response becomes one row of NoticesAdapter, so "A#B" gives
	 * two rows.
	 */
	private void showgetNoticesSearchDataList(String json){

		try {
			String[] jsonDataArray = null;
			// The regex "\\#" matches a literal '#'. String.split drops trailing empty pieces, so
			// "A#B#" also gives two items.
			jsonDataArray = json.split("\\#");

			if (jsonDataArray == null || jsonDataArray.length == 0){
				recyclerview.setLayoutManager(new LinearLayoutManager(context));
				recyclerview.setAdapter(new NoAdapter());
				recyclerview.setVisibility(RecyclerView.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			} else {
				// A GridLayoutManager with a span of 1 lays the rows out in a single column.
				recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
				NoticesAdapter adapter = new NoticesAdapter(getActivity(), jsonDataArray);
				recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
				recyclerview.setVisibility(RecyclerView.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			Log.e(App.TAG,"Error(showgetNoticesSearchDataList):"+ Utilities.printErrorStack(ex));
		}
	}

	private class DownloadSearchNoticesData extends AsyncTask<String, Void, String> {

		/**
		 * Runs on the thread that builds the task, which is the click handler's UI thread, so the
		 * list can be hidden here.
		 */
		public DownloadSearchNoticesData(boolean isShowLoader) {
			super();
			if (isShowLoader){
				recyclerview.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... args) {
			String json = "";

			// Reads the fields that validateFields set just before execute was called.
			json = getNoticesSearchData(_date,_noticeno);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			try {
				if (json != null) {

					// Drop any trailing HTML markup after the data
					if (json.indexOf("<!") >= 0) {

						// Example: "A#B<!DOCTYPE…" becomes "A#B". Markup starting at position 0
						// leaves an empty string.
						int index = json.indexOf("<!");
						String newStr = json.substring(0, index);
						json = newStr;
					}

					showgetNoticesSearchDataList(json);

				} else {
					// On a null result the list stays hidden, because the constructor hid it, and
					// only the spinner is cleared below.
					System.out.println("No Data Arrived");
				}

				// Hides the spinner on both the data and the null paths.
				mProgressBar.setVisibility(View.GONE);
			} catch (Exception ex) {
				Log.e(App.TAG,"Error(DownloadNoticesData.):" + Utilities.printErrorStack(ex));
			}
		}
	}
}
