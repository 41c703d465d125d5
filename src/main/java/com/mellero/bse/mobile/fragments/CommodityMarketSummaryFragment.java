/*
 * Reuses the currency summary screen, swapping in the commodity summary download and its row
 * adapter. getAdapter parses the answer as a JSON array. An empty array gives null rather than an
 * adapter, and text that is not an array throws to the caller.
 */
package com.mellero.bse.mobile.fragments;

import android.support.v7.widget.RecyclerView;

import com.mellero.bse.mobile.adapter.CommodityMarketSummaryAdapter;
import com.mellero.bse.mobile.data.Fetch;

import org.json.JSONArray;

/**
 * Commodity market summary: one row per instrument (a JSON array), pull to reload.
 */
public class CommodityMarketSummaryFragment extends CurrencyMarketSummaryFragment {

    @Override
    protected String getSummary() {
        return new Fetch().getCommoditySummary();
    }

    @Override
    protected RecyclerView.Adapter getAdapter(String result) throws Exception {
        JSONArray rows = new JSONArray(result);
        return rows.length() > 0 ? new CommodityMarketSummaryAdapter(getActivity(), rows) : null;
    }
}
