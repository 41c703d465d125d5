/*
 * Int constants 1 to 4 that name chat message kinds from robot and client.
 */
package com.mellero.bse.mobile.rumitrade.api.chat;

public class MessageTypes
{
    public static final int ROBO_TEXT = 1;
    public static final int CLIENT_TEXT = 2;
    public static final int ROBO_CARD = 3;
    public static final int CLIENT_QUICK_REPLY = 4;
}
