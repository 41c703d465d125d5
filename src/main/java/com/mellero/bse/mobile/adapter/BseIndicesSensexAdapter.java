/*
 * Splits each comma-separated string into a row showing name, last price with two decimals, change
 * and percent change, colored by the sign of the change. The sixth field, when present, is stored
 * in a hidden code view and as the row tag. Tapping a row reads that hidden view and, if it is not
 * empty, opens screen 201 with the code under "scrips" and "S" under "scripFlag". A string with
 * fewer than four fields leaves the row's inflated text as it is.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Formatter;

/**
 * Shows index rows given as comma-separated strings. The context is held per instance, and all
 * row colors are read from it.
 */
public class BseIndicesSensexAdapter extends RecyclerView.Adapter<BseIndicesSensexAdapter.ViewHolder> {

    private String[] mValues;
    private Context context;

    public BseIndicesSensexAdapter(Context _context, String[] items) {
        this.mValues = items;
        context = _context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ind_mover, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            if( mValues[position].trim() != "" ) {
                // Comma-separated row: name, ltp, change, % change, ..., code
                String[] strings = mValues[position].split("\\,");
                // Indexes 0 to 3 are read below, so at least four fields are needed. Shorter rows
                // are skipped but still marked non-recyclable.
                if( strings.length > 3 ) {
                    holder.scripName.setText(strings[0]);
                    StringBuilder sb = new StringBuilder();
                    Formatter formatter = new Formatter(sb, java.util.Locale.US);

                    float delta;
                    // An empty value, "-" or "null" counts as 0, so "-" shows "0.00". Any other
                    // text that is not a number throws, and the catch below leaves the row partly
                    // bound.
                    if( !strings[1].equals("") && !strings[1].equals("-") && !strings[1].equals("null") )
                        delta = Float.parseFloat(strings[1]);
                    else delta = 0;
                    // The Formatter writes into sb using US grouping, so 12345.6 shows
                    // "12,345.60".
                    holder.ltp.setText(formatter.format("%,.2f", delta).toString());
                    sb.setLength(0);

                    if( !strings[2].equals("") && !strings[2].equals("-") && !strings[2].equals("null") )
                        delta = Float.valueOf(strings[2]);
                    else delta = 0;
                    // The parsed change only picks the branch. The change and percent texts show
                    // the raw fields. For example, "12.5" and "0.3" show "+12.5" and "+0.3%" with
                    // a blue price and a green name. A change of zero, or a placeholder, also
                    // takes the "+" branch.
                    if(delta >= 0) {
                        holder.change.setText("+" + strings[2]);
                        holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.blueStreaming_2_0));
                        holder.perChange.setText("+" + strings[3] + "%");
                        holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.green_2_0));
                    } else {
                        holder.change.setText(strings[2]);
                        holder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                        holder.perChange.setText(strings[3] + "%");
                        holder.scripName.setTextColor(ContextCompat.getColor(context, R.color.red_2_0));
                    }
                    // The fifth field is not shown. The code comes from the sixth field, stored
                    // untrimmed in the view and trimmed in the tag.
                    holder.code.setText(strings.length > 5 ? strings[5] : "");
                    holder.mView.setTag(strings.length > 5 ? strings[5].trim() : "");
                    // The view is hidden but keeps its text, which onClick reads.
                    holder.code.setVisibility(View.GONE);
                }
            }
            holder.setIsRecyclable(false);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:BseIndicesSensexAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView ltp;
        public final TextView change;
        public final TextView perChange;
        private final ImageView changeImg;
        public final TextView code;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) mView.findViewById(R.id.imtextView_value);
            ltp = (TextView) mView.findViewById(R.id.imtextView_value1);
            change = (TextView) mView.findViewById(R.id.imtextView_value3);
            perChange =  (TextView) mView.findViewById(R.id.imtextView_value2);
            changeImg = (ImageView) mView.findViewById(R.id.imimageview_value);
            code = (TextView) mView.findViewById(R.id.imtextView_value4);
            scripName.setTextSize(Sizes.listViewDataSize);
            ltp.setTextSize(Sizes.listViewDataSize);
            // The change and percent texts are two size units smaller than the name and price.
            change.setTextSize(Sizes.listViewDataSize - 2);
            perChange.setTextSize(Sizes.listViewDataSize - 2);
            rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The listener is on the ripple layout, so the lookup searches only inside it. The
                // code view must sit within the ripple for a tap to do anything. Otherwise the
                // lookup gives null and the exception is logged.
                TextView txtCode = (TextView) view.findViewById(R.id.imtextView_value4);
                if (!txtCode.getText().toString().equals("")) {

                    Bundle bd = new Bundle();
                    bd.putString("scrips", txtCode.getText().toString());
                    bd.putString("scripFlag", "S");
                    // 201: streaming quote screen
                    App.homeActivity.addFragment(201, bd);
                }
            }
            catch(Exception e) {
                Log.e(App.TAG, "onClick Error:BseIndicesSensexAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + code.getText();
        }

    }
}
