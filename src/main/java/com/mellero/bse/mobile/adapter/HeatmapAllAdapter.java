/*
 * Fills a RecyclerView with cells from a JSON array, each showing a name, a formatted price and
 * the change from the previous close. Each cell gets a green or red gradient background according
 * to the sign of the change. setAdapterData must be called before the RecyclerView asks for items,
 * because getItemCount reads the array. The Symbol is stored as a tag on the cell at bind time and
 * read back by the holder's click handler, which opens a screen for it with type "EQ".
 */
package com.mellero.bse.mobile.adapter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeatmapAllAdapter extends RecyclerView.Adapter<HeatmapAllAdapter.ViewHolder> {
    private JSONArray values;

    /**
     * Only stores the reference; nothing here refreshes a list that is already showing.
     */
    public void setAdapterData(JSONArray _values) {
        values = _values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_heatmap_all_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.mBoundString = values.getJSONObject(position);
            if (holder.mBoundString != null) {
                final JSONObject jobj = holder.mBoundString;
                if (jobj != null) {
                    holder.Name.setText(jobj.getString("scripName"));
                    // A new builder and Formatter per bind are needed because Formatter appends to
                    // its builder; a shared one would run this row's price on after the previous
                    // row's text.
                    java.lang.StringBuilder sb = new java.lang.StringBuilder();
                    java.util.Formatter formatter = new java.util.Formatter(sb, Locale.US);
                    // Both prices arrive as strings; Float.parseFloat throws on non-numeric text,
                    // which sends the bind to the catch with only the name set.
                    float LTP = Float.parseFloat(jobj.getString("Price"));
                    float Close = Float.parseFloat(jobj.getString("PreCloseRate"));
                    // "%,.2f" with the US locale gives grouped two-decimal text, e.g. 12345.6
                    // becomes "12,345.60".
                    holder.ltp.setText(formatter.format("%,.2f", LTP).toString());
                    holder.mainCell.setTag(jobj.getString("Symbol"));
                    // E.g. a price of 105.5 and a close of 100 give a change of 5.5 and a percent
                    // of 5.5.
                    float Change = LTP - Close;
                    NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
                    nFormat.setMaximumFractionDigits(2);
                    nFormat.setGroupingUsed(false);
                    // Change and percent are rounded to two decimals as text, then parsed back to
                    // float. Grouping is off so that Float.valueOf can read the formatted text.
                    float TotalChange = Float.valueOf(nFormat.format(Change));
                    float percentChange = Float.valueOf(nFormat.format((Change / Close) * 100));
                    int sdk = Build.VERSION.SDK_INT;
                    // Zero counts as a rise: a change of 0 shows "+0.0  +0.0%" on green. The 5.5
                    // example shows "+5.5  +5.5%".
                    if (percentChange >= 0) {
                        holder.Change.setText("+" + TotalChange + "  +" + percentChange + "%");
                        // Both branches set the same drawable: by resource id from Jelly Bean on,
                        // and below that through setBackgroundDrawable with the drawable loaded
                        // via ContextCompat.
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.mainCell.setBackgroundResource(R.drawable.gradient_green);
                        } else {
                            holder.mainCell.setBackgroundDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.gradient_green));
                        }
                    } else {
                        // Negative values carry their own minus sign, so no prefix is added; e.g.
                        // a price of 98.123 and a close of 100 show "-1.88  -1.88%" on red.
                        holder.Change.setText(TotalChange + "  " + percentChange + "%");
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.mainCell.setBackgroundResource(R.drawable.gradient_red);
                        } else {
                            holder.mainCell.setBackgroundDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.gradient_red));
                        }
                    }
                }
            }
            // Reached only after a bind without error; such holders are left out of the recycled
            // pool.
            holder.setIsRecyclable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:HeatmapAllAdapter" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public int getItemCount() {
        return values.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final LinearLayout mainCell;
        public final TextView Name;
        public final TextView ltp;
        public final TextView Change;
        public JSONObject mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mainCell = (LinearLayout) mView.findViewById(R.id.mainCell);
            Name = (TextView) mView.findViewById(R.id.cell_1_name);
            ltp = (TextView) mView.findViewById(R.id.cell_1_ltp);
            Change = (TextView) mView.findViewById(R.id.cell_1_change);

            //Font Size setup starts
            Name.setTextSize(Sizes.HomeCellDataSize - 3);
            ltp.setTextSize(Sizes.HomeCellDataSize - 3);
            Change.setTextSize(Sizes.HomeCellDataSize - 3);
            //Font Size setup ends
            mainCell.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.mainCell);
                // The tag is the Symbol set in onBindViewHolder. An empty tag opens nothing, and a
                // null tag from an unbound cell makes toString() throw into the catch.
                String tag = linearLayout.getTag().toString();
                if (!tag.equals("")) {
                    String scrips = tag;
                    Bundle bundle = new Bundle();
                    String type = "EQ";
                    bundle.putString("scrips", scrips);
                    bundle.putString("type", type);
                    // The symbol goes under "scrips", with type "EQ", to the home activity with
                    // code 202.
                    App.getHomeActivity().addFragment(202, bundle);
                }
            } catch (Exception ex) {
                Log.e(App.TAG, "onClick Error:HeatmapAllAdapter" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + Name.getText();
        }
    }
}
