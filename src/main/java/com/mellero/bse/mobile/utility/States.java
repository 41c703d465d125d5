/*
 * Holds menu, tab and custom home screen selection state in one lazily created shared instance, so
 * screens can pass lists to each other through getInstance. The setters store the caller's list
 * objects and the getters return those same objects, so a change made through one reference is
 * seen by every reader. Every field is null until it is set, and only getInstance is synchronized.
 */
package com.mellero.bse.mobile.utility;

import java.util.ArrayList;

public class States {
    private ArrayList<Boolean> chkstateArray, chkOrderList;
    private ArrayList<Boolean> customeHomeCheckArray;
    private ArrayList<String>  leftMenuList, reOrderTabMenu, customeHomeSelectedArray, al_customeHomeList;
    private String finalTabMenu;
    private ArrayList<Integer> selectetedtabs;
    /**
     * Name of the current activity as stored by callers; null before the first setCurrentActivity
     * call.
     */
    private String currentActivity;
    // Shared instance used across the application
    private static States instance;

    public ArrayList<String> getAl_customeHomeList() {
        return al_customeHomeList;
    }

    public void setAl_customeHomeList(ArrayList<String> al_customeHomeList) {
        this.al_customeHomeList = al_customeHomeList;
    }

    public ArrayList<Integer> getSelectetedtabs() {
        return selectetedtabs;
    }

    public void setSelectetedtabs(ArrayList<Integer> selectetedtabs) {
        this.selectetedtabs = selectetedtabs;
    }


    public ArrayList<Boolean> getChkOrderList() {
        return chkOrderList;
    }

    public ArrayList<Boolean> getChkstateArray() {
        return chkstateArray;
    }

    public ArrayList<String> getCustomeHomeSelectedArray() {
        return customeHomeSelectedArray;
    }

    public void setCustomeHomeSelectedArray(ArrayList<String> customeHomeSelectedArray) {
        this.customeHomeSelectedArray = customeHomeSelectedArray;
    }

    public void setChkOrderList(ArrayList<Boolean> chkOrderList) {
        this.chkOrderList = chkOrderList;
    }

    /**
     * Creates the instance on the first call only; synchronized keeps two threads from each
     * building their own.
     */
    public static synchronized States getInstance() {
        if (instance == null) {

            instance = new States();
        }

        return instance;
    }

    public void setChkstateArray(ArrayList<Boolean> chkstateArray) {
        this.chkstateArray = chkstateArray;
    }


    public void setLeftMenuList(ArrayList<String> leftMenuList) {
        this.leftMenuList = leftMenuList;
    }

    public ArrayList<String> getLeftMenuList() {
        return leftMenuList;
    }

    public ArrayList<Boolean> getCustomeHomeCheckArray() {

        return customeHomeCheckArray;

    }

    public void setCustomeHomeCheckArray(ArrayList<Boolean> customeHomeCheckArray) {
        this.customeHomeCheckArray = customeHomeCheckArray;
    }

    public String getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(String currentActivity) {
        this.currentActivity = currentActivity;
    }
}
