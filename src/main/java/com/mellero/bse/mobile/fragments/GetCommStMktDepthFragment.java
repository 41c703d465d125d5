/*
 * Shows market depth for a commodity quote from the JSON string in the "result" argument. The
 * first array element supplies the total bid and offer quantities plus an "mktDepth" array, which
 * feeds a one-column RecyclerView through an animated adapter. Any exception is logged, and the
 * view keeps whatever was filled before it.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.GetCommQMktDepthAdapter;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommStMktDepthFragment extends Fragment {

    private String strResult = "";

    /**
     * Taken from the inflated view in onCreateView and used later to build the layout manager.
     */
    private  Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_getqoute_st_mkt_depth,
                container, false);
        try {
            Bundle bundle = this.getArguments();
            context = v.getContext();
            strResult = bundle.getString("result");
            // Left null unless an element is read, and a null object makes loadMarketDepth draw
            // nothing.
            JSONObject jObjValue = null;
            JSONArray jArrValue = new JSONArray(strResult);
            if (strResult.trim().isEmpty() == false)
                jObjValue = jArrValue.getJSONObject(0);
            loadMarketDepth(v, jObjValue);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):"
                    + Utilities.printErrorStack(e));
        }
        return v;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());

        }
    }

    /**
     * Catches per view, so one missing id does not stop the other labels from being sized.
     */
    private void setsizesinner(View v, int id) {
        try{

            ((TextView) v.findViewById(id)).setTextSize(Sizes.textDataSize - 3);
        }
        catch (Exception e)
        {
            Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):"	+ Utilities.printErrorStack(e));
        }
    }
    /**
     * The title is one step below Sizes.textDataSize; the buy and sell headers and the totals are
     * three below.
     */
    private void settextsizes1(View v) {
        try {
            ((TextView) v.findViewById(R.id.imtitle)).setTextSize(Sizes.textDataSize - 1);
            setsizesinner(v, R.id.lblgqstbuy);
            setsizesinner(v, R.id.lblgqstsell);
            setsizesinner(v, R.id.lblgqstquan1);
            setsizesinner(v, R.id.lblgqstprice1);
            setsizesinner(v, R.id.lblgqstquan2);
            setsizesinner(v, R.id.lblgqstprice2);
            setsizesinner(v, R.id.lbl_total_buy);
            setsizesinner(v, R.id.lbl_total);
            setsizesinner(v, R.id.lbl_total_sell);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetCurrStMktDepthFragment):"
                    + Utilities.printErrorStack(e));
        }
    }

    /**
     * Needs a non-null object with at least one key. The list is hidden while its adapter is set
     * and shown only afterwards, so a missing "mktDepth" array throws after the totals are filled
     * and leaves the list hidden.
     */
    private void loadMarketDepth(View v, JSONObject jObjValue) {

            try {
                if (jObjValue != null && jObjValue.length() > 0) {
                    TextView tBuy = (TextView) v.findViewById(R.id.lbl_total_buy);
                    TextView tSell = (TextView) v.findViewById(R.id.lbl_total_sell);
                    RecyclerView listViewMdepth = (RecyclerView) v.findViewById(R.id.g_listviewmdepth);
                    listViewMdepth.setVisibility(View.GONE);
                    tBuy.setText(jObjValue.getString("TotalBidQty"));
                    tSell.setText(jObjValue.getString("TotalOfferQty"));
                    // A span count of 1 lays the depth rows out as a single column.
                    listViewMdepth.setLayoutManager(new GridLayoutManager(context,1));
                    listViewMdepth.setAdapter(Animation.getAnimatedAdapter(new GetCommQMktDepthAdapter(getActivity(), jObjValue.getJSONArray("mktDepth"))));
                    listViewMdepth.setVisibility(View.VISIBLE);
                    settextsizes1(v);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetCurrStMktDepthFragment) loadMarketDepth:" + Utilities.printErrorStack(e));
            }

    }

}
