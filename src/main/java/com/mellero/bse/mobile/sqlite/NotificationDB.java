/*
 * Keeps app notifications, each a text and a time string, in their own SQLite database and returns
 * them as JSON. Records arrive through addRecord from a JSON object. getNotificationRecord returns
 * the ten rows with the greatest time values, then trims older rows once the table holds more than
 * ten. Every method shares the db field, and each call reassigns it to the helper's database.
 */
package com.mellero.bse.mobile.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDB extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "dbnotification";
	private static final String TABLE_RECORD = "tbnotification";
	
	private static final String KEY_ID = "id";
	private static final String KEY_TEXT = "text";
	private static final String KEY_TIME = "time";
	private SQLiteDatabase db;

	
	public NotificationDB (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
	
	@Override
	public void onCreate(SQLiteDatabase arg0) {   
	    // INTEGER PRIMARY KEY makes id an alias of the rowid, so the value that insert returns in
	    // addRecord is this id.
	    String CREATE_Records = "CREATE TABLE "+TABLE_RECORD+ "(" + KEY_ID + " INTEGER PRIMARY KEY,"+ KEY_TEXT+ " TEXT," + KEY_TIME + " TEXT)";                                                                                             
	    arg0.execSQL(CREATE_Records);

	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {   
	// Any version change discards every stored notification and recreates an empty table.
	arg0.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
	onCreate(arg0);

	}
	public int addRecord(JSONObject obj) {
		db = this.getWritableDatabase();
		// Start the saving process
		long studentid = 0;
		// The transaction commits only if setTransactionSuccessful is reached. A missing "text" or
		// "time" key makes getString throw, so the insert is skipped and 0 is returned.
		db.beginTransaction();
		try {
			
			ContentValues values = new ContentValues(); 
			
			values.put(KEY_TEXT, obj.getString("text"));
			values.put(KEY_TIME, obj.getString("time"));
			
			studentid =  db.insert(TABLE_RECORD,null, values);
//			Logs the inserted row id
			Log.v("values in Studentdb: ", studentid+"");
			db.setTransactionSuccessful();

		} catch (Exception e) {
			// the transaction is ended in finally

		} finally {

			db.endTransaction();
		}   
	// insert returns -1 when the row could not be written, and the cast to int truncates any row
	// id above Integer.MAX_VALUE.
	return (int) studentid;

	}
	public void deleteNotificationRecord(String time){
        db = this.getWritableDatabase();
        // Times are compared as text, so "older" means lower in string order. That matches earlier
        // in time only if the stored format sorts that way.
        db.delete (TABLE_RECORD,KEY_TIME +" <?",  new String[]{String.valueOf(time)});
        db.close();
    }


	/*Return the 10 newest notifications and delete older ones*/	
	public JSONArray getNotificationRecord() {   
		db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery("select * from tbnotification Order By time desc Limit 10", null);           
		JSONArray jsonArray = new JSONArray();
		String time="";

	    if (cursor.moveToFirst()) {    
	        do {
	        	try {
					JSONObject qObject = new JSONObject();
					qObject.put("text", cursor.getString(cursor.getColumnIndex(KEY_TEXT)));
					qObject.put("time", cursor.getString(cursor.getColumnIndex(KEY_TIME)));
					jsonArray.put(qObject);
					// After the loop, this holds the time of the last row returned, which is the
					// lowest of the ten, and it becomes the cut-off for trimming.
					time=cursor.getString(cursor.getColumnIndex(KEY_TIME));
				} catch (JSONException e) {
					e.printStackTrace();
				}       
	          } while (cursor.moveToNext());    
	       } 
	    
	    cursor.close();
	    // Trimming runs only when more than ten rows exist. Rows that share the cut-off time are
	    // kept, because the delete uses a strict less-than, so more than ten rows can remain.
	    if(count()>10){
            if(jsonArray.length()>0)
                deleteNotificationRecord(time);
        }
	    db.close();
	return jsonArray;
	}
	
	@Override 
	public synchronized void close() {
		if (db != null) {
			db.close();
			super.close();
		}
	}
	public int deleteRecord(String  student_name){
        try{
            db = this.getWritableDatabase();
            db = this.getReadableDatabase();
            // Deletes every record whose text equals the argument and returns how many were
            // removed; any exception gives 0.
            return db.delete (TABLE_RECORD,KEY_TEXT+" =?",  new String[]{student_name});         }catch(Exception e){
            return 0;
        }
    }
	public int deleteDatabase(){
        db = this.getWritableDatabase();
        db = this.getReadableDatabase();
        // Removes all rows but keeps the table, and returns the number of rows deleted.
        return db.delete(TABLE_RECORD,null,null);
    }
	public long count() {
        db= this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, TABLE_RECORD);
        return  count;
    }

}
