/*
 * Hosts a web page of technical data for one scrip inside a child container. onCreateView reads
 * the scrip code from the "scrips" argument and calls addFrag. addFrag builds a page address with
 * the code as its scode query value and passes it, again under "scrips", to a child web-view
 * fragment placed through addFragment.
 */
package com.mellero.bse.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;

public class TechnicalFragment extends Fragment{

    private String SCRIPCODE = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = rootView = inflater.inflate(R.layout.frag_technical, container, false);

        try{
            Bundle bundle = this.getArguments();
            SCRIPCODE = bundle.getString("scrips");
            addFrag();
        }catch (Exception eErr) {
            Log.e(App.TAG,"Error(TechnicalFragment.onCreateView):"+ Utilities.printErrorStack(eErr));
        }

        return rootView;

    }

    private void addFrag() {
        String url = "https://www.bseindia.com/mojotechmobile.html?scode="+SCRIPCODE;
        Bundle bundle = null;
        if (url != null && (url.length()>1))
        {
            bundle = new Bundle();
            bundle.putString("scrips",url);
        }
        MojoWebviewForURLs mojoresult = new MojoWebviewForURLs();
        mojoresult.setArguments(bundle);
        addFragment("mojoresult",R.id.mojo_result_mobile_container, mojoresult);
    }

    /**
     * Uses the child fragment manager, so the page lives inside this fragment's container and goes
     * away with it. replace swaps out any earlier child, and addToBackStack lets Back pop it.
     * commit is applied asynchronously, and a failure to commit is logged.
     */
    public void addFragment(String tag, int mainlayoutId, Fragment fragment){
        try{
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(mainlayoutId, fragment, tag).addToBackStack(tag);
            fragmentTransaction.commit();

        }catch(Exception eErr){
            Log.e(App.TAG, "Error(TechnicalFragment.addFragment):"+  Utilities.printErrorStack(eErr));
        }
    }
}
