/*
 * Shows a fixed five-row shareholding table built from a JSONArray whose first three objects act
 * as three columns. Row 0 is a bold black header holding the label in(%) and each object's Col
 * value. Rows 1 to 4 take the Promoter, Public, Others and Total values from those same three
 * objects, each passed through Utilities.getFloatFormatedText. The row count does not depend on
 * the array, so the array must hold at least three objects for the rows to fill.
 */
package com.mellero.bse.mobile.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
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

public class SHPAdapter extends RecyclerView.Adapter<SHPAdapter.ViewHolder> {

    private String availableDate = null;
    private JSONArray mValues;

    /**
     * Every bind reads indexes 0, 1 and 2 of this array; any objects beyond those are ignored.
     */
    public SHPAdapter(JSONArray values) {
        this.mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_getqoute_result_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any getJSONObject or getString failure, such as an array with fewer than three objects
        // or a missing key, jumps to the catch. The catch logs it and leaves the columns not yet
        // set as the layout inflated them.
        try{
            // The position picks both the row label and the JSON key. For example, position 2
            // writes Public and then the Public value of objects 0, 1 and 2 into the three month
            // columns.
            if(position == 0)
            {
                holder.shp_in_percent.setText("in(%)");
                holder.shp_month1.setText(mValues.getJSONObject(0).getString("Col"));
                holder.shp_month2.setText(mValues.getJSONObject(1).getString("Col"));
                holder.shp_month3.setText(mValues.getJSONObject(2).getString("Col"));

                // Only the header row is made bold and black; data rows keep the layout's default
                // typeface and color.
                holder.shp_in_percent.setTypeface(null, Typeface.BOLD);
                holder.shp_month1.setTypeface(null, Typeface.BOLD);
                holder.shp_month2.setTypeface(null, Typeface.BOLD);
                holder.shp_month3.setTypeface(null, Typeface.BOLD);

                holder.shp_in_percent.setTextColor(Color.BLACK);
                holder.shp_month1.setTextColor(Color.BLACK);
                holder.shp_month2.setTextColor(Color.BLACK);
                holder.shp_month3.setTextColor(Color.BLACK);

            }
            else if(position == 1)
            {
                holder.shp_in_percent.setText("Promoter");
                holder.shp_month1.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(0).getString("Promoter")));
                holder.shp_month2.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(1).getString("Promoter")));
                holder.shp_month3.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(2).getString("Promoter")));
            }
            else if(position == 2)
            {
                holder.shp_in_percent.setText("Public");
                holder.shp_month1.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(0).getString("Public")));
                holder.shp_month2.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(1).getString("Public")));
                holder.shp_month3.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(2).getString("Public")));
            }
            else if(position == 3)
            {
                holder.shp_in_percent.setText("Others");
                holder.shp_month1.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(0).getString("Others")));
                holder.shp_month2.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(1).getString("Others")));
                holder.shp_month3.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(2).getString("Others")));
            }

            // Position 4 uses a separate if rather than else-if, but position values are
            // exclusive, so only one branch runs per bind.
            if(position == 4)
            {
                holder.shp_in_percent.setText("Total");
                holder.shp_month1.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(0).getString("Total")));
                holder.shp_month2.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(1).getString("Total")));
                holder.shp_month3.setText(Utilities.getFloatFormatedText(mValues.getJSONObject(2).getString("Total")));
            }
            // Keeps RecyclerView from reusing this holder for another position, so the header
            // styling set on row 0 does not carry into a data row.
            holder.setIsRecyclable(false);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateActionAdapter"+ Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at five rows: one header plus the four categories handled in onBindViewHolder.
        return 5;
    }

    /**
     * Holds the four column text views, all sized to Sizes.listViewDataSize. The first view shows
     * the row label and the other three show one value per JSON object.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public String mBoundString;

        public final TextView shp_in_percent;
        public final TextView shp_month1;
        public final TextView shp_month2;
        public final TextView shp_month3;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            shp_in_percent = (TextView) mView.findViewById(R.id.getresulttype1);
            shp_month1 = (TextView) mView.findViewById(R.id.getresulttype2);
            shp_month2 = (TextView) mView.findViewById(R.id.getresulttype3);
            shp_month3 = (TextView) mView.findViewById(R.id.getresulttype4);

            shp_in_percent.setTextSize(Sizes.listViewDataSize);
            shp_month1.setTextSize(Sizes.listViewDataSize);
            shp_month2.setTextSize(Sizes.listViewDataSize);
            shp_month3.setTextSize(Sizes.listViewDataSize);

        }
    }
}
