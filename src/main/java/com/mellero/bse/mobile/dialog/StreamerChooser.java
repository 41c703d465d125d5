/*
 * Shows a dialog listing four fixed codes through StreamerChooserAdapter, starting from position
 * 0. Tapping any row or the OK button only closes the dialog; no choice is read or stored here.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.StreamerChooserAdapter;
import com.mellero.bse.mobile.utility.Utilities;

public class StreamerChooser extends Dialog{

	/**
	 * Starting index passed to the adapter; nothing in this class changes it.
	 */
	private int position=0;
	private Context mContext;
	private ListView mListView;
	private Button tOk;

	public StreamerChooser(Context context) {
		super(context);
		mContext=context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.list_streamer);
		try{
			findView();
		String mValue[] = {"EQM","EQM05","EQM10","EQM15"};
		mListView.setAdapter(new StreamerChooserAdapter(mContext,
				mValue, position));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				try {
					dismiss();
				}catch(Exception e){
					Log.e(App.TAG, "Error(LanguageChooser):"+Utilities.printErrorStack(e));
				}
			}

		});
		// This local lookup and listener replace the ones findView set on the same button; both
		// only dismiss the dialog.
		Button tOk = (Button) findViewById(R.id.btnDialogOK);
		tOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
			
		});
		}catch(Exception e){
			Log.e(App.TAG, "Error(LanguageChooser):"+Utilities.printErrorStack(e));
		}
	}
	/**
	 * Binds the OK button and the list view; if a lookup throws, the error is logged and onCreate
	 * carries on with whatever was found.
	 */
	private void findView() {
		try {
			
			tOk = (Button) findViewById(R.id.btnDialogOK);
			tOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
				
			});
			mListView = (ListView) findViewById(R.id.listSettings);
		}catch(Exception e){
			Log.e(App.TAG, "Error(LanguageChooser):"+Utilities.printErrorStack(e));
		}
	}

}
