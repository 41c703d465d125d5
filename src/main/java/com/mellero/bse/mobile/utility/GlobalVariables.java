/*
 * Two static mutable strings shared across the app, both initialized empty.
 */
package com.mellero.bse.mobile.utility;

public class GlobalVariables {
    public static String MOB_IMEI_Num = "";
    public static String MOB_IMEI_Num_data = "";
}
