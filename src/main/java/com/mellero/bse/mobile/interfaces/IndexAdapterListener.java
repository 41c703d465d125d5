/*
 * Callback contract whose implementers supply initPagerForIndexMovers, taking no arguments.
 */
package com.mellero.bse.mobile.interfaces;

public
interface IndexAdapterListener
{
    void initPagerForIndexMovers();
}
