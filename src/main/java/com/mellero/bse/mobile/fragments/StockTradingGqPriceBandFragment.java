/*
 * Shows a list of price-band rows that arrive as a JSON array string under the "result" argument.
 * onCreateView shows a progress dialog and hands the string to loadPriceBand. That method builds
 * an HTML title from the first array element's "dttm" and "perchg" values, attaches a
 * GetQPriceBandAdapter over the whole array, and dismisses the dialog on every exit path,
 * including empty input and exceptions. After is a public helper that returns the text following
 * the last occurrence of a separator.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.GetQPriceBandAdapter;
import com.mellero.bse.mobile.dialog.ProgressD;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockTradingGqPriceBandFragment extends Fragment{

    private Context context;
    private ProgressD progressD;

    private String strResult = "";
    private StringBuilder sb = new StringBuilder();
    Formatter formatter = new Formatter(sb, Locale.US);
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // attachToRoot is false because the system adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.frag_stock_trading_gq_st_price_band, container,

                false);
        // Any failure here, including getArguments() returning null, is logged, and the inflated
        // but unfilled layout is still returned.
        try{
            context = rootView.getContext();
            progressD = new ProgressD(context);
            strResult = this.getArguments().getString("result");
            // The dialog is shown before parsing and loadPriceBand is responsible for dismissing
            // it, so every return path in that method must dismiss it as well.
            progressD.show();
            loadPriceBand(rootView, strResult);
        }catch(Exception eErr){
            StringWriter errors = new StringWriter();
            eErr.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG,"Error(StockTradingGqPriceBandFragment):"+ Utilities.printErrorStack(eErr));
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        try {

            super.onDestroy();

        } catch (Exception eErr) {


            Log.e(App.TAG, "Error(onDestroy):" + eErr.toString());

        }
    }



    private void loadPriceBand(View  rootView, String strResult){
        try{
            // A null, empty or one-character string such as "[" cannot hold an array with data, so
            // the dialog is dismissed and the list is left empty.
            if ((strResult == null) || (strResult.length() <= 1)) {
                if (progressD.isShowing()){
                    progressD.dismiss();
                }
                return;
            }

            TextView tvtitle = (TextView)  rootView.findViewById(R.id.imtitle);
            tvtitle.setTextSize(Sizes.textDataSize - 1);
            ListView lvipo = (ListView) rootView.findViewById(R.id.g_listviewmdepth);

            // Element 0 supplies the header values and is also included in the array handed to the
            // adapter. A missing "dttm" or "perchg" key throws and lands in the catch.
            JSONArray array = new JSONArray(strResult);
            JSONObject object = array.getJSONObject(0);

            String strDttm = object.getString("dttm");
            String strPerChg = object.getString("perchg");
            String strGqPriceBand = context.getString(R.string.gq_price_band);
            String title = "<B>" + this.getString(R.string.gq_price_band) +"</B>";
            // The title reads "<label> As on <dttm> : (<perchg>)", with the label in bold and the
            // suffix in grey.
            title = title + "<font color=\"#5f5f5f\"> As on "+ strDttm + " : " + "(" + strPerChg + ")";
            tvtitle.setText(Html.fromHtml(title));

            // With exactly one row, the list's existing LayoutParams object is edited in place to
            // a fixed height of Sizes.getQInnerLayout minus 60. With more rows, the layout's own
            // height stays.
            if (array.length() == 1){
                ViewGroup.LayoutParams l_params= lvipo.getLayoutParams();
                l_params.height = Sizes.getQInnerLayout - 60;

            }
            lvipo.setAdapter(new GetQPriceBandAdapter(context, array));

            if (progressD.isShowing()){
                progressD.dismiss();
            }

        }catch(Exception eErr){
            // Dismissing here as well keeps the dialog from staying up when JSON parsing or a view
            // lookup throws.
            if (progressD.isShowing()){
                progressD.dismiss();
            }
            Log.e(App.TAG, "Error(GetQStockTradingAdapter) loadMarketDepth : " + Utilities.printErrorStack(eErr));

        }
    }


    private String getJSonPriceBandData(String response){
        String result = "";
        try {
            String[] tokens = response.split(",");
            String strServerTime = tokens[0];
            String strPerChg = tokens[1];
            result = "{" + "\"dttm\" : " + After(strServerTime, ":")+ ",";
            result = result +  "\"perchg\" : " + After(strPerChg,":")+ ",";
            result = result +  "\"data\" : [{";

            // after the two header tokens, each entry takes three tokens: name, upper, lower
            int k = 0;
            for (int i = 0; i<(tokens.length - 2)/3; i++){
                if (i==0) {
                    k = k + 2;
                }else{
                    k = k + 3;
                }

                result = result + "\"name\" : " + After(tokens[k],":") + ",";
                result = result + "\"upper\" : " + After(tokens[k+1],":") + ",";
                result = result + "\"lower\" : " + After(tokens[k+2],":");

                if (i != (tokens.length - 2)/3 -1)
                    result = result + "},{";
            }
            result = result +  "}";

        }catch(Exception eErr){
            Log.e(App.TAG, "Error(getPJSonPriceBandData) loadMarketDepth:" + Utilities.printErrorStack(eErr));

        }
        return result;
    }
    /**
     * Returns the text after the last occurrence of a; for example, After("x:y:z", ":") gives "z".
     * It returns "" when a is absent or when a ends value, as in After("x:", ":").
     */
    public String After(String value, String a) {
        try {
            int posA = value.lastIndexOf(a);
            if (posA == -1) {
                return "";
            }
            int adjustedPosA = posA + a.length();
            if (adjustedPosA >= value.length()) {
                return "";
            }
            return value.substring(adjustedPosA);
        }catch (Exception eErr) {
            Log.e(App.TAG, "Error(After):" + Utilities.printErrorStack(eErr));
        }
        return value.substring(0);
    }
}
