/*
 * Holds shared language codes, display names and font settings, plus two typefaces loaded from the
 * app's assets. Every field is static. The typefaces are created when the class is first
 * initialised, so App.getContext() must already return a context by then. An exception while
 * loading a font makes that initialisation fail.
 */
package com.mellero.bse.mobile.data;

import android.graphics.Typeface;

import com.mellero.bse.mobile.App;

public class LanguageManager {

    public static String OR = "or";
    public static String BN = "bn";
    public static String ML = "ml";
    public static String MR = "mr";
    public static String TM = "tm";
    public static String TG = "tg";
    public static String HN = "hn";
    public static String KN = "kn";
    public static String GJ = "gj";

    public static String ENGLISH = "English";
    public static String HINDI = "Hindi";
    public static String BENGALI = "Bengali";
    public static String KANNADA = "Kannada";
    public static String GUJARATI = "Gujarati";
    public static String MALAYALAM = "Malayalam";
    public static String MARATHI = "Marathi";
    public static String ORIYA = "Oriya";
    public static String TAMIL = "Tamil";
    public static String TELUGU = "Telugu";


    public static String CONTEXT = "com.mellero.bse.mobile";
    public static String KEY = "APP_LANGUAGE";
    /**
     * This array is built from the display-name fields when the class initialises, with English
     * and Hindi first and the rest in alphabetical order. Reassigning those fields later does not
     * change the array.
     */
    public static String[] LANGUAGES = {ENGLISH,
                                        HINDI,
                                        BENGALI,
                                        GUJARATI,
                                        KANNADA,
                                        MALAYALAM,
                                        MARATHI,
                                        ORIYA,
                                        TAMIL,
                                        TELUGU};

    /**
     * CURRENT_LANGUAGE starts equal to EN and is not final, so other code can switch it at run
     * time.
     */
    public static String CURRENT_LANGUAGE = "en";
    public static String EN = "en";
    public static String ENGLISH_FONT_Montserrat_BOLD = "fonts/Montserrat-Bold.ttf";
    public static String ENGLISH_FONT_Montserrat_REGULAR = "fonts/Montserrat-Regular.ttf";
    /**
     * lfLight is loaded from the regular-weight file, whatever its name suggests.
     */
    public static Typeface lfLight = Typeface.createFromAsset(App.getContext().getAssets(),ENGLISH_FONT_Montserrat_REGULAR);
    public static Typeface lfBold = Typeface.createFromAsset(App.getContext().getAssets(), ENGLISH_FONT_Montserrat_BOLD);
    public static String QUERY_CUR_LANGUAGE ="";

    /**
     * These repeat the English font paths as separate literals, so changing one pair does not
     * change the other.
     */
    public static String CURRENT_FONT_LIGHT1 ="fonts/Montserrat-Regular.ttf";
    public static String CURRENT_FONT_BOLD1 ="fonts/Montserrat-Bold.ttf";

}
