/*
 * One dialog class shows four message kinds, chosen by an int type: exit confirmation, network
 * error, optional update and forced update. onCreate sets the title, button labels, visibility and
 * body text for the type. Both click handlers branch on the same type again. Exit and network
 * error dismiss and finish the passed activity, and both update kinds open the store listing
 * through openPlayStore. The forced update cannot be cancelled and is not dismissed by its Update
 * button.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;

public class MessageBox extends Dialog {

	public Context context;
	/**
	 * Compared against the TYPE_ constants; a value matching none of them keeps the layout's
	 * default texts, leaves the left button without an action and makes the right button dismiss.
	 */
	private int iBoxType = -1;
	private String iTitle = "";
	public static int TYPE_APPCLOSE = 2;
	public static int TYPE_NETWORKERROR = 1;
	public static int TYPE_VERSIONUPDATE = 3;
	public static int TYPE_FORCE_VERSIONUPDATE = 4;

	public MessageBox(Context context, int iType, String string, Activity homeActivity) {
		super(context);
		this.context = context;
		iBoxType = iType;
		iTitle = string;
		this.homeActivity = homeActivity;
	}

	/**
	 * Field initializers run before the constructor body, so this null initializer does not
	 * overwrite the activity assigned in the constructor.
	 */
	private Activity homeActivity = null;

	/*
	 * ++++++++++++++++++++++++++ Creating this dialog
	 * +++++++++++++++++++++++++++++++
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE 	);
		setContentView(R.layout.errordisplay);

		try {
			TextView edErrContent = (TextView) findViewById(R.id.errorcontents);
			TextView edErrTitle = (TextView) findViewById(R.id.errortitle);
			edErrTitle.setText(iTitle);
			Button btnEXit = (Button) findViewById(R.id.errorok);
			Button btnReport = (Button) findViewById(R.id.errorcancel);

			if (iBoxType == TYPE_APPCLOSE) {
				btnEXit.setText("Yes");
				btnReport.setText("No");
				edErrContent.setText("Do you want exit the Application?");
			} else if (iBoxType == TYPE_NETWORKERROR) {
				btnEXit.setText("Exit");
				edErrContent.setBackgroundColor(context.getResources().getColor(R.color.white_2_0));
				btnReport.setVisibility(View.GONE);
				edErrContent.setText("Application requires Network to proceed");
			} else if (iBoxType == TYPE_VERSIONUPDATE) {
				btnEXit.setText("Cancel");
				btnReport.setText("Update");
				edErrContent.setText("We have an exciting update available for you with lot of new features and bug fixes, Update to latest version?");
			} else if (iBoxType == TYPE_FORCE_VERSIONUPDATE) {
				btnEXit.setVisibility(View.GONE);
				btnReport.setText("Update");
				// Together with the hidden left button, this leaves Update as the only control,
				// and back presses and outside touches do not close the dialog.
				setCanceledOnTouchOutside(false);
				setCancelable(false);
				edErrContent.setText("We have an exciting update available for you with lot of new features and bug fixes, Update to latest version?");
			}

			btnEXit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Exit and network error both close the dialog and finish the activity
						// given to the constructor.
						if (iBoxType == TYPE_APPCLOSE) {
							dismiss();
							homeActivity.finish();
						} else if (iBoxType == TYPE_NETWORKERROR) {
							dismiss();
							homeActivity.finish();
						} else if (iBoxType == TYPE_VERSIONUPDATE) {
							dismiss();
						}
					} catch (Exception e) {
						Log.e(App.TAG, "Error(MessageBox):" + Utilities.printErrorStack(e));
					}
				}
			});
			btnReport.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Neither update branch dismisses, so an optional update also stays open
						// after the store is launched.
						if (iBoxType == TYPE_VERSIONUPDATE) {
							openPlayStore();
						} else if (iBoxType == TYPE_FORCE_VERSIONUPDATE) {
							openPlayStore();
						} else {
							dismiss();
						}
					} catch (Exception e) {
						Log.e(App.TAG, "Error(MessageBox):" + Utilities.printErrorStack(e));
					}
				}

			});
		} catch (Exception e) {
			Log.e(App.TAG, "Error(MessageBox):" + Utilities.printErrorStack(e));
		}

	}

	public void openPlayStore() {
		try {
			String appPackageName = context.getApplicationContext().getPackageName();
			String linkTo = "";
			try {
				PackageManager pm = context.getPackageManager();
				// getPackageInfo throws if the store package is not installed; both outcomes set
				// the same prefix, so the link is the same either way.
				PackageInfo info = pm.getPackageInfo("com.android.vending", 0);
				linkTo = "market://details?id=";
			} catch (Exception e) {
				Log.e(App.TAG, "Error(MessageBox):" + Utilities.printErrorStack(e));
				linkTo = "market://details?id=";
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkTo + appPackageName));
			// NEW_TASK allows the start from a context that is not an activity; a failure such as
			// no handler for the market link is caught and logged below.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(i);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(MessageBox):" + Utilities.printErrorStack(e));
		}
	}
}
