/*
 * Combines stored holdings with '@'-delimited quote records to build one display row per holding
 * and one totals row. calculate stores the quote array, then calls calculateScrip for each
 * holding; calculateScrip finds the holding's quote, builds its row and adds into the running
 * total fields. The rows are sorted by name and passed to DataModel, and calculateTotal then
 * formats the totals that calculate returns. The totals are instance fields that only grow, so a
 * second calculate call on the same instance adds onto the first call's sums.
 */
package com.mellero.bse.mobile.utility;

import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.sqlite.PortfolioItem;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class PortfolioCalculation {
    /**
     * US locale gives ',' grouping and '.' decimals, which later code strips with replace(",", "")
     * before parsing the formatted values back.
     */
    private NumberFormat num = NumberFormat.getInstance(Locale.US);
    private NumberFormat numb = NumberFormat.getInstance(Locale.US);
    /**
     * Quote records from the latest calculate call; getScripData searches this array, so it must
     * be set first.
     */
    private String[] customData;
    /**
     * Running sums over all matched holdings, filled by calculateScrip and read by calculateTotal.
     */
    double totInvPrice = 0, totPrevCost = 0, totCurrPrice = 0, totICurrentValue = 0, totIInvQty = 0, totITodaysChng = 0;

    public String calculate(String[] data, List<PortfolioItem> mItems) {
        customData = data;
        // Exactly two decimals, so 1234.5 formats as 1,234.50.
        num.setMinimumFractionDigits(2);
        num.setMaximumFractionDigits(2);
        String getData="";
        try{
            String[] GetData;
            TreeSet<String> sorted = null;
            // This comparator never returns 0, so holdings with the same name stay as separate
            // entries and the array below gets one entry per holding that has quote data.
            sorted = new TreeSet<>(new MyComparator());

            for(int inti=0; inti<mItems.size(); inti++){
                getData=calculateScrip(mItems.get(inti));
                // A holding with no matching quote record gives an empty string and is left out of
                // both the rows and the totals.
                if (getData.length() > 0)
                    sorted.add(getData);
            }

            GetData = new String[sorted.size()];
            int k =0;
            for (Iterator<String> it = sorted.iterator(); it.hasNext(); k++) {
                GetData[k]=it.next();
            }
            // Rows are published before the totals are built; if calculateTotal fails, it returns
            // "" but the rows stay set.
            DataModel.getInstance().setPortFolioData(GetData);
            getData = calculateTotal();
        }catch (Exception eException){
            Log.e(App.TAG, "Error(calculate PortfolioCalculation):" + Utilities.printErrorStack(eException));
            getData = "";
        }

        return getData;
    }

    /**
     * Linear search that returns the first record starting with the prefix, or "" when none
     * matches; a null customData throws inside the try and also ends with "".
     */
    public String getScripData(String scripCode) {
        String sCode="";
        try {
            for (int inti = 0; inti < customData.length; inti++) {
                if (customData[inti].startsWith(scripCode)) {
                    sCode = customData[inti];
                    return sCode;
                }
            }
        } catch (Exception eException) {
            Log.e(App.TAG, "Error(getScripData PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return sCode;
    }

    private String calculateScrip(PortfolioItem mPortfolioItem){
        String iDreamData="";
        // The trailing '@' keeps code 500 from matching a record for 5001.
        String iData=getScripData(mPortfolioItem.getScripCode() + "@");
        try {
            if (iData.length() > 0) {
                // The quote record needs at least 13 fields; a shorter one throws on the index
                // reads, and the catch then drops this holding.
                String[] iscripData = iData.split("\\@");
                String scripCode = mPortfolioItem.getScripCode();
                String quantity = mPortfolioItem.getQuantity() + ""; //"",+ is done for type casting
                String rate = mPortfolioItem.getRate()+ "";

                String iInstrumentType = iscripData[11];
                String scripName = iscripData[1];  //Scrip Name
                String currentPrice = iscripData[3];  // Current Price
                String prevClosePrc = iscripData[12];  //Prev.Close

                // A blank, "null" or "-" previous close counts as 0, so today's change becomes the
                // whole price times quantity.
                double prevClose = Double.parseDouble((!prevClosePrc.equalsIgnoreCase("") && !prevClosePrc.equalsIgnoreCase("null") && !prevClosePrc.equalsIgnoreCase("-"))?prevClosePrc:"0");

                //calculation
                String currentValue = num.format(getCalculation1(quantity, currentPrice.replace(",", "")));
                String todaysChng = num.format(getCalculation3(quantity, currentPrice.replace(",", ""), "" + prevClose));
                String totalchng = num.format(getCalculation4(quantity, currentPrice.replace(",", ""), rate.replace(",", "")));

                Log.d(App.TAG, "iOverChng " + totalchng);
                Log.d(App.TAG, "getCalculation " + getCalculation4(quantity, currentPrice.replace(",", ""), rate.replace(",", "")));
                // The percentage is taken from the already rounded, formatted total change:
                // quantity 10, rate 100 and price 110 give 100.00, then 100 / (10 × 100) × 100 =
                // 10.00.
                String totChng_per = num.format(getCalculation5(totalchng.replace(",", ""), quantity, rate.replace(",", "")));

                // Row fields: code, name, price, current value, quantity, today's change, total
                // change, quote field 5, percent, quote field 4, an empty field, instrument type
                // and a closing "#". The name must stay at index 1 because the comparator sorts on
                // it.
                iDreamData = scripCode + "@" + scripName + "@" + currentPrice + "@" + currentValue + "@" + quantity + "@" + todaysChng + "@" + totalchng + "@" +
                        iscripData[5] + "@" + totChng_per + "@" + iscripData[4] + "@" + "" + "@" + iInstrumentType + "@" + "#";

                // for total values
                totICurrentValue = totICurrentValue + Double.parseDouble(currentValue.replace(",", ""));
                totIInvQty = totIInvQty + Double.parseDouble(quantity.replace(",", ""));
                totITodaysChng = totITodaysChng + Double.parseDouble(todaysChng.replace(",", ""));

                totCurrPrice = totCurrPrice + Double.parseDouble(quantity.replace(",", "")) * Double.parseDouble(currentPrice.replace(",", ""));
                totPrevCost = totPrevCost + Double.parseDouble(quantity.replace(",", "")) * prevClose;
                totInvPrice = totInvPrice + Double.parseDouble(quantity.replace(",", "")) * Double.parseDouble(rate.replace(",", ""));

            }
            // iDreamData is still empty when no quote record matched.
            if (iDreamData.length() > 0)
                return iDreamData;
        }catch (Exception eException){
            Log.e(App.TAG, "Error(calculateScrip PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return "";
    }

    private String calculateTotal(){
        String iTotStr="";
        try {
            double totICurrentValue1 = (totICurrentValue - totInvPrice);
            // A zero invested cost divides by zero without throwing; the resulting NaN later
            // rounds to 0 through Math.round.
            double totall = ((totICurrentValue - totInvPrice) / totInvPrice) * 100;

            // Rounds to cents, for example 12.346 becomes 1234.6, rounds to 1235 and gives 12.35.
            String totalOverallChng = num.format(Math.round(totICurrentValue1 * 100) / 100.0);
            String totalOverallChngPrc = num.format(Math.round(totall * 100) / 100.0);
            // Today's percentage is measured against the holdings' value at the previous close,
            // not against their purchase cost.
            double todaysChngPrc = totITodaysChng / totPrevCost * 100;
            String totalTodaysChng = num.format(Math.round(totITodaysChng * 100) / 100.0);
            String totalTodaysChngPrc = num.format(Math.round(todaysChngPrc * 100) / 100.0);
            String totalCurrentValue = num.format(Math.round(totICurrentValue * 100) / 100.0);
            String totalIInvQty = num.format(Math.round(totIInvQty * 100) / 100.0);

            if (totalCurrentValue != null || totalIInvQty != null || totalOverallChng != null || totalOverallChngPrc != null
                    || totalTodaysChng != null || totalTodaysChngPrc != null) {
                // Totals layout: current value, quantity, today's change, overall change, overall
                // percent, today's percent.
                iTotStr += totalCurrentValue + "@" + totalIInvQty + "@" + totalTodaysChng + "@"
                        + totalOverallChng + "@" + totalOverallChngPrc + "@" + totalTodaysChngPrc;

            }
            if (iTotStr.length() > 0)
                return iTotStr;
        }catch (Exception eException){
            Log.e(App.TAG, "Error(calculateTotal PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return "";
    }

    // Calculate the current value of the holding
    private double getCalculation1(String iInvQty, String iLTP) {
        // Starting at 0 means a parse failure in the try still returns 0.0 after logging.
        double rounded =0;
        try {
            double getVal = Double.parseDouble(iInvQty) * Double.parseDouble(iLTP);
            // An infinite or NaN product becomes 0 rather than passing on.
            if (Double.isNaN(getVal) || Double.isInfinite(getVal))
                getVal = 0;
            // Example: 3 × 33.333 = 99.999; × 100 gives 9999.9, which rounds to 10000, so 100.0 is
            // returned.
            rounded = Math.round(getVal * 100);
            return rounded / 100;
        }catch (Exception eException){
            Log.e(App.TAG, "Error(getCalculation1 PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return rounded/100;
    }

    // Calculate today's change of the holding
    private double getCalculation3 (String iInvQty, String iLTP, String iPrevClsPrice) {
        double rounded=0;
        try {
            // Example: price 110, previous close 105 and quantity 10 give 50.0.
            double getVal = (Double.parseDouble(iLTP) - Double.parseDouble(iPrevClsPrice)) * Double.parseDouble(iInvQty);
            if (Double.isNaN(getVal) || Double.isInfinite(getVal))
                getVal = 0;
            rounded = Math.round(getVal * 100);
            return rounded / 100;
        }catch (Exception eException){
            Log.e(App.TAG, "Error(getCalculation3 PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return rounded/100;
    }

    // Calculate the Change in Overall Price
    private double getCalculation4(String iInvQty, String iLtp, String iPurchPrice) {
        double rounded =0;
        try {
            // Example: price 90, purchase rate 100 and quantity 10 give -100.0; Math.round rounds
            // halves upward, so -0.125 returns -0.12.
            double getVal = (Double.parseDouble(iLtp) - Double.parseDouble(iPurchPrice)) * Double.parseDouble(iInvQty);
            if (Double.isNaN(getVal) || Double.isInfinite(getVal))
                getVal = 0;
            rounded = Math.round(getVal * 100);
            return rounded / 100;
        }catch (Exception eException){
            Log.e(App.TAG, "Error(getCalculation4 PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return rounded/100;
    }

    //Calculate the Percentage Change in Overall Price
    private double getCalculation5(String iOverChng, String iInvQty, String iPurchPrice) {
        double rounded =0;
        try {
            Log.d(App.TAG, "iOverChng" + iOverChng);
            Log.d(App.TAG, "iInvQty" + iInvQty);
            Log.d(App.TAG, "iPurchPrice" + iPurchPrice);
            double value = (Double.parseDouble(iOverChng) / (Double.parseDouble(iInvQty) * Double.parseDouble(iPurchPrice))) * 100;
            // A zero quantity or rate makes the divisor 0, and the resulting Infinity or NaN is
            // replaced by 0.
            if (Double.isNaN(value) || Double.isInfinite(value))
                value = 0;
            rounded = Math.round(value * 100);
            return rounded / 100;
        }catch (Exception eException){
            Log.e(App.TAG, "Error(getCalculation5 PortfolioCalculation):" + Utilities.printErrorStack(eException));
        }
        return rounded/100;
    }

    /**
     * Inner class that shadows the package-level MyComparator, so the TreeSet in calculate uses
     * this copy.
     */
    class MyComparator implements Comparator<String> {
        public int compare(String lhs, String rhs) {
            Exception ex = null;
            String iRight = null;
            String iDef = null;
            try {
                // Field 1 is the scrip name in the rows built by calculateScrip.
                iRight = lhs.split("\\@")[1].toString();
                iDef = rhs.split("\\@")[1].toString();
                return iRight.compareTo(iDef) == 0 ? 1 : iRight.compareTo(iDef);
            } catch (Exception e) {
                ex = e;
            }
            Log.e(App.TAG, "Error(MyComparator PortfolioCalculation):" + Utilities.printErrorStack(ex));
            return iRight.compareTo(iDef);
        }
    }
}
