/*
 * Int constants 0, 1 and 2 that name client intent codes.
 */
package com.mellero.bse.mobile.rumitrade.api.chat;

public class ClientIntent
{
    public static final int GET_STARTED = 0;
    public static final int MARKET_SNAPSHOT = 1;
    public static final int STOCK_QUOTE = 2;
}
