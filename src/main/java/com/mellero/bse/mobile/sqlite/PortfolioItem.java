/*
 * Holds one portfolio row in memory (id, scrip code and name, quantity, average rate and added
 * date) as DatabaseHandler reads and writes them. The full constructor is used when loading a row
 * together with its id. The id-less constructor is for new entries, whose id the table assigns on
 * insert.
 */
package com.mellero.bse.mobile.sqlite;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PortfolioItem {
    //private variables
    private int _id;
    private String _scripcode;
    private String _scripname;
    private int _quantity;
    private double _rate;
    private String _date;
     
    // Empty constructor
    public PortfolioItem(){
        // This form sets quantity and rate to -1 and leaves id at 0, which matches no stored row.
        // The list readers then fill every field through the setters.
        this._scripcode = "";
        this._scripname = "";
        this._quantity = -1;
        this._rate = -1d;
        this._date = "";
    }
    
    // constructor
    public PortfolioItem(int id, String s_code, String s_name, int quantity, double rate, String d_added){
        this._id = id;
        this._scripcode = s_code;
        this._scripname = s_name;
        this._quantity = quantity;
        this._rate = rate;
        this._date = d_added;
    }
     
    // constructor; an empty date means today
    public PortfolioItem(String s_code, String s_name, int quantity, double rate, String d_added){
    	
        this._scripcode = s_code;
        this._scripname = s_name;
        this._quantity = quantity;
        this._rate = rate;
        
        // An empty date is replaced by today's date in dd/MM/yyyy format. The US locale keeps the
        // digits ASCII, and passing a null date throws here.
        if(d_added.equalsIgnoreCase(""))
        {
        	Calendar cal = Calendar.getInstance();
        	SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        	String calTime = date.format(cal.getTime());
        	d_added = calTime;
        }
        this._date = d_added;
    }
    
    //public getters and setters
    
    public int getID(){
        return this._id;
    }
     
    public void setID(int id){
        this._id = id;
    }
     
    public String getScripCode(){
        return this._scripcode;
    }
     
    public void setScripCode(String s_code){
        this._scripcode = s_code;
    }
    
    public String getScripName(){
        return this._scripname;
    }
     
    public void setScripName(String s_name){
        this._scripname = s_name;
    }
    
    public int getQuantity(){
        return this._quantity;
    }
     
    public void setQuantity(int quantity){
        this._quantity = quantity;
    }
    
    public double getRate(){
        return this._rate;
    }
     
    public void setRate(double rate){
        this._rate = rate;
    }
    
    public String getDate(){
        return this._date;
    }
     
    public void setDate(String date){
        this._date = date;
    }
    
}
