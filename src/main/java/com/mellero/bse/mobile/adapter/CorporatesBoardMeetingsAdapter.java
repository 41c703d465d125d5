/*
 * Shows an array of '@'-separated records as RecyclerView rows, one row per array element, each
 * with a code, name, purpose and date text view. The constructor keeps the array and puts the
 * application context in a static field that every instance shares. onBindViewHolder splits the
 * record for the bound position, and a blank record gets a no-data message instead. Tapping a row
 * reads the code text back out of the row and, if it is not empty, passes it with type "EQ" to the
 * home activity's addFragment.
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

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

public class CorporatesBoardMeetingsAdapter extends
        RecyclerView.Adapter<CorporatesBoardMeetingsAdapter.ViewHolder> {

    private static Context context;
    protected Typeface tfBold;
    private NumberFormat nFormat;
    private StringBuilder sb = new StringBuilder();
    Formatter formatter = new Formatter(sb, Locale.US);

    private String availableDate = null;
    private String[] mValues;

    /**
     * The array reference is stored as given, so later changes to its elements show up on the next
     * bind. Assigning a new array elsewhere has no effect here.
     */
    public CorporatesBoardMeetingsAdapter(Context context, String[] items) {
        this.mValues = items;
        // The field is static, so each new adapter overwrites it for all existing instances. What
        // gets stored is the application context, not the one passed in.
        CorporatesBoardMeetingsAdapter.context = context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_corp_boardmeeting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Example: "123@Name @Purpose@when" splits into ["123", "Name ", "Purpose", "when"].
            // Name and purpose are trimmed and "when" becomes the date. A three-field record gets
            // a blank date. With two or fewer fields nothing is set, and the row keeps its
            // inflated text. A null element also skips all setText calls.
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                // A whitespace-only record counts as blank. It shows the no-data message in the
                // name view and hides purpose and date.
                if (!holder.mBoundString.trim().equals("")) {
                    String[] datas = holder.mBoundString.split("\\@");
                    if (datas.length > 2) {
                        holder.scripCode.setText(datas[0]);
                        holder.scripName.setText(datas[1].trim());
                        holder.purpose.setText(datas[2].trim());
                        holder.sDate.setText(datas.length > 3 ? datas[3] : "");
                    }
                } else {
                    holder.scripName.setText(context.getResources()
                            .getString(R.string.msg_no_data));
                    holder.purpose.setVisibility(View.GONE);
                    holder.sDate.setVisibility(View.GONE);
                }
            }
            // Binding never sets visibility back to VISIBLE. Keeping the holder out of recycling
            // stops a row whose views were hidden from being reused for a record that needs them.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporatesBoardMeetingsAdapter"
                    + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Looks up the four text views once and sizes name, purpose and date to
     * Sizes.listViewDataSize; the code keeps its layout size. Both the row and its ripple layout
     * send clicks to onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView scripCode;
        public final TextView purpose;
        public final TextView sDate;
        public String mBoundString;
        private final MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.scripname);
            purpose = (TextView) mView.findViewById(R.id.purpose);
            scripCode = (TextView) mView.findViewById(R.id.ScripCode);
            sDate = (TextView) mView.findViewById(R.id.date);
            scripName.setTextSize(Sizes.listViewDataSize);
            purpose.setTextSize(Sizes.listViewDataSize);
            sDate.setTextSize(Sizes.listViewDataSize);
            itemView.setOnClickListener(this);
            // Material ripple layout
            rippleLayout = (MaterialRippleLayout) mView
                    .findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The code is read from the displayed view, not from mBoundString. A no-data row has
            // no code text set, so tapping it does nothing.
            final TextView cDetail = (TextView) v.findViewById(R.id.ScripCode);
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
            return super.toString() + " '" + scripName.getText();
        }
    }
}
