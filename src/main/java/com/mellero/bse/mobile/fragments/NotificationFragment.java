/*
 * Shows the notifications stored in NotificationDB as a list and offers a delete icon that clears
 * them all after the user confirms. initAll finds the views, wires the listeners and loads the
 * list; it runs once at creation and again after a clear, so that the screen is rebuilt from the
 * now empty database. Pull-to-refresh posts a reload on a main-thread Handler 2500 ms later.
 * onDestroyView drops that pending reload so it never touches views that no longer exist.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.NotificationAdapter;
import com.mellero.bse.mobile.sqlite.NotificationDB;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;

public class NotificationFragment extends Fragment {

	private Context context;

	private View rootView = null;
	private RecyclerView recyclerview;
	private ProgressBar mProgressBar;
	private ImageView imgDelete;
	private NotificationAdapter notificationAdapter;
	/**
	 * Created with the fragment on the main thread and shared by the refresh callback and
	 * onDestroyView.
	 */
	private final Handler refreshHandler = new Handler();

	@Override
	public void onDestroyView() {
		// Removes any reload still waiting, since its runnable uses imgDelete, the RecyclerView
		// and the refresh layout of the view being destroyed.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_notification, container, false);

		initAll();

		return rootView;
	}

	/**
	 * Finds every view again from rootView and replaces each listener, so a second call rebuilds
	 * the screen rather than adding to it.
	 */
	private void initAll(){

		try {
			recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);

			imgDelete =	(ImageView) rootView.findViewById(R.id.imgDelete);
			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMyDialog(getActivity(),R.string.app_name,"Clear All Notifications?");
				}
			});


			context = rootView.getContext();

			mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
			mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,
					R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);

			mProgressBar.setVisibility(View.GONE);

			NotificationDB notificationDB = new NotificationDB(getContext());
			// The delete icon is hidden when there are no records; this method never sets it
			// visible again, and only the refresh runnable can do that.
			if (notificationDB.count() == 0){
				imgDelete.setVisibility(View.GONE);
			}

			showNotificationList(notificationDB.getNotificationRecord());
			// Queries the records a second time just to log their count.
			Log.d(App.TAG,"Before Count : " + notificationDB.getNotificationRecord().length());

			final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {

					// The Handler is created with the fragment on the main thread, so the delayed
					// reload runs there too. The spinner is held for 2500 ms before the list is
					// redrawn.
					refreshHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Reload the list from the database, then stop the refresh indicator.
							NotificationDB notificationDB = new NotificationDB(getContext());
							imgDelete.setVisibility(notificationDB.count() == 0 ? View.GONE : View.VISIBLE);
							showNotificationList(notificationDB.getNotificationRecord());
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}, 2500);
				}
			});
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(NotificationFragment):" + Utilities.printErrorStack(ex));
		}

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
	 * A null or empty array shows the NoAdapter placeholder. Otherwise a new NotificationAdapter
	 * is built and kept in notificationAdapter, wrapped by Animation, in a single-column grid.
	 */
	private void showNotificationList(JSONArray records){

		try {
			if (records == null || records.length() == 0){
				recyclerview.setLayoutManager(new LinearLayoutManager(context));
				recyclerview.setAdapter(new NoAdapter());
				recyclerview.setVisibility(RecyclerView.VISIBLE);
			} else {
				recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
				notificationAdapter = new NotificationAdapter(records);

				recyclerview.setAdapter(Animation.getAnimatedAdapter(notificationAdapter));
				recyclerview.setVisibility(RecyclerView.VISIBLE);
			}

		} catch (Exception ex) {
			Log.e(App.TAG,"Error(showGainerList.DownloadGainers2):" + Utilities.printErrorStack(ex));
		}
	}

	/**
	 * The dialog cannot be cancelled by tapping outside it or pressing back, so the user must pick
	 * No or Yes; only Yes changes the data.
	 */
	public void showMyDialog(Context context, int title,String msg){

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setCancelable(false);
			// The neutral slot carries the "No" choice and just closes the dialog.
			builder.setNeutralButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					NotificationDB notificationDB = new NotificationDB(getActivity());
					notificationDB.deleteDatabase();
					// Rebuilding after the delete makes count() return 0, which hides the icon and
					// shows the empty placeholder.
					initAll();
					dialog.dismiss();
				}
			});
			AlertDialog exitDialog = builder.create();
			exitDialog.show();
		} catch (Exception ex) {
			Log.e(App.TAG, "Error(showMyDialog):" + Utilities.printErrorStack(ex));
		}
	}

}
