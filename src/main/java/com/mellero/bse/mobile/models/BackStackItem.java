package com.mellero.bse.mobile.models;

import android.os.Bundle;

/**
 * This model is used to add new entry on the backstack pressed from navigation bar. Only position is used for comparison.
 */
public
class BackStackItem
{
    //navigation bar position
    public int position;
    //active tab position in navigation bar
    public int tabPos;
    //active tab position of top tab bar in navigation bar
    public int childTabPos;
    //Bundle to hold active tab data
    public Bundle bundle;

    /**
     * childTabPos is not set here and stays 0 until assigned directly.
     */
    public BackStackItem(int position, int tabPos, Bundle bundle)
    {
        this.position = position;
        this.bundle = bundle;
        this.tabPos = tabPos;
    }

    /**
     * this method is used to check equality between two backstack items
     *
     * @param item backstack item to be checked
     * @return true -> if both positions are equal
     */
    public
    Boolean isEquals(BackStackItem item)
    {
        Boolean result = false;
        // item must not be null, or this throws NullPointerException.
        if (item.position == this.position)
            result = true;
        return result;
    }
}
