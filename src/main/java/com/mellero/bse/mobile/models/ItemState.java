package com.mellero.bse.mobile.models;

import java.util.ArrayList;

/**
 * This model is used as singleton class to hold the data which needs to be accessed from different fragments.
 */
public
class ItemState {

    // This data model is singleton
    private static
    ItemState instance = null;
    //uses to hold data
    private
    int currentItem = 0;
    //uses to hold notification data from the service
    private
    ArrayList<String> notificationData;

    /**
     * Lazy singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ItemState getInstance() {
        if (instance == null) {
            instance = new ItemState();
        }
        return instance;
    }

    public
    int getCurrentItem()
    {
        return currentItem;
    }

    public
    void setCurrentItem(int currentItem)
    {
        this.currentItem = currentItem;
    }

    public
    ArrayList<String> getNotificationData()
    {
        return notificationData;
    }

    public
    void setNotificationData(ArrayList<String> notificationData)
    {
        // Stores the caller's list itself, not a copy, so later changes to it show here; null
        // until set.
        this.notificationData = notificationData;
    }
}
