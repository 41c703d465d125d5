/*
 * Process-wide store, reached through getInstance, that lets several screens share the latest
 * response strings, portfolio values, watchlist entries and per-position JSON caches. Plain string
 * fields are set and read by paired accessors with no parsing. Watchlist entries sit in a list
 * that is created on the first add and searched by prefix. Index data and heatmap scrip codes are
 * kept by int position in SparseArrays, while the heatmap and watchlist JSON accessors share one
 * HashMap keyed by scrip id. Each collection starts null, so readers return null, an empty string
 * or false until something has been added.
 */
package com.mellero.bse.mobile.models;

import android.util.Log;
import android.util.SparseArray;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This model is used as singleton to hold the data which needs to be accessed from different fragments.
 */
public
class DataModel {

    // uses to hold response data
    private String strIndexData;
    // uses to hold response data
    private String strSensexData;
    // uses to hold response data
    private String strAdvance;
    // uses to hold response data
    private String strWatchlist;
    // uses to hold response data
    private List<String> WatchlistData;
    // uses to hold response data
    private String strFilePort;
    // uses to hold response data
    private String strAllTodays;
    // uses to hold response data
    private String strAllTodaysPer;
    // uses to hold response data
    private String strAllOver;
    // uses to hold response data
    private String strAllOverPer;
    // uses to hold response data
    private String strPortValue;
    // uses to hold response data
    private String[] portFolioData;
    //uses to store index fragment data
    private SparseArray<JSONArray> IndicesData;
    //uses to store watchlist fragment heat map pager
    private HashMap<String, JSONObject> WatchlistScrips;
    //uses to store watchlist fragment heat map pager scrip codes
    private SparseArray<String> HeatmapScripData;
    //uses to store Heat map fragment heat map pager
    private SparseArray<JSONArray> HeatmapData;
    //Data model is singleton
    private static DataModel appData = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards; synchronized
     * so two threads making the first call together still end up with a single instance, though
     * the accessors below are not synchronized.
     */
    public static synchronized DataModel getInstance()
    {
        if (appData == null)
            appData = new DataModel();
        return appData;
    }

    public String getStrIndexData() {
        return strIndexData;
    }

    public void setStrIndexData(String strIndexData) {
        this.strIndexData = strIndexData;
    }

    public String getStrSensexData() {
        return strSensexData;
    }

    public void setStrSensexData(String strSensexData) {
        this.strSensexData = strSensexData;
    }

    public String getStrAdvance() {
        return strAdvance;
    }

    public void setStrAdvance(String strAdvance) {
        this.strAdvance = strAdvance;
    }

    public String getStrWatchlist() {
        return strWatchlist;
    }

    /**
     * setStrWatchlist1 and getStrWatchlist1 write and read the same strWatchlist field as
     * setStrWatchlist and getStrWatchlist, so either pair sees the other's value.
     */
    public void setStrWatchlist1(String strWatchlist) {
        this.strWatchlist = strWatchlist;
    }

    public String getStrWatchlist1() {
        return strWatchlist;
    }

    public void setStrWatchlist(String strWatchlist) {
        this.strWatchlist = strWatchlist;
    }

    public String[] getPortFolioData()
    {
        return portFolioData;
    }

    public void setPortFolioData(String[] portFolioData)
    {
        this.portFolioData = portFolioData;
    }

    public
    void resetWatchlistData()
    {
        // removeAll with the list itself empties it but keeps the same list object, so a caller
        // still holding the list from getWatchlistData sees it empty; if nothing was ever added
        // the list stays null.
        if (this.WatchlistData != null)
            this.WatchlistData.removeAll(this.WatchlistData);
    }

    public List<String> getWatchlistData()
    {

        return WatchlistData;
    }

    public void addWatchlistData(String value)
    {
        // The list is created on the first add; duplicates are kept, and the searches below return
        // the first match in insertion order.
        if(WatchlistData==null)
            WatchlistData=new ArrayList<>();
        WatchlistData.add(value);
    }

    /**
     * Returns the first entry that begins with ScripCode, or an empty string when the list is null
     * or nothing matches. The test is a plain prefix: with entries "1234,a" then "12,b", asking
     * for "12" returns "1234,a". A null ScripCode makes startsWith throw NullPointerException,
     * which is logged and leaves the empty result.
     */
    public String getWatchlistScripdata(String ScripCode){
        String ScripData="";
        try{
            if(WatchlistData!=null){
                for(int i=0;i<WatchlistData.size();i++){
                    if(WatchlistData.get(i).startsWith(ScripCode)){
                        ScripData=WatchlistData.get(i);
                        break;
                    }
                }

            }
        }catch (Exception e) {
            Log.e(App.TAG, "Error(DataModel.getWatchlistScripdata()):" + Utilities.printErrorStack(e));
        }


        return ScripData;
    }

    /**
     * Uses the same first-prefix-match rule as getWatchlistScripdata, so a code that is a prefix
     * of a longer stored code also counts as present; a null list or a null code gives false.
     */
    public Boolean isWatchlistAvailable(String ScripCode){
        Boolean isAvailable=false;
        try{
            if(WatchlistData!=null){
                for(int i=0;i<WatchlistData.size();i++){
                    if(WatchlistData.get(i).startsWith(ScripCode)){
                        isAvailable=true;
                        break;
                    }
                }

            }
        }catch (Exception e) {
            Log.e(App.TAG, "Error(DataModel.isWatchlistAvailable()):" + Utilities.printErrorStack(e));
        }


        return isAvailable;
    }

    public String getStrFilePort() {
        return strFilePort;
    }

    public void setStrFilePort(String strFilePort) {
        this.strFilePort = strFilePort;
    }

    public String getStrAllTodays() {
        return strAllTodays;
    }

    public void setStrAllTodays(String strAllTodays) {
        this.strAllTodays = strAllTodays;
    }

    public String getStrAllTodaysPer() {
        return strAllTodaysPer;
    }

    public void setStrAllTodaysPer(String strAllTodaysPer) {
        this.strAllTodaysPer = strAllTodaysPer;
    }

    public String getStrAllOver() {
        return strAllOver;
    }

    public void setStrAllOver(String strAllOver) {
        this.strAllOver = strAllOver;
    }

    public String getStrAllOverPer() {
        return strAllOverPer;
    }

    public void setStrAllOverPer(String strAllOverPer) {
        this.strAllOverPer = strAllOverPer;
    }

    public String getStrPortValue() {
        return strPortValue;
    }

    public void setStrPortValue(String strPortValue) {
        this.strPortValue = strPortValue;
    }

    public
    void resetIndicesData()
    {
        // Empties the entries but keeps the SparseArray, so later adds reuse it.
        if (IndicesData != null)
            IndicesData.clear();
    }

    public
    JSONArray getIndicesData(int position)
    {
        JSONArray array = null;
        // Returns null both when this position has no entry and when nothing has ever been stored.
        if (IndicesData != null)
            array = IndicesData.get(position,null);
        return array;
    }

    public
    void addIndicesData(int position,JSONArray array)
    {
        // Putting at an occupied position replaces the earlier array.
        if(IndicesData==null)
            IndicesData = new SparseArray<>();
        IndicesData.put(position,array);
    }

    public
    void resetHeatmapScripsData()
    {
        if(HeatmapScripData != null)
            HeatmapScripData.clear();
    }

    public
    String getHeatmapScripsData(int position)
    {
        String res = "";
        // Missing positions and a never-created array both read as an empty string rather than
        // null.
        if(HeatmapScripData != null)
            res = HeatmapScripData.get(position,"");
        return res;
    }

    public
    void addHeatmapScripsData(int position,String data)
    {
        if(HeatmapScripData == null)
            HeatmapScripData = new SparseArray<>();
        HeatmapScripData.put(position,data);
    }

    public
    void resetHeatmapData()
    {
        // Clears WatchlistScrips, the same map behind the WatchlistD methods below, so this also
        // empties what getWatchlistD returns.
        if(WatchlistScrips != null)
            WatchlistScrips.clear();
    }

    public
    JSONObject getHeatmapData(String scripid)
    {
        JSONObject data = null;
        if(WatchlistScrips != null)
            data = WatchlistScrips.get(scripid);
        return data;
    }

    public
    void addHeatmapData(String scripid,JSONObject data)
    {
        // Shares the map with addWatchlistD: a scrip id stored through either is returned by both
        // getHeatmapData and getWatchlistD, and a later put under the same id replaces the earlier
        // object.
        if(WatchlistScrips == null)
            WatchlistScrips = new HashMap<>();
        WatchlistScrips.put(scripid,data);
    }

    public
    void resetWatchlistD()
    {
        // Clears the same map as resetHeatmapData.
        if(WatchlistScrips != null)
            WatchlistScrips.clear();
    }

    public
    JSONObject getWatchlistD(String scripid)
    {
        JSONObject data = null;
        if(WatchlistScrips != null)
            data = WatchlistScrips.get(scripid);
        return data;
    }

    public
    void addWatchlistD(String scripid,JSONObject data)
    {
        if(WatchlistScrips == null)
            WatchlistScrips = new HashMap<>();
        WatchlistScrips.put(scripid,data);
    }

}
