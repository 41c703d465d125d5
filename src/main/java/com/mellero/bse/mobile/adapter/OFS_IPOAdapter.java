/*
 * Shows a list of '@'-separated strings as one-line rows whose look depends on the first field.
 * onBindViewHolder splits the string at each position and passes the fields to getDataView.
 * getDataView picks one of three styles: a "comp" row, an "IPO" or "OFS" banner row, or a plain
 * name-and-value row. A blank first field shows the no-data message instead. field returns empty
 * text for an index past the end of the split, so short rows still bind.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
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
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;

public class OFS_IPOAdapter extends RecyclerView.Adapter<OFS_IPOAdapter.ViewHolder> {

    /**
     * Held per instance, so each adapter uses the context it was constructed with.
     */
    private Context context;
    /**
     * Raw rows, one per list position. Each is split on '@' only at bind time, and getItemCount
     * reports this array's length.
     */
    private String[] mValues;
    private NumberFormat nFormat;
    private Typeface tfBold;
    /**
     * Holds the row most recently inflated by onCreateViewHolder and is overwritten on every call.
     */
    private View view = null;

    public OFS_IPOAdapter(Context context, String[] items) {
        mValues = items;
        this.context = context;
        tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's layout params resolve against it.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ofsipo, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // A null entry still takes a list position, but it skips both branches and keeps the
            // inflated layout as is.
            holder.mBoundString = mValues[position];

            if (holder.mBoundString != null) {
                if (holder.mBoundString.trim() != "") {
                    // split drops trailing empty fields. For example, "comp@Name@" gives only two
                    // fields, and getDataView shows a missing field as empty text.
                    String[] sValues = holder.mBoundString.split("\\@");
                    if (sValues.length >= 1) {
                        getDataView(holder, sValues);
                    }
                } else {
                    String[] sValues = mValues[position].split("\\@");
                    getDataView(holder, sValues);
                }
            }

            // A non-recyclable holder is never handed to another position. The background,
            // visibility and colors set here therefore never carry over to a different item.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:OFS_IPOAdapter1" + Utilities.printErrorStack(e));
        }
    }

    public void getDataView(final ViewHolder holder, String[] sValues) {

        try {
            // Trimming makes a first field of only spaces count as blank, which routes it to the
            // no-data branch.
            if (!sValues[0].trim().isEmpty()) {
                if (sValues.length >= 1) {
                    Log.d(App.TAG, "Start sValues[0]" + sValues[0]);
                    if (sValues[0].equals("comp")) {

                        holder.headerName.setText(field(sValues, 1));
                        holder.headerName.setTextColor(context.getResources().getColor(R.color.blacktext_2_0));
                        Log.d(App.TAG, "sValues[1]" + field(sValues, 1));
                        // The data view is hidden but still receives the third field, so the text
                        // is there if it is made visible later.
                        holder.headerdata.setVisibility(View.GONE);
                        holder.headerdata.setText(field(sValues, 2));
                        Log.d(App.TAG, "sValues[2]" + field(sValues, 2));
                        holder.mView.setBackgroundColor(context.getResources().getColor(R.color.light_Gray));

                    } else if (sValues[0].equals("IPO") || (sValues[0].equals("OFS"))) {

                        holder.headerName.setText(sValues[0]);
                        Log.d(App.TAG, " sValues[0]" + sValues[0]);
                        holder.headerdata.setVisibility(View.GONE);
                        holder.headerdata.setText("");
                        holder.headerName.setTextColor(context.getResources().getColor(R.color.white_2_0));
                        holder.headerdata.setPadding(10, 7, 0, 0);
                        // Both this branch and the plain branch replace the whole background with
                        // a drawable, while the "comp" branch uses a solid color.
                        holder.mView.setBackgroundResource(R.drawable.ipo_ofs_gradient);

                    } else {
                        holder.headerName.setText(sValues[0]);
                        holder.headerName.setTextColor(Color.BLACK);
                        Log.d(App.TAG, "getDataView sValues[0]" + sValues[0]);
                        // Only this branch makes the data view visible, and it sets text and color
                        // explicitly because the other branches hide it.
                        holder.headerdata.setVisibility(View.VISIBLE);
                        holder.headerdata.setText(field(sValues, 1));
                        holder.headerdata.setTextColor(Color.BLACK);
                        Log.d(App.TAG, "getDataView sValues[1]" + field(sValues, 1));
                        holder.mView.setBackgroundResource(R.drawable.item_shadow);

                    }
                }
            } else {
                // In this case the name color and background keep whatever the inflated layout
                // gives them.
                holder.headerName.setText(context.getResources().getString(R.string.msg_no_data));
                holder.headerdata.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(getDataView):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Bounds-checked lookup. With values ["comp", "Acme"], index 1 gives "Acme" and index 2 gives
     * "" instead of throwing.
     */
    private static String field(String[] values, int index) {
        return values.length > index ? values[index] : "";
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView headerName;
        public final TextView headerdata;
        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerName = (TextView) view.findViewById(R.id.headername);
            headerdata = (TextView) mView.findViewById(R.id.headerdata);
            // Both text sizes are applied once, when the holder is created, so every row shares
            // the same size from Sizes.listViewDataSize.
            headerName.setTextSize(Sizes.listViewDataSize);
            headerdata.setTextSize(Sizes.listViewDataSize);

        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public String toString() {
            // Adds the current name text for debugging output.
            return super.toString() + " '" + headerName.getText();
        }

    }
}
