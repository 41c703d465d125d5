/*
 * Binds each JSON object in the array to one bonus row: "typ" goes into the code field, "typ" and
 * "am" joined by a space go into the name field, and "dt" goes into the left-aligned purpose
 * field. Tapping a row reads the code field back from the row's view and opens screen 202 with
 * that text under "scrips" and "EQ" under "type". Errors while binding or clicking are caught and
 * logged, so a bad row is left partly filled rather than stopping the list.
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

public class BonusAdapter extends RecyclerView.Adapter<BonusAdapter.ViewHolder> {

    private JSONArray mValues;
    private String availableDate = null;

    public BonusAdapter(JSONArray items) {
        this.mValues=items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_corporate_action_divident, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // The fields are set in order. A missing key makes getString throw, so the fields set
            // before it keep their new text, the fields after it keep the inflated text, and the
            // row is not marked non-recyclable.
            JSONObject curr = mValues.getJSONObject(position);
            holder.tScripCode.setText(curr.getString("typ"));
            holder.tScripName.setText(curr.getString("typ") + " " + curr.getString("am"));
            holder.tPurpose.setText(curr.getString("dt"));
            holder.tPurpose.setGravity(Gravity.LEFT);
            // A holder marked non-recyclable is not reused for another position, so text and
            // gravity set here stay with this row only.
            holder.setIsRecyclable(false);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateActionAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public final TextView tScripName;
        public final TextView tScripCode;
        public final TextView tPurpose;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            tScripName = (TextView) mView.findViewById(R.id.corpactscripname);
            tScripCode = (TextView) mView.findViewById(R.id.corpactscripcode);
            tPurpose = (TextView) mView.findViewById(R.id.corpactpurpose);
            tScripName.setTextSize(Sizes.listViewDataSize);
            tPurpose.setTextSize(Sizes.listViewDataSize);
            rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The code view is looked up again from the row view instead of using the field.
                // If the layout has no view with that id, the tap is ignored.
                TextView tCode = (TextView) mView.findViewById(R.id.corpactscripcode);
                if (tCode==null)
                    return;
                String scrip = tCode.getText().toString();
                Bundle bd = new Bundle();
                bd.putString("scrips", scrip);
                bd.putString("type", "EQ");
                // 202: company profile screen
                App.getHomeActivity().addFragment(202, bd);
            }
            catch(Exception e) {
                Log.e(App.TAG, "onClick Error:CorporateActionAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + tScripName.getText();
        }

    }
}
