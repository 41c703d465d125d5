/*
 * Shows a fixed JSON array of dividend entries, one row each, and opens a detail screen when a row
 * is tapped. onBindViewHolder copies the "pnm", "am" and "dt" fields into the row's views. The
 * holder's click handler reads the code text back from the row to build the navigation bundle.
 */
package com.mellero.bse.mobile.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class DividendAdapter extends RecyclerView.Adapter<DividendAdapter.ViewHolder>{
    /**
     * Supplied once by the constructor; this adapter offers no way to replace it.
     */
    private JSONArray mValues;
    private String availableDate = null;


    public DividendAdapter(JSONArray Values) {
        mValues = Values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_corporate_action_divident, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            JSONObject CorporateAction = mValues.getJSONObject(position);
            // The same "pnm" value fills the code view and starts the name line. For example, pnm
            // "ABC" and am "2.50" show "ABC 2.50", because the char ' ' appends a single space.
            holder.tScripCode.setText(CorporateAction.getString("pnm"));
            holder.tScripName.setText(CorporateAction.getString("pnm") + ' ' +CorporateAction.getString("am"));
            // The "dt" field goes to the purpose view, left-aligned. getString throws on a missing
            // key, so only the fields set before that key keep their values.
            holder.tPurpose.setText(CorporateAction.getString("dt"));
            holder.tPurpose.setGravity(Gravity.LEFT);

            // Reached only when all three fields were present.
            holder.setIsRecyclable(false);
        }catch(Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateActionAdapter" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final View mView;
        public final TextView tScripName;
        public final TextView tScripCode;
        public final TextView tPurpose;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tScripName    = (TextView) mView.findViewById(R.id.corpactscripname);
            tScripCode    = (TextView) mView.findViewById(R.id.corpactscripcode);
            tPurpose      = (TextView) mView.findViewById(R.id.corpactpurpose);
            // Only name and purpose are resized; the code view keeps the layout's size.
            tScripName.setTextSize(Sizes.listViewDataSize);
            tPurpose.setTextSize(Sizes.listViewDataSize);
            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + tScripName.getText();
        }

        @Override
        public void onClick(View v) {
            try{
                TextView scripCode = (TextView) mView.findViewById(R.id.corpactscripcode);
                // If the layout has no code view the tap does nothing, but an empty code is still
                // sent.
                if(scripCode==null)return;
                String scripCode_ = scripCode.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("scrips", scripCode_);
                // The bundle carries the code under "scrips" and a fixed "EQ" type for screen 202.
                bundle.putString("type",        "EQ");
                App.getHomeActivity().addFragment(202, bundle);
            }catch(Exception e){
                Log.e(App.TAG, "onClick Error:CorporateActionAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
