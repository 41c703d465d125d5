/*
 * Shared helpers for the RumiTrade screens. One turns an HTTP error body into a RumiTradeError
 * through the Retrofit instance's own converter. Others format amounts in rupees and paise as
 * plain decimals. Others keep a UserPreferences object as a JSON string under the "prefs" key in
 * default SharedPreferences. The nested formatters render timestamps in Asia/Calcutta time,
 * showing only the time for today and a date for earlier days.
 */
package com.mellero.bse.mobile.rumitrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.iam.UserPreferences;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class Common {
    /**
     * The pattern has no grouping and at most two decimals, and trailing zeros are dropped. So
     * 1234.0 prints "1234" and 1234.5 prints "1234.5". This one instance is shared by every
     * getFormattedRupee call.
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");

    /**
     * The converter comes from the same Retrofit instance as the API calls, so error JSON is read
     * with the same mapping as success bodies. If reading fails with IOException, a bare
     * RumiTradeError is returned and its status is never set.
     */
    public static RumiTradeError parseError(Response<?> response) {
        Converter<ResponseBody, RumiTradeError> converter =
                RumiTrade.getRetrofitInstance()
                        .responseBodyConverter(
                                RumiTradeError.class,
                                new Annotation[0]);

        RumiTradeError error;
        try {
            error = converter.convert(response.errorBody());
            error.setStatus(response.code());
        } catch (IOException e) {
            return new RumiTradeError();
        }

        return error;
    }

    public static String getFormattedRupee(Double amt){
        return format.format(amt);
    }

    /**
     * The cast to double comes before the division. Long division would drop the paise, so 150075
     * paise gives "1500.75" here but would give "1500" without the cast.
     */
    public static String getFormattedRupee(Long amtPaise){
        double dAmt = ((double)amtPaise)/100;
        return format.format(dAmt);
    }

    /**
     * Same conversion as the Long overload. For example, 99 paise becomes 0.99 and prints ".99",
     * because the pattern's "#" allows no leading zero.
     */
    public static String getFormattedRupee(Integer amtPaise){
        double dAmt = ((double)amtPaise)/100;
        return format.format(dAmt);
    }


    /**
     * Returns null both when nothing has been saved and when the stored JSON cannot be read into
     * UserPreferences. Callers cannot tell these two cases apart.
     */
    public static UserPreferences getPreferences(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String prefs = sharedPreferences.getString("prefs", null);
        UserPreferences userPreferences = null;
        if (prefs == null) {
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            userPreferences = objectMapper.readValue(prefs, UserPreferences.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userPreferences;
    }

    /**
     * If serialization fails, prefsString stays null. Putting null removes the key, so a later
     * getPreferences returns null. commit writes synchronously on the calling thread.
     */
    public static void savePrefs(Activity activity, UserPreferences userPreferences) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        ObjectMapper objectMapper = new ObjectMapper();
        String prefsString = null;
        try {
            prefsString = objectMapper.writeValueAsString(userPreferences);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        editor.putString("prefs", prefsString);
        editor.commit();
    }

    /**
     * The two SimpleDateFormat fields are static and shared. Each method sets their time zone
     * again before formatting, so the output is always in Asia/Calcutta time whatever the device
     * zone is.
     */
    public static class DateFormatter {
        public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
        public static final SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");

        /**
         * Always prints a date with no time, using a new formatter whose pattern ends in a space.
         * It also resets the shared timeFormat's zone, although it does not use timeFormat itself.
         */
        public static String formatAsDate(Timestamp timestamp){
            Date date = null;

            SimpleDateFormat sdFormat = new SimpleDateFormat("dd MMM yyyy ");
            timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            sdFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            date = new Date();
            date.setTime(timestamp.getTime());
            return sdFormat.format(date);
        }

        /**
         * At 15:00 IST, a timestamp from 09:30 today is not before midnight and prints as
         * "09:30:00 AM". One from yesterday at 18:00 prints with dateformat as day-month-year
         * followed by "06:00 PM". Future timestamps also take the time-only branch.
         */
        public static String format(Timestamp timestamp) {
            Calendar cal = null;
            Date date = null;
            try {
                timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                dateformat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
                // The cutoff is exactly midnight today in Asia/Calcutta.
                cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                date = new Date();
                date.setTime(timestamp.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cal.getTimeInMillis() > timestamp.getTime()) {
                return dateformat.format(date);
            }
            return timeFormat.format(date);
        }
    }

    /**
     * Works the same way as DateFormatter.format, with the same midnight cutoff in Asia/Calcutta.
     * Its date pattern omits the year and the AM/PM marker, so older timestamps print as day,
     * month and 12-hour time only.
     */
    public static class SimpleDateFormatter {
        public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
        public static final SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM hh:mm");

        /**
         * Same steps as DateFormatter.format, with the shorter date pattern used when the
         * timestamp falls before today's midnight.
         */
        public static String format(Timestamp timestamp) {
            Calendar cal = null;
            Date date = null;
            try {
                timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                dateformat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
                // The cutoff is exactly midnight today in Asia/Calcutta.
                cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                date = new Date();
                date.setTime(timestamp.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cal.getTimeInMillis() > timestamp.getTime()) {
                return dateformat.format(date);
            }
            return timeFormat.format(date);
        }
    }
}
