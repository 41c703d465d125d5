/*
 * Lets the user drag entries of a tab list into a new order or swipe them away, then saves that
 * order on OK. The list given to the constructor backs the adapter on the drag-sort list, and the
 * drop and remove listeners edit the adapter. OK closes the dialog and rewrites Tabs.crp with, for
 * each entry of that list, its index in the left menu list from States.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomePageReorderTabsAdapter;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Reorder extends Dialog{
	private DragSortListView mDslv;
	public Button b_OK;
	private HomePageReorderTabsAdapter reOrderChild_Tab;
	/**
	 * Tab names in display order, as passed to the constructor.
	 */
	private ArrayList<String> order;
	/**
	 * Reference list used to turn each tab name into the index that is saved.
	 */
	private ArrayList<String> menuNo;
	private String menuList;
	private Context con;

	public Reorder(Context context, ArrayList<String> temp) {
		super(context);
		
		order = temp;
		
		con = context;
		
		
	}

	public Reorder(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.reorder);
		try {
			mDslv = (DragSortListView) findViewById(R.id.list_dslv);
			b_OK = (Button) findViewById(R.id.btn_Add);
			
			menuNo = new ArrayList<String>();
			menuNo = States.getInstance().getLeftMenuList();

			reOrderChild_Tab = new HomePageReorderTabsAdapter(con,R.layout.dialog_home_child_reordertab,R.id.txt_fav_item, order);
			mDslv.setAdapter(reOrderChild_Tab);
			mDslv.setDropListener(onDrop);
			mDslv.setRemoveListener(onRemove);
			mDslv.setDragEnabled(true);

			b_OK.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					try {
						dismiss();
						// The file is cleared before the new text is written.
						Utilities.clearFileContent("Tabs.crp");
						
						// saves the new order as menu indexes, comma separated
						menuList = "";
						// With menuNo [A, B, C] and order [C, A] the file gets '2, 0'; a name
						// missing from menuNo is written as -1 by indexOf.
						for(int i=0;i<order.size();i++)
						{ 
							if(i==0){
							menuList = String.valueOf(menuNo.indexOf(order.get(i)));
							}
							else{
							menuList =  menuList +", "+String.valueOf(menuNo.indexOf(order.get(i)));
							}
						}
						Utilities.filewrite("Tabs.crp", con, menuList);
						
					} catch (Exception e) {
						Log.e(App.TAG, "Error:"+Utilities.printErrorStack(e));
					}
				}

				
			});
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Reorder):"+Utilities.printErrorStack(e));
		}

	}

	/**
	 * A move is done as remove then insert at the target, and the list's check state is moved to
	 * match; a drop onto its own place does nothing.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from == to)
				return;
			try {
				String item = (String) reOrderChild_Tab.getItem(from);
				reOrderChild_Tab.remove(item);
				reOrderChild_Tab.insert(item, to);
				reOrderChild_Tab.notifyDataSetChanged();
				mDslv.moveCheckState(from, to);
			} catch (Exception e) {
				Log.e(App.TAG, "Error(Reorder):"+Utilities.printErrorStack(e));
			}
		}
	};

	/**
	 * Removes the entry at the swiped position from the adapter.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() 
	{
		@Override
		public void remove(int which) {
			try {
				reOrderChild_Tab.remove(reOrderChild_Tab.getItem(which));
			} catch (Exception e) {
				Log.e(App.TAG, "Error(Reorder):"+Utilities.printErrorStack(e));
			}
		}
	};

}
