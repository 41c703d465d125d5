/*
 * A dialog for choosing which entries appear on the home page. It lists the custom home entries
 * held by the shared States singleton through HomePageEditAdapter. Its Add button closes the
 * dialog only if the check flags kept in States contain at least one true value; otherwise it
 * shows a toast and stays open.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomePageEditAdapter;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity_EditDialog extends Dialog {
	private Context context;

	public HomeActivity_EditDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edithome_page);
		try {
			ListView listView = (ListView) findViewById(R.id.lv_editHome);
			final States state = States.getInstance();
			ArrayList<String> menuList = state.getAl_customeHomeList();

			// The adapter receives the list object held by States itself, not a local copy made
			// here.
			HomePageEditAdapter mReorderAdapter = new HomePageEditAdapter(App.getContext(), menuList);
			listView.setAdapter(mReorderAdapter);

			Button btn_Add = (Button) findViewById(R.id.btn_edithome_Add);

			btn_Add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The back stack is cleared on every Add press, including presses that are
						// refused below.
						App.BackStack.clear();
						 String customBooleanArray = state.getCustomeHomeCheckArray().toString();
						 // Turns the list's toString into bare items: "[false, true]" becomes
						 // "false, true" and then splits on ", " into ["false", "true"]. An empty
						 // list gives "[]", then "" and [""], which contains no "true", so the
						 // toast is shown.
						 customBooleanArray = customBooleanArray.substring(1, customBooleanArray.trim().length()-1);
						 List<String> myList = new ArrayList<String>(Arrays.asList(customBooleanArray.split("\\, ")));
						 if (myList.contains("true")){
							 dismiss();
						 } else {
							 Toast.makeText(getContext(), "You have to select at lest one menu", Toast.LENGTH_SHORT).show();
						 }
					} catch (Exception e) {
						Log.e(App.TAG, "Error(HomeActivity_EditDialog):" + Utilities.printErrorStack(e));
					}

				}
			});

		} catch (Exception e) {
			Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
		}
	}
}
