/*
 * Stores a portfolio of scrips in one SQLite table, with one row per entry holding a code, a name,
 * a quantity, an average rate and the date it was added. It gives the rest of the app methods to
 * add, merge, query, update and delete those rows. Rows whose quantity or rate is zero act as
 * watchlist entries: the direct add reports them that way, and getAllPortfolio leaves them out.
 * The merge path reads the existing row, computes a weighted average and then writes it back
 * through updatePortfolio. Several methods show a Toast with the outcome, and most catch and log
 * exceptions rather than throwing, returning a default value instead.
 */
package com.mellero.bse.mobile.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class  DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this above the version stored in an existing file makes the helper call onUpgrade,
	 * which only logs, so the existing table is kept unchanged.
	 */
	private static final int DB_VERSION = 3;
		
	public static final String DB_NAME = "dataManager";
	public static final String FILE_DIR = "bseindia/sqlite";

	
	private static final String TBL_PORTFOLIO = "Portfolio";
	
	private static final String P_ID = "id";
	private static final String P_SCRIPCODE = "scripcode";
	private static final String P_SCRIPNAME = "scripname";
	private static final String P_QUANTITY = "quantity";
	private static final String P_RATE = "rate";
	private static final String P_DATE = "adddate";

	/**
	 * The file name comes from the caller rather than from DB_NAME, so different names open
	 * separate database files with the same schema.
	 */
	public DatabaseHandler(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try
	    {
			// The column order here (id, scripcode, scripname, quantity, rate, adddate) is what
			// the index-based reads in getPortfolioItem and getAllPortfolio rely on. AUTOINCREMENT
			// lets SQLite assign id, which no insert in this class sets.
			String CREATE_Portfolio_TABLE = new StringBuilder().append("CREATE TABLE ").append(TBL_PORTFOLIO).append("(").append(P_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(P_SCRIPCODE).append(" TEXT,").append(P_SCRIPNAME).append(" TEXT,").append(P_QUANTITY).append(" INTEGER,").append(P_RATE).append(" REAL,").append(P_DATE).append(" TEXT)").toString();

			db.execSQL(CREATE_Portfolio_TABLE);
		} 
	    catch (Exception e)
	    {
	    	// A failure here is only logged, so the table may be missing afterwards, and later
	    	// queries then fail inside their own catch blocks.
	    	Log.e(App.TAG, "Error(onCreate Portfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    }
 
	}
	
	/**
	 * Logs the version change; no schema migration is done
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		try
	    {
			String logMessage =  "oldVersion : " + oldVersion +" newVersion : " + newVersion ;

			Log.d(App.TAG, logMessage);
		} 
	    catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(onUpgrade2 DatabaseHandler):" + Utilities.printErrorStack(e));
	    }
		
	}


	/*************************************************************************
	 * All Database Operations
	 ************************************************************************/
	
	
	/**
	 * Drops the Portfolio table and recreates it
	 */
	public Boolean deleteAllTables()
	{
		Boolean bl = false;
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();
			
			String query = "DROP TABLE IF EXISTS " + TBL_PORTFOLIO;
			// Dropping the table and calling onCreate leaves an empty table with the current
			// schema. The row delete in deleteAndAddPortfolio differs: it keeps the table and only
			// removes rows.
			db.execSQL(query);
			
			onCreate(db);
			
		} catch (Exception e)
		{
			Log.d(App.TAG,"Error(deleteAllTables DatabaseHandler):" + Utilities.printErrorStack(e));
		}
		
		return bl;
	}
	
	/**
	 * Deletes Portfolio table and recreates it
	 */
	public Boolean deletePortfolio()
	{
		Boolean bl = false;
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();
			
			String query = "DROP TABLE IF EXISTS " + TBL_PORTFOLIO;
			db.execSQL(query);
			
			onCreate(db);
			// This line is reached only if opening the database and the drop did not throw;
			// onCreate logs its own errors rather than throwing.
			bl = true;
			
		} catch (Exception e)
		{
			Log.d(App.TAG,"Error(deletePortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
		}
		
		return bl;
	}
	
	/**
	 * Deletes all entries from the Portfolio table and inserts the given items
	 */
	public void deleteAndAddPortfolio(List<PortfolioItem> alPortFolios)
	{
		
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Every row is removed first, so after the loop the table holds only the rows inserted
			// from this list.
			db.delete(TBL_PORTFOLIO, null, null);
			Iterator<PortfolioItem> it = alPortFolios.iterator();
			// The counter drops once for each insert call that does not throw. For three items
			// where one insert throws, it ends at 1 and the error toast is shown; zero means every
			// call went through.
			int successFlag = alPortFolios.size();
			
			while(it.hasNext())
			{
					PortfolioItem pf = it.next();

					try
					{
						ContentValues values = new ContentValues();
						
						values.put(P_SCRIPCODE, pf.getScripCode()); 
						values.put(P_SCRIPNAME, pf.getScripName());
						values.put(P_QUANTITY, pf.getQuantity());
						values.put(P_RATE, pf.getRate());
						values.put(P_DATE, pf.getDate());
						
					    db.insert(TBL_PORTFOLIO, null, values);
					    
					    successFlag--;
					}
					catch(Exception e)
					{
						Log.d(App.TAG,"Error(deleteAndAddPortfolio):" + "Row number" + (successFlag+1) + Utilities.printErrorStack(e));
					}
			}
			// The database is closed before the toasts. An empty list leaves the counter at 0, so
			// an emptied table still gets the success toast.
			db.close();
			
			if(successFlag == 0)
			{
				Toast.makeText(App.getContext(),R.string.toast_save_success, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(App.getContext(),R.string.msg_scrip_error_p_save, Toast.LENGTH_LONG).show();
			}
			
			
		} catch (Exception e)
		{
			Log.d(App.TAG,"Error(deleteAndAddPortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
		}
	
	}
	
	/**
	 * Inserts the PortfolioItem to the Portfolio table
	 * unless its scrip code is already present.
	 */
	public Boolean addToPortfolioDirect(PortfolioItem item)
	{
		Boolean bl = false;
		int intDefault = 0;
		// The database is opened outside the try, so a failure to open it reaches the caller
		// instead of being logged.
		SQLiteDatabase db = this.getWritableDatabase();
		
		try
		{
	        //Find if scrip is already present, if yes only inform the user
            Cursor cursor = db.query(TBL_PORTFOLIO, new String[] {P_ID, P_QUANTITY, P_RATE}, 
            			P_SCRIPCODE + "=?", new String[] { item.getScripCode() }, 
            			null, null, null, null);
            
            // Only the first matching row is inspected. Finding any row sets the result to true,
            // so the insert below is skipped, and the toast text depends on whether that row is a
            // holding or a watchlist entry.
            if (cursor != null && cursor.moveToFirst()) 
            {

            		bl = true;
            		
            		int quantity = cursor.getInt(1);
                	// The rate is read as a double for the zero test, so a stored rate of 0.5
                	// counts as nonzero and the row is reported as a holding.
                	double rate = cursor.getDouble(2);
                	
                	if(quantity!=intDefault && rate!=intDefault)
                	{
                		Toast.makeText(App.getContext(),"Scrip Code already exists in Portfolio. Please modify quantity, rate to update the Portfolio", Toast.LENGTH_LONG).show();
                	}
                	else
                	{
                		Toast.makeText(App.getContext(),"Scrip Code already exists in Watchlist", Toast.LENGTH_LONG).show();
                	}
            }
            if (cursor != null)
                cursor.close();
            
            
            // The result is still false here only when no row has this scrip code.
            if(bl==false)
            {
				
				ContentValues values = new ContentValues();
				
				values.put(P_SCRIPCODE, item.getScripCode()); 
				values.put(P_SCRIPNAME, item.getScripName());
				values.put(P_QUANTITY, item.getQuantity());
				values.put(P_RATE, item.getRate());
				values.put(P_DATE, item.getDate());
				
			    db.insert(TBL_PORTFOLIO, null, values);
			    
			    Toast.makeText(App.getContext(),"Security inserted successfully", Toast.LENGTH_LONG).show();
			    // True covers both "inserted" and "already present", so callers cannot tell the
			    // two cases apart from the return value.
			    bl = true;
            }
          
            
	    }
	    catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(addToPortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    	Toast.makeText(App.getContext(),"Failed to add Security", Toast.LENGTH_LONG).show();
	    }    
		
		db.close();
		return bl;
	}
	
	/**
	 * Inserts the PortfolioItem to the Portfolio table, or merges it
	 * into the existing entry with the same scrip code.
	 */
	public Boolean addToPortfolioMigrate(PortfolioItem item)
	{
		Boolean bl = false;
		SQLiteDatabase db = this.getWritableDatabase();
		
		try
		{
	        //Find if scrip code is already present, if yes merge quantity and average rate
            Cursor cursor = db.query(TBL_PORTFOLIO, new String[] {P_ID, P_QUANTITY, P_RATE}, 
            			P_SCRIPCODE + "=?", new String[] { item.getScripCode() }, 
            			null, null, null, null);
            
            // Finding a row switches this call from insert to update. The merged quantity and
            // rate, plus the existing row's id, are written into the passed item, so the caller's
            // object changes too.
            if (cursor != null && cursor.moveToFirst()) 
            {
            	bl = true;
            	
            	// TOTAL       = A(qty)*A(rate) + B(qty)*B(rate)
            	// Avg(New)    = Total/(A(qty) + B(qty))
				
            	int oldQty = cursor.getInt(1);
            	double oldRate = cursor.getDouble(2);
            	
            	// Weighted average, for example: 10 at 100.0 plus 5 at 130.0 gives 1000 + 650 =
            	// 1650 over 15 shares, so the rate is 110.0. If both quantities are 0, the
            	// stored rate is kept.
            	double oldCost = oldQty*oldRate;
            	int qtyNew = oldQty + item.getQuantity();
            	double addedCost = item.getQuantity()*item.getRate();
            	
				double total = oldCost + addedCost;
				double avg   = qtyNew != 0 ? total/qtyNew : oldRate;
				double avgNew = Utilities.round(avg, 2);
				
				item.setRate(avgNew);
				item.setQuantity(qtyNew);
				
				// The id is read as text and then parsed. It is the key that updatePortfolio
				// matches on, so it must be set before that call.
				int PortfolioID = Integer.parseInt(cursor.getString(0));
				item.setID(PortfolioID);
					
            }
            if (cursor != null)
                cursor.close();
            
            if(bl==true)
            {
            	// updatePortfolio opens the writable database itself, which for this helper is the
            	// same open instance, and it does not close it; the close below covers both. Only
            	// -1 counts as failure, so an update touching 0 rows still returns true.
            	if(updatePortfolio(item) != -1)
            		bl = true;
            	else
            		bl = false;
            }
            else
            {
				ContentValues values = new ContentValues();
				
				values.put(P_SCRIPCODE, item.getScripCode()); 
				values.put(P_SCRIPNAME, item.getScripName());
				values.put(P_QUANTITY, item.getQuantity());
				values.put(P_RATE, item.getRate());
				values.put(P_DATE, item.getDate());
				
			    // The insert result is not checked, so the method returns true whenever this call
			    // does not throw.
			    db.insert(TBL_PORTFOLIO, null, values);
			    
			    bl = true;
            }
            
	    }
	    catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(addToPortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		db.close();
		return bl;
	}
	
	
	/**
	 * Returns the PortfolioItem for the given scrip code, or null if not found
	 */
	public PortfolioItem getPortfolioItem(String scripcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		PortfolioItem item = null;
		Cursor cursor = null;
		
		try
	    {
	        cursor = db.query(TBL_PORTFOLIO, 
	        		new String[] { P_ID, P_SCRIPCODE, P_SCRIPNAME ,P_QUANTITY, P_RATE, P_DATE }, 
					P_SCRIPCODE + "=?",
					new String[] { scripcode }, null, null, null, null);  
            // When no row matches, the cursor is empty and reading column 0 throws. That exception
            // is caught and logged, so null is returned.
            if (cursor != null)
                cursor.moveToFirst();
 
            // Indices 0 to 5 follow the projection above, which matches the table's column order.
            item = new PortfolioItem( Integer.parseInt( cursor.getString(0) ),
            						cursor.getString(1), 
            						cursor.getString(2), 
            						cursor.getInt(3), 
            						cursor.getDouble(4),
            						cursor.getString(5));    
            
	    }
	    catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(getPortfolioItem DatabaseHandler):" + Utilities.printErrorStack(e));
       }    
		
		if (cursor != null)
			cursor.close();
		return item;
	}
	
	/**
	 * Returns all distinct Scrip Codes in the Portfolio table
	 */
	public String[] getAllScripcode()
	{
		String c_arr[] = new String[0];
		
		try
	    {
			String selectQuery = "SELECT DISTINCT "+ P_SCRIPCODE +" FROM " + TBL_PORTFOLIO;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			int i=0;
			// The array is sized from the row count before it is filled, so each distinct code
			// gets one slot in query order. With no rows, the array stays empty.
			c_arr = new String[cursor.getCount()];
			
			if(cursor.moveToFirst())
			{
				do
				{
					c_arr[i] = cursor.getString(0);
					i++;
				}while(cursor.moveToNext());
			}
			cursor.close();
	    }
		catch (Exception e)
		{
	    	Log.e(App.TAG, "Error(getAllScripcode DatabaseHandler):" + Utilities.printErrorStack(e));
		}    
		return c_arr;
	}
	
	/**
	 * Returns all Portfolio entries as a JSONArray
	 */
	public JSONArray getAllScripcodePortfolio()
	{
		JSONArray array = new JSONArray();
		
		try
	    {

			// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
			String selectQuery = "SELECT DISTINCT * FROM " + TBL_PORTFOLIO;
	
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			

			if(cursor.moveToFirst())
			{
				do
				{

					
					JSONObject obj = new JSONObject();
					// Columns are looked up by name here. Every value, including quantity, rate
					// and id, is read with getString, so the JSON holds them as strings, and the
					// scrip name is not included.
					obj.put("scripCode", cursor.getString(cursor.getColumnIndex("scripcode")));
					obj.put("quantity", cursor.getString(cursor.getColumnIndex("quantity")));
					obj.put("rate", cursor.getString(cursor.getColumnIndex("rate")));
					obj.put("date", cursor.getString(cursor.getColumnIndex("adddate")));
					obj.put("id", cursor.getString(cursor.getColumnIndex("id")));
					
					array.put(obj);

					
				}while(cursor.moveToNext());
			}
			cursor.close();
	    }
		catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(getAllScripcodePortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		return array;
	}
	
	/**
	 * Returns List of PortfolioItem having non-zero quantity and rate
	 */
	public List<PortfolioItem> getAllPortfolio()
	{
		List<PortfolioItem> alPortFolios = new ArrayList<PortfolioItem>();
		
		try
	    {

			// Rows with zero quantity or zero rate, which addToPortfolioDirect reports as
			// watchlist entries, are filtered out in SQL. Negative values and fractional rates
			// such as 0.5 still pass.
			String selectQuery = "SELECT * FROM " + TBL_PORTFOLIO + " WHERE " + P_QUANTITY +"<> " + 0 + " AND " + P_RATE + "<> " + 0 ;
	
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			
			if(cursor.moveToFirst())
			{
				do
				{
					PortfolioItem item = new PortfolioItem();
					// SELECT * returns columns in table order, which is what these indices assume.
					item.setID(Integer.parseInt( cursor.getString(0)));
					item.setScripCode( cursor.getString(1));
					item.setScripName( cursor.getString(2));
					item.setQuantity( cursor.getInt(3));
					item.setRate( cursor.getDouble(4));
					item.setDate(cursor.getString(5));
					
					alPortFolios.add(item);
				}while(cursor.moveToNext());
			}
			cursor.close();
	    }
		catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(getAllPortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		return alPortFolios;
	}
	
	/**
	 * Returns List of all PortfolioItem entries,
	 * alphabetically ordered by scrip name.
	 */
	public List<PortfolioItem> getAllPortfolioSorted()
	{
		List<PortfolioItem> alPortFolios = new ArrayList<PortfolioItem>();
		
		try
	    {

			// ASC on a TEXT column uses SQLite's default binary collation, so uppercase names sort
			// before lowercase ones. Unlike getAllPortfolio, this method also returns rows with
			// zero quantity or rate.
			String orderBy = P_SCRIPNAME + " ASC";
	
			SQLiteDatabase db = this.getWritableDatabase();
			// This projection puts id last, so the indices below differ from those in
			// getAllPortfolio: id is 5 and scripcode is 0.
			Cursor cursor = db.query(TBL_PORTFOLIO, new String[] { P_SCRIPCODE,P_SCRIPNAME,P_QUANTITY,P_RATE,P_DATE, P_ID }, 
				 null, null,
            null, null, orderBy);
			
			if(cursor.moveToFirst())
			{
				do
				{
					PortfolioItem item = new PortfolioItem();
					item.setID(Integer.parseInt( cursor.getString(5)));
					item.setScripCode( cursor.getString(0));
					item.setScripName( cursor.getString(1));
					item.setQuantity( cursor.getInt(2));
					item.setRate( cursor.getDouble(3));
					item.setDate(cursor.getString(4));
					
					alPortFolios.add(item);
				}while(cursor.moveToNext());
			}
			cursor.close();
	    }
		catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(getAllPortfolioSorted DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		return alPortFolios;
	}
	
	/**
	 * Updates the Portfolio Table
	 * @param item
	 * @return number of rows updated, or -1 on error
	 */
	public int updatePortfolio(PortfolioItem item) 
	{
		// The value stays -1 only when an exception is thrown. db.update returns 0 when no row has
		// the item's id; for example, an item from the empty constructor has id 0, which no
		// AUTOINCREMENT row carries.
		int out = -1;
		
		try
	    {
			SQLiteDatabase db = this.getWritableDatabase();
		 
			ContentValues values = new ContentValues();
			
			// Every column except id is overwritten, so the item must carry all its fields, not
			// just the changed ones.
			values.put(P_SCRIPCODE, item.getScripCode()); 
			values.put(P_SCRIPNAME, item.getScripName());
			values.put(P_QUANTITY, item.getQuantity());
			values.put(P_RATE, item.getRate());
			values.put(P_DATE, item.getDate());
				
		    // updating row
			out =  db.update(TBL_PORTFOLIO, values, P_ID  + " = ?",
					new String[] { String.valueOf(item.getID()) });
	    }
		catch (Exception e)
	    {
	    	Log.e(App.TAG, "Error(updatePortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		return out;
		
	}
	
	/**
	 * Deletes all entries with given scripcode
	 * @param scripcode
	 */
	public void deleteFromWatchlist(String scripcode)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		   
		try
	    {
			// This matches on scrip code rather than id, so every row with that code is removed,
			// whether it is a holding or a watchlist entry.
			db.delete(TBL_PORTFOLIO, P_SCRIPCODE + " = ?",
	        new String[] { scripcode });
	    }
		catch(Exception e)
	    {
	    	Log.e(App.TAG, "Error(deleteFromWatchlist DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		db.close();
	}
	
	/**
	 * Deletes the entry with the id of the given portfolio item
	 * @param item
	 */
	public void deleteFromPortfolio(PortfolioItem item)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		   
		int out = 0;
		
		try
	    {
			// The id is logged at error level before every delete, not only when the delete fails.
			Log.e(App.TAG, "Error(delete)" + item.getID());
			
			
			out = db.delete(TBL_PORTFOLIO, P_ID + " = ?",
	        	new String[] { String.valueOf(item.getID()) });

			// db.delete returns the number of rows removed. A result of 0 means no row had this
			// id, and the failure toast is shown.
			if(out == 0)
			{
				Toast.makeText(App.getContext(),R.string.msg_scrip_error_p_delete, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(App.getContext(),R.string.msg_scrip_p_delete, Toast.LENGTH_LONG).show();
			}
	    }
		catch(Exception e)
	    {
	    	Log.e(App.TAG, "Error(deleteFromPortfolio DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
	   db.close();
	}
	
	/**
	 * Returns count of no. of entries in Portfolio table
	 * @return
	 */
    public int getPortfolioCount() 
    {
    	int count =0;
    	
    	try
	    {
    		// The count comes from a cursor over every row rather than a COUNT query, and it
    		// includes watchlist rows.
    		String countQuery = "SELECT * FROM " + TBL_PORTFOLIO;
    		SQLiteDatabase db = this.getReadableDatabase();
    		Cursor cursor = db.rawQuery(countQuery, null);
    		count = cursor.getCount();
    		cursor.close();
    	}
    	catch(Exception e)
	    {
	    	Log.e(App.TAG, "Error(getPortfolioCount DatabaseHandler):" + Utilities.printErrorStack(e));
	    }    
		
		return count;
	}
	
    
    @Override
	public void close()
    {
		super.close();
	}
    
}
