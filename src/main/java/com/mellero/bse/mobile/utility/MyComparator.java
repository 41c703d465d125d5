/*
 * Holds a package-private comparator for '@'-delimited strings and a static helper that stores one
 * string in the app's default SharedPreferences. The comparator orders strings by their second '@'
 * field and returns 1 instead of 0 when those fields match.
 */
package com.mellero.bse.mobile.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellero.bse.mobile.App;

import java.util.Comparator;

class MyComparator implements Comparator<String> { @Override
public int compare(String lhs, String rhs) {
    Exception ex=null;
    String iRight=null;String iDef=null;
    try {
        iRight= lhs.split("\\@")[1].toString();
        iDef= rhs.split("\\@")[1].toString();
        // Returning 1 for equal fields keeps both strings in a sorted set rather than dropping one
        // as a duplicate.
        return (iRight.compareTo(iDef)==0) ?1:iRight.compareTo(iDef);
    } catch (Exception e) {
        ex = e;
    }
    Log.e(App.TAG,"Error(Utilities.MyComparator):" + ex.toString());
    return iRight.compareTo(iDef);
}

public static void  saveString(Context mContext, String key, String value){
    try
    {
        SharedPreferences autorun_prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editors = autorun_prefs.edit();
        editors.putString(key, value);
        // commit writes synchronously and its boolean result is ignored; exceptions are only
        // logged.
        editors.commit();
    }
    catch(Exception e)
    {
        Log.e(App.TAG,"Error(Utilities.saveString):" + e.toString());
    }
}}
