package com.mellero.bse.mobile.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.placeholder.CommodityPlaceholder;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commodity section: market watch and market summary tabs under a "date | status" header.
 */
public class CommodityFragment extends CurrencyFragment {

    @Override
    protected Fragment getPage(int position) {
        return CommodityPlaceholder.newInstance(position);
    }

    @Override
    protected String screenName(int position) {
        return position == 0 ? "Commodity Watch" : "Commodity Summary";
    }

    @Override
    protected String getDate() {
        return new Fetch().getCommodityDateData();
    }

    /**
     * The market status answer is a JSON array whose first object holds "Date" and "Status"; the
     * header shows "Date | Status". Anything else leaves the header as it is.
     */
    @Override
    protected void fillDate(String m_result) {
        try {
            JSONObject status = new JSONArray(m_result).getJSONObject(0);
            lbldatetime.setText(status.getString("Date") + " | " + status.getString("Status"));
        } catch (Exception e) {
            Log.e(App.TAG, "Error(CommodityFragment.fillDate):" + Utilities.printErrorStack(e));
        }
    }
}
