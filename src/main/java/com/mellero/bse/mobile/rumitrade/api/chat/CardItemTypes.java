/*
 * Holds BROADCAST, the int 1, as a card item type code.
 */
package com.mellero.bse.mobile.rumitrade.api.chat;

public class CardItemTypes
{
    public static final int BROADCAST = 1;
}
