/*
 * Shows voting results from a JSONArray, one object per row, copying each object's Mdt, Mtype,
 * Rtype and Res strings into four text views. The row count is the array length, and each bind
 * reads the object at the same position.
 */
package com.mellero.bse.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotingResultAdapter extends RecyclerView.Adapter<VotingResultAdapter.ViewHolder> {

    private String availableDate = null;
    private JSONArray mValues;

    /**
     * The array must not be null, since getItemCount reads its length.
     */
    public VotingResultAdapter(JSONArray values) {
        this.mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_voting_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // Fields are set in order, so a missing key stops binding at that field. Without
            // Rtype, for example, the first two views are filled, the rest keep their layout text,
            // and the catch logs the JSONException.
            JSONObject rowObj = mValues.getJSONObject(position);
            holder.corp_meet_date.setText(rowObj.getString("Mdt"));
            holder.corp_meet_type.setText(rowObj.getString("Mtype"));
            holder.corp_res_type.setText(rowObj.getString("Rtype"));
            holder.corp_res.setText(rowObj.getString("Res"));

            // Marks the holder as not recyclable, so this bound view is not reused for another
            // position.
            holder.setIsRecyclable(false);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:VotingResultAdapter"+ Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    /**
     * Looks up the four text views once per row and sizes all of them to Sizes.listViewDataSize.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public String mBoundString;

        public final TextView corp_meet_date;
        public final TextView corp_meet_type;
        public final TextView corp_res_type;
        public final TextView corp_res;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            corp_meet_date = (TextView) mView.findViewById(R.id.corp_meet_date);
            corp_meet_type = (TextView) mView.findViewById(R.id.corp_meet_type);
            corp_res_type = (TextView) mView.findViewById(R.id.corp_res_type);
            corp_res = (TextView) mView.findViewById(R.id.corp_res);

            corp_meet_date.setTextSize(Sizes.listViewDataSize);
            corp_meet_type.setTextSize(Sizes.listViewDataSize);
            corp_res_type.setTextSize(Sizes.listViewDataSize);
            corp_res.setTextSize(Sizes.listViewDataSize);
        }

    }
}
