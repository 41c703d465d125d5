package com.mellero.bse.mobile.interfaces;

/**
 * This interface is used to listen for event on finishing reordering/removing data from the watchlist
 */
public
interface ReorderListener
{
    /**
     * No data is passed, so the implementer must read the new order itself.
     */
    void initReorder();
}
