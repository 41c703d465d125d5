/*
 * Shows stored notification texts one at a time in a dialog, with left and right arrows to step
 * between them, a close button and a clear-all button. Each entry is split on the caret into an id
 * and the text shown. The ItemState singleton holds both the list and the index of the entry on
 * screen, and each click rereads them rather than trusting the local copies. onCreate binds the
 * views and calls setNotificationText to pick the first entry and arrow states; later clicks move
 * through the list, save what is still unread, or clear everything.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.models.ItemState;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;

public class NotificationDialog extends Dialog implements View.OnClickListener{
	private Button btnClose,btnClearAll;
	// each entry is "id^text"
	private ArrayList<String>mNotification;
	/**
	 * Ids of the entries that were on screen when a click came in; onClick adds one per click,
	 * duplicates included, and close cancels the system notifications for these ids.
	 */
	private ArrayList<String>position;
	private TextView txtNotification;
	private ImageView imgLeftArrow,imgRightArrow;
	/**
	 * Index into mNotification of the entry on screen; onClick reloads it from ItemState at the
	 * start of every click.
	 */
	private int item;
	/**
	 * Id of the entry to open with; 0 means start at the first entry instead of searching by id.
	 */
	private int key=0;
	private Animation fade;
	private Context mContext;
	/**
	 * Unviewed entries joined with '|' while close walks the list; tempCount marks that the first
	 * one is stored, and both keep their values for the life of the dialog.
	 */
	private String content=null;
	private int tempCount=0;
	private ItemState state = ItemState.getInstance();
	public NotificationDialog(Context context,ArrayList<String> args,int key) {
		super(context);
		this.mContext=context;
		this.key=key;
		mNotification=state.getNotificationData();
		this.position=new ArrayList<String>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_notification_popup);
		try {
		findView();
		// This copy can go stale once setNotificationText stores the index it picks, which is why
		// onClick reads ItemState again.
		this.item=state.getCurrentItem();
		btnClose.setOnClickListener(this);
		imgLeftArrow.setOnClickListener(this);
		imgRightArrow.setOnClickListener(this);
		btnClearAll.setOnClickListener(this);
		setNotificationText();
		// This fade-out is played on the text each time an arrow changes the entry.
		fade = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_animation);
		}catch(Exception e){
			Log.e(App.TAG, "Error(NotificationDialog onCreate):"+e.toString());
		}
		
	}
	/**
	 * Picks the entry to show first and the arrow states. With one entry both arrows are hidden;
	 * with key 0 the first entry is shown with only the right arrow; otherwise the list is scanned
	 * for the entry whose id equals key, and its place decides the arrows: first hides left, last
	 * hides right, middle shows both. An empty list throws on get(0) and is only logged.
	 */
	public void setNotificationText() {
		
		try {
		int i;
		int size;
		
			size=mNotification.size();

		if(size==1){
			String[] strg=mNotification.get(0).split("\\^");
			txtNotification.setText(strg[1]);
			state.setCurrentItem(0);
			imgLeftArrow.setVisibility(View.INVISIBLE);
			imgRightArrow.setVisibility(View.INVISIBLE);
			imgLeftArrow.setClickable(false);
			imgRightArrow.setClickable(false);
		}
		else{
			if(key==0){
				String[] strg=mNotification.get(0).split("\\^");
					txtNotification.setText(strg[1]);
					state.setCurrentItem(0);
					imgLeftArrow.setVisibility(View.INVISIBLE);
					imgRightArrow.setVisibility(View.VISIBLE);
					imgLeftArrow.setClickable(false);
					imgRightArrow.setClickable(true);

			}
			else{
				// The loop does not stop at a match, so if several entries share the id the last
				// one is shown.
				for(i=0;i<size;i++){
					String[] str=mNotification.get(i).split("\\^");
					if(key==Integer.parseInt(str[0])){

						if(i==0){
							imgLeftArrow.setVisibility(View.INVISIBLE);
							imgRightArrow.setVisibility(View.VISIBLE);
							imgLeftArrow.setClickable(false);
							imgRightArrow.setClickable(true);

						}else if(i==size-1){
							imgLeftArrow.setVisibility(View.VISIBLE);
							imgRightArrow.setVisibility(View.INVISIBLE);
							imgLeftArrow.setClickable(true);
							imgRightArrow.setClickable(false);

						}else{
							imgLeftArrow.setVisibility(View.VISIBLE);
							imgRightArrow.setVisibility(View.VISIBLE);
							imgLeftArrow.setClickable(true);
							imgRightArrow.setClickable(true);

						}
						txtNotification.setText(str[1]);
						state.setCurrentItem(i);
					}
				}
			}
		}
		// Cancels the system notification for the opening id once its text is on screen.
		Utilities.cancelNotification(getContext(),key);
		}catch(Exception e){
			Log.e(App.TAG, "Error(NotificationDialog):"+e.toString());
		}
	}
	
	private void findView(){
		btnClose = (Button)findViewById(R.id.btnClose);
		txtNotification = (TextView)findViewById(R.id.txtNotification);
		imgLeftArrow=(ImageView)findViewById(R.id.imgLeftArrow);
		imgRightArrow=(ImageView)findViewById(R.id.imgRightArrow);
		btnClearAll=(Button)findViewById(R.id.btnClearAll);
	}
	@Override
	public void onClick(View v) {
		
			// Every click first records the id of the entry on screen in position, so close later
			// treats that entry as read.
			try {
				mNotification=state.getNotificationData();
				item=state.getCurrentItem();
				String []str=mNotification.get(item).split("\\^");
				position.add(str[0]);
			switch (v.getId()) {
			case R.id.btnClose:
				// Viewed entries have their system notification cancelled; the rest go into
				// content with each new one put in front, so unviewed A then B are saved as 'B|A'.
				for(int i=0;i<mNotification.size();i++){
				if(position.contains((mNotification.get(i).split("\\^"))[0])){
					Utilities.cancelNotification(getContext(), Integer.parseInt((mNotification.get(i).split("\\^"))[0]));
				}
				else{
					if(tempCount==0){
					content=mNotification.get(i);
					tempCount=1;
					}
					else{
						content=mNotification.get(i)+"|"+content;
					}
				}
				}
				// The file is emptied and then rewritten with only the unviewed entries.
				Utilities.clearFileContent("notification.crp");

				Utilities.filewrite("notification.crp", getContext(), content);
				dismiss();
				break;
			case R.id.btnClearAll:
				// Clear all empties the file and cancels every notification without looking at
				// position.
				Utilities.clearFileContent("notification.crp");
				Utilities.cancelAllNotification(getContext());
				dismiss();
				break;
			case R.id.imgLeftArrow:
				// When the new index falls outside the list, the text and ItemState are left as
				// they were.
				--item;
					if(item>-1){
						txtNotification.startAnimation(fade);
						String[] strLeft=mNotification.get(item).split("\\^");
						txtNotification.setText(strLeft[1]);
						state.setCurrentItem(item);
					}
					arrowvisibility();
				break;
			case R.id.imgRightArrow:
				++item;
					if(item<mNotification.size()){
						txtNotification.startAnimation(fade);
						String[] strRight=mNotification.get(item).split("\\^");
						txtNotification.setText(strRight[1]);
						state.setCurrentItem(item);
					}
					arrowvisibility();
				break;
			
			default:
				break;
			}
			
			}catch(Exception e){
				Log.e(App.TAG, "Error(NotificationDialog):"+e.toString());
			}
		
		
	}
	
	/**
	 * Sets the arrows from item alone: index 0 hides left, the last index hides right, anything
	 * else shows both; with 3 entries, moving right from 1 to 2 hides the right arrow.
	 */
	public void arrowvisibility(){
		try {
		if(item==0){
			imgLeftArrow.setVisibility(View.INVISIBLE);
			imgRightArrow.setVisibility(View.VISIBLE);
			imgLeftArrow.setClickable(false);
			imgRightArrow.setClickable(true);
		}
		else if(item==mNotification.size()-1){
			imgLeftArrow.setVisibility(View.VISIBLE);
			imgRightArrow.setVisibility(View.INVISIBLE);
			imgLeftArrow.setClickable(true);
			imgRightArrow.setClickable(false);
		}
		else{
			imgLeftArrow.setVisibility(View.VISIBLE);
			imgRightArrow.setVisibility(View.VISIBLE);
			imgLeftArrow.setClickable(true);
			imgRightArrow.setClickable(true);
		}
		}catch(Exception e){
			Log.e(App.TAG, "Error(NotificationDialog):"+e.toString());
		}
	}
	public ArrayList<String> getArrayList() {
		return mNotification;
	}

	/**
	 * Replaces only the local list; onClick reloads it from ItemState on the next click.
	 */
	public void setArrayList(ArrayList<String> args) {
		this.mNotification = args;
	}

	public ImageView getLeftImageView() {
		return imgLeftArrow;
	}
	
	public ImageView getRightImageView() {
		return imgRightArrow;
	}
	public TextView getTextView() {
		return txtNotification;
	}

}
