/*
 * RecyclerView form of the derivative quote list: each String entry is split on commas and shown
 * as a name line and a code line, with the first part kept in a hidden view. The context argument
 * is not stored. Styling comes from the static values in Sizes and LanguageManager, read when each
 * holder is created. The holder implements OnClickListener but never registers itself, and its
 * onClick has no body.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;

public class DerivativeGetQuoteAdapter1 extends RecyclerView.Adapter<DerivativeGetQuoteAdapter1.ViewHolder> {
    private String[] mValues;
    private NumberFormat nFormat;

    public DerivativeGetQuoteAdapter1(Context context, String[] values) {

        this.mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_getquote_deri, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Only parts 0 to 2 are used: "A,B,C,D" gives the name C, the code "A|B" and the
            // hidden value A, and D is ignored. A null entry throws here, and the error is logged.
            final String[] tempCode = mValues[position].split("\\,");

            // With fewer than three parts, the holder's views are left untouched and show the
            // layout's text.
            if (tempCode.length > 2) {
                holder.scripName.setText(tempCode[2]);
                holder.scripCode.setText(tempCode[0] + "|" + tempCode[1]);
                holder.allScrips.setText(tempCode[0]);
            }

            // Skipped if splitting throws; otherwise it keeps the holder from being reused for
            // another position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "Error(DerivativeGetQuoteAdapter):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        // One row per array entry, whether or not that entry has enough commas to fill its row.
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView scripName;
        public final TextView scripCode;
        public final TextView allScrips;
        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            scripName = (TextView) view.findViewById(R.id.dgetquotetext);
            scripCode = (TextView) mView.findViewById(R.id.dgetquotescrips);
            allScrips = (TextView) mView.findViewById(R.id.dgetquoteallscrips);

            scripName.setTextSize(Sizes.listViewDataSize);
            scripCode.setTextSize(Sizes.listViewDataSize - 1);
            // Hidden in every row, but still filled with the first comma part at bind time.
            allScrips.setVisibility(View.GONE);

            scripName.setTypeface(LanguageManager.lfBold);
            scripCode.setTypeface(LanguageManager.lfBold);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
