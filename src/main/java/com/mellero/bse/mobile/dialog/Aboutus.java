package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class Aboutus extends Dialog {

	private Context mContext;
	private Typeface tfBold;
	
	/*
	 * ++++++++++++++++++++++++ 
	 * constructor +++++++++++++++++++++
	 */
	public Aboutus(Context context) {
		super(context);
		mContext = context;
		// Loaded from assets once per dialog instance so onCreate can reuse it; onCreate applies
		// it together with the BOLD style flag.
		tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
	}

	/*
	 * ++++++++++++++++++++++++++ 
	 * Creating this dialog +++++++++++++++++++++++++++++++
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_aboutus);

		try {
			setTitle(mContext.getResources().getString(R.string.d_aboutus_title));

			TextView dialogTitle 	 = (TextView) findViewById(R.id.dialog_title);
			TextView abouttitle 	 = (TextView) findViewById(R.id.abouttitle);
			TextView aboutfeedback 	 = (TextView) findViewById(R.id.aboutfeedback);
			TextView aboutversionNum = (TextView) findViewById(R.id.aboutversion);
			TextView aboutcopyright  = (TextView) findViewById(R.id.aboutcopyright);
			TextView aboutcompany 	 = (TextView) findViewById(R.id.aboutcompany);
			Button aboutOK 			 = (Button) findViewById(R.id.aboutok);


			// The label resource is read through the static App.homeActivity, so that activity
			// must already be set when this dialog is created.
			String versionInfo = App.homeActivity.getString(R.string.d_aboutus_version) + AppConstants.VERSION_NUMBER;
			aboutversionNum.setText(versionInfo);

			// All sizes are relative to Sizes.textDataSize: the heading is one unit larger and the
			// rest one smaller, e.g. a base of 14 gives 15 for the heading and 13 elsewhere.
			dialogTitle.setTextSize(Sizes.textDataSize + 1);
			abouttitle.setTextSize(Sizes.textDataSize - 1);
			aboutfeedback.setTextSize(Sizes.textDataSize - 1);
			aboutversionNum.setTextSize(Sizes.textDataSize - 1);
			aboutcopyright.setTextSize(Sizes.textDataSize - 1);
			aboutcompany.setTextSize(Sizes.textDataSize - 1);
			aboutOK.setTextSize(Sizes.textDataSize - 1);

			dialogTitle.setTypeface(tfBold, Typeface.BOLD);
			aboutcopyright.setTypeface(tfBold, Typeface.BOLD);
			aboutOK.setTypeface(tfBold, Typeface.BOLD);

			aboutOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		} catch (Exception e) {
			// Catches failures from any of the lookups or setters above, so the dialog still shows
			// even if a view id is absent from the layout.
			Log.e(App.TAG, "Error(Aboutus):" + Utilities.printErrorStack(e));
		}
	}

}
