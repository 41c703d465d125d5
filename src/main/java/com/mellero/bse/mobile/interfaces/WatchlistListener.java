package com.mellero.bse.mobile.interfaces;

/**
 * This interface is used to listen for fetching response and request  for watchlist data.
 */
public
interface WatchlistListener
{
    /**
     * No arguments are passed, so the implementer reads the watchlist data itself.
     */
    void initPagerForWatchlist();

}
