/*
 * Shows one page of baskets: onCreateView reads the serializable list passed under "list" in the
 * fragment's arguments and hands it to a BasketAdapter in a vertical RecyclerView.
 */
package com.mellero.bse.mobile.rumitrade.baskets;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.api.baskets.Basket;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;

/**
 * One category's page of baskets: the list given under "list", one card each.
 */
public class BasketListingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_basket_listing, container, false);
            @SuppressWarnings("unchecked")
            ArrayList<Basket> list = (ArrayList<Basket>) getArguments().getSerializable("list");
            RecyclerView recycler = (RecyclerView) view.findViewById(R.id.basket_listing_recycler);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            recycler.setAdapter(new BasketAdapter(getActivity(), list, getActivity()));
        } catch (Exception e) {
            Log.e(App.TAG, "Error(BasketListingFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        // Null only when inflating the layout itself failed, since view is assigned first inside
        // the try.
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
