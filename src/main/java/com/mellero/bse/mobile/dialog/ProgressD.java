/*
 * Builds a full-screen, untitled, transparent progress dialog that does not dim what lies behind
 * it and cannot be dismissed by touching outside.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;

public class ProgressD extends Dialog {
	
	
	public ProgressD(Context context) {
		super(context);
		// Window setup runs in the constructor, so it is in place before show() leads to onCreate;
		// if a step throws, the later steps are skipped and the error is logged.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_progress);
			setCanceledOnTouchOutside(false);
			Window win = getWindow();
			win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			win.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			Log.e(App.TAG, "Error ProgressD = "+Utilities.printErrorStack(e));
		}
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

}
