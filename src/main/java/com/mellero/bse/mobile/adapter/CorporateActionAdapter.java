/*
 * Lists corporate action entries from an array of "@"-separated strings, using one of two field
 * layouts chosen by isGetQoutScrip. In the code-first layout, binding fills the code, name and
 * purpose, and the third field of the first row bound goes into availableDate. In the other
 * layout, only the name and purpose are filled. A tap on a row with a non-blank code opens
 * fragment 202 for that code, typed as "EQ".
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

public class CorporateActionAdapter extends RecyclerView.Adapter<CorporateActionAdapter.ViewHolder> {
    private String [] mValues;
    private final boolean isGetQoutScrip;
    /**
     * Set only once, by the first row bound in the code-first layout; later rows do not overwrite
     * it.
     */
    private String availableDate = null;

    public CorporateActionAdapter(String[] items,boolean isGetQoutScrip) {
        mValues = items;
        this.isGetQoutScrip = isGetQoutScrip;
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
            // A blank entry shows a fixed no-data message and hides the purpose view. A null entry
            // throws here, and the catch logs it.
            if(!this.mValues[position].trim().equals("")) {
                if(isGetQoutScrip == true) {
                    // Expects code@name@date@purpose, so "A@B@C@D" gives code A, name B, date C
                    // and purpose D. With fewer than four parts the index throws, leaving the row
                    // partly filled.
                    String[] tempscripdatewise = this.mValues[position].split("\\@");
                    holder.tScripCode.setText(tempscripdatewise[0]);
                    holder.tScripName.setText(tempscripdatewise[1]);
                    if(this.availableDate == null){ this.availableDate = tempscripdatewise[2];}
                    holder.tPurpose.setText(tempscripdatewise[3]);
                    // Purpose is left-aligned here and right-aligned in the other layout.
                    holder.tPurpose.setGravity(Gravity.LEFT);
                }else {
                    // Other format is purpose@name and needs at least two parts. The code view
                    // stays empty, so a click opens nothing.
                    String[] tempscripdatewise = mValues[position].split("\\@");
                    holder.tScripName.setText(tempscripdatewise[1]);
                    holder.tPurpose.setText(tempscripdatewise[0]);
                    holder.tPurpose.setGravity(Gravity.RIGHT);
                }

            }else{
                holder.tScripName.setText("There is no data");
                holder.tPurpose.setVisibility(View.GONE);
            }
            // Holders are not recycled, so the GONE set on blank rows cannot leak into later rows.
            holder.setIsRecyclable(false);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateActionAdapter"+ Utilities.printErrorStack(ex));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener  {
        public final View mView;
        public final TextView tScripName,tScripCode,tPurpose;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;
        public  ViewHolder(View view) {
            super(view);
            mView = view;
            tScripName = (TextView) view.findViewById(R.id.corpactscripname);
            tScripCode = (TextView)mView.findViewById(R.id.corpactscripcode);
            tPurpose = (TextView)mView.findViewById(R.id.corpactpurpose);

            // Only the name and purpose are resized; the code view keeps its layout size.
            tScripName.setTextSize(Sizes.listViewDataSize);
            tPurpose.setTextSize(Sizes.listViewDataSize);

            rippleLayout = (MaterialRippleLayout)mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                TextView tScripCode = (TextView)mView.findViewById(R.id.corpactscripcode);
                // Guards a layout without this id and a row without a code.
                if(tScripCode == null)
                    return;
                String key = tScripCode.getText().toString();
                if(key.trim().isEmpty())
                    return;

                final Bundle bundle = new Bundle();
                bundle.putString("scrips",key);
                bundle.putString("type", "EQ");
                // The code is passed as "scrips" with type "EQ" to fragment 202.
                App.getHomeActivity().addFragment(202, bundle);
            }
            catch (Exception ex) {
                Log.e(App.TAG, "onClick Error:CorporateActionAdapter" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + tScripName.getText();
        }


    }
}
