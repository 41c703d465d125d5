/*
 * Binds an array of '@'-separated records to RecyclerView rows that show a code, a name and a
 * date, one row per array element. A blank record shows a no-data message and hides the date.
 * While binding, the adapter keeps the first date it meets in availableDate. Tapping a row takes
 * the code shown in it and, if it is not empty, passes it with type "EQ" to the home activity's
 * addFragment.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class CorporatesResultCalendarAdapter extends
        RecyclerView.Adapter<CorporatesResultCalendarAdapter.ViewHolder> {

    /**
     * Held per instance, so each adapter uses the context it was constructed with.
     */
    private Context context;
    protected Typeface tfBold;

    private String availableDate = null;
    private String[] mValues;

    public CorporatesResultCalendarAdapter(Context context, String[] items) {
        this.mValues = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_corporate_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Example: "532@Name@when" splits into ["532", "Name", "when"]. That gives code "532",
            // name "Name" and date "when". Unlike the name field in similar lists, the name is not
            // trimmed here. A null element skips all setText calls.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                if (!holder.mBoundString.trim().equals("")) {
                    // String.split drops a trailing empty date, so the date is blank then. A
                    // record with fewer than two fields throws, and the catch below logs it.
                    String[] datas = holder.mBoundString.split("\\@");
                    holder.tScripCode.setText(datas[0]);
                    holder.tScripName.setText(datas[1]);
                    // availableDate is set at most once, from the first bound record that has a
                    // date. Binding order follows scrolling, so this is the first position the
                    // RecyclerView binds, which is not necessarily position 0.
                    if (availableDate == null && datas.length > 2) {
                        availableDate = datas[2];
                    }
                    holder.tDate.setText(datas.length > 2 ? datas[2] : "");
                } else {
                    // A whitespace-only record counts as blank. The code view is left as inflated,
                    // and an empty code makes a tap on this row do nothing.
                    holder.tScripName.setText(context.getResources().getString(
                            R.string.msg_no_data));
                    holder.tDate.setVisibility(View.GONE);
                }
            }
            // The hidden date view is never made visible again. Turning off recycling keeps this
            // row's views from being reused for another position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporatesResultCalendarAdapter"
                    + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final View mView;
        public final TextView tScripName;
        public final TextView tScripCode;
        public final TextView tDate;
        private final MaterialRippleLayout rippleLayout;
        public String mBoundString;

        /**
         * Only the name and date are resized to Sizes.listViewDataSize; the code keeps its layout
         * size. Clicks on the row and on its ripple layout both go to onClick.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            tScripName = (TextView) view
                    .findViewById(R.id.corpactscripname);
            tScripCode = (TextView) mView
                    .findViewById(R.id.corpactscripcode);
            tDate = (TextView) mView.findViewById(R.id.corpactdate);
            tScripName.setTextSize(Sizes.listViewDataSize);
            tDate.setTextSize(Sizes.listViewDataSize);
            itemView.setOnClickListener(this);
            // Material ripple layout
            rippleLayout = (MaterialRippleLayout) mView
                    .findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The code is read from the clicked view's subtree, not from mBoundString, so an empty
            // code text means nothing happens.
            final TextView cDetail = (TextView) v
                    .findViewById(R.id.corpactscripcode);
            String str = cDetail.getText().toString();
            if (!str.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putString("scrips", str);
                bundle.putString("type", "EQ");
                App.homeActivity.addFragment(202, bundle);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + tScripName.getText();
        }
    }
}
