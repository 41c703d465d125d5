/*
 * Shows the entries of a String array as list rows. Each entry holds '@'-separated fields: a code,
 * a name and two price texts, placed into the code, name, oldltp and ltp views. A blank entry
 * shows a no-data message with both price views hidden. The oldltp view is green when the
 * adapter's type is 0 and red otherwise. Tapping a row reads the code back from its code view and
 * asks the home activity for fragment 202 with that code and type "EQ".
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class Equity52WeekHighLowAdapter extends RecyclerView.Adapter<Equity52WeekHighLowAdapter.ViewHolder> {

    private Context context;
    /**
     * Read by the ViewHolder constructor, so each list's holders take their own adapter's type.
     */
    private int type;
    /**
     * Entries may be blank, which shows the no-data message. A null entry is skipped without
     * touching the row's views.
     */
    private String[] mValues;
    private View list_eq_52wk_hl;

    public Equity52WeekHighLowAdapter(Context context, String[] data, int type) {
        mValues = data;
        this.context = context;
        this.type = type;

        Locale myLocale = new Locale("en" + "_" + "US");
        NumberFormat nFormat = NumberFormat.getInstance(myLocale);

        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        list_eq_52wk_hl = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_eq_52wk_hl, parent, false);
        return new ViewHolder(list_eq_52wk_hl);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            holder.mBoundString = mValues[position];
            if (holder.mBoundString != null) {
                String[] strData;
                if (!holder.mBoundString.trim().equals("")) {
                    // split drops trailing empty fields, so "A@B@C@" yields three parts and fails
                    // the length check, leaving the views unset. Any fifth or later field is
                    // ignored.
                    strData = holder.mBoundString.split("\\@");

                    if (strData.length > 3) {
                        holder.scripCode.setText(strData[0]);
                        holder.scripName.setText(strData[1]);
                        holder.oldltp.setText(strData[2]);
                        holder.ltp.setText(strData[3]);
                        // The code is also kept as the view's tag, but the click handler reads the
                        // displayed text instead.
                        holder.scripCode.setTag(strData[0]);
                    }

                } else {
                    holder.scripName.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.ltp.setVisibility(View.GONE);
                    holder.oldltp.setVisibility(View.GONE);
                }


            }

            // While this flag is false, RecyclerView does not reuse the holder for another
            // position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:Equity52WeekHighLowAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Non-static so the constructor can read the adapter's context and type when picking the
     * oldltp colour.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView scripName;
        public final TextView ltp;
        private final LinearLayout layout;
        public final View mView;
        public final TextView scripCode;
        public final TextView oldltp;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.f2scripname);
            ltp = (TextView) mView.findViewById(R.id.f2scripltp);
            scripCode = (TextView) mView.findViewById(R.id.f2ScripCode);
            oldltp = (TextView) mView.findViewById(R.id.f2scripoldltp);
            // The sizes are read once at construction, so a later change to Sizes.listViewDataSize
            // affects only holders created afterwards.
            this.scripName.setTextSize(Sizes.listViewDataSize);
            this.ltp.setTextSize(Sizes.listViewDataSize);
            this.oldltp.setTextSize(Sizes.listViewDataSize);

            if (type == 0) {
                this.oldltp.setTextColor(ContextCompat.getColor(context, R.color.green_2_0));
            } else
                this.oldltp.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);


            layout = (LinearLayout) itemView.findViewById(R.id.litviewheader);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }


        @Override
        public void onClick(View view) {

            try {
                TextView txt_Code = (TextView) mView.findViewById(R.id.f2ScripCode);
                // An empty code, as in a row that failed the field-count check, makes the click do
                // nothing.
                String strScripCode = txt_Code.getText().toString();

                if (!strScripCode.equals("")) {
                    Bundle b = new Bundle();
                    b.putString("scrips", strScripCode);
                    b.putString("type", "EQ");
                    App.getHomeActivity().addFragment(202, b);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:Equity52WeekHighLowAdapter" + Utilities.printErrorStack(e));
            }
        }
    }
}
