/*
 * Lists index rows from a JSONArray, each showing a title over three fixed labels and their
 * values, and lets a tap open a related web page. onBindViewHolder reads five string fields from
 * the object at the row's position. It stores the trimmed "indxnm" name in the title view's tag
 * and shows "indxnmreg" as the title's text. The ViewHolder's click handler later reads that tag
 * back to choose which page to open, so binding must set the tag before a click can act.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class IndicesBseCmieAdapter extends RecyclerView.Adapter<IndicesBseCmieAdapter.ViewHolder> {

    private Context context;
    /**
     * Row source; its length is the item count, and each element must be a JSON object holding the
     * five keys read in onBindViewHolder.
     */
    private JSONArray mValues;

    public IndicesBseCmieAdapter(Context context, JSONArray mValues) {
        this.mValues = mValues;
        this.context = context;
        NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bse_cmie_indices, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            if (mValues.length() != 0) {
                // A missing key throws JSONException here, outside the inner try. It reaches the
                // outer catch, which only prints the stack trace and skips setIsRecyclable for
                // that row.
                JSONObject cmieindices = mValues.getJSONObject(position);
                final String indname = cmieindices.getString("indxnm").trim();
                final String ind = cmieindices.getString("ind");
                final String urb = cmieindices.getString("ubn");
                final String rurel = cmieindices.getString("rurl");
                final String indname_reg=cmieindices.getString("indxnmreg").trim();
                try {

                    // The tag carries the plain name that onClick matches on, while the visible
                    // text is the separate "indxnmreg" value, so the two can differ.
                    holder.cmieindicesName.setTag(indname);



                    // The first row gets the blue gradient and every later row the green one.
                    if (position == 0) {
                        holder.cmieindicesName.setBackgroundResource(R.drawable.gradient_blue);

                    } else {
                        holder.cmieindicesName.setBackgroundResource(R.drawable.grandient_cmie_green);
                    }
                    holder.cmieindicesName.setText(indname_reg);

                    // Labels come from string resources and are the same on every row; only the
                    // three values below change.
                    holder.india.setText(R.string.india_cmie_idices);
                    holder.urban.setText(R.string.urban_cmie_idices);
                    holder.rurel.setText(R.string.rurel_cmie_idices);

                    // Values are shown as received, with no number formatting: "ind" in the first
                    // value, "ubn" in the urban one and "rurl" in the rural one.
                    holder.indiaval.setText(ind);
                    holder.urbanval.setText(urb);
                    holder.ruralval.setText(rurel);


                } catch (Exception e) {
                    Log.e(App.TAG, "onBindViewHolder Error(IndicesBseCmieAdapter):" + Utilities.printErrorStack(e));
                }
            }

            // Holders are kept out of recycling, so a bound row's views and tag stay with its
            // position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }

    /**
     * Holds the title view plus three label views and three value views; clicks on the whole row
     * go to onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        public final TextView cmieindicesName, india, urban, rurel, indiaval, urbanval, ruralval;
        private final LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            cmieindicesName = (TextView) mView.findViewById(R.id.cmieindname);
            india = (TextView) mView.findViewById(R.id.india);
            urban = (TextView) mView.findViewById(R.id.urban);
            rurel = (TextView) mView.findViewById(R.id.rurel);
            indiaval = (TextView) mView.findViewById(R.id.indiaval);
            urbanval = (TextView) mView.findViewById(R.id.urbanval);
            ruralval = (TextView) mView.findViewById(R.id.ruralval);
            // The title uses the base list size, the labels one unit smaller and the values two
            // units smaller.
            cmieindicesName.setTextSize(Sizes.listViewDataSize);
            india.setTextSize(Sizes.listViewDataSize - 1);
            urban.setTextSize(Sizes.listViewDataSize - 1);
            rurel.setTextSize(Sizes.listViewDataSize - 1);
            indiaval.setTextSize(Sizes.listViewDataSize - 2);
            urbanval.setTextSize(Sizes.listViewDataSize - 2);
            ruralval.setTextSize(Sizes.listViewDataSize - 2);

            view.setOnClickListener(this);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);


        }

        @Override
        public void onClick(View v) {

            try {
                // The title view is looked up again from the row instead of using the cached
                // field. If binding never set a tag, getTag returns null and toString throws,
                // which the catch below logs.
                String nameTag = ((TextView) mView.findViewById(R.id.cmieindname)).getTag().toString();
                Context context = v.getContext();


                // Names are matched ignoring case, and a tag matching none of the four branches
                // does nothing. Each branch opens a fixed web page with ACTION_VIEW.
                if(nameTag.equalsIgnoreCase("Unemployment")){
                    Intent a = new Intent(Intent.ACTION_VIEW);
                    a.setData(Uri.parse("http://www.bseindia.com/bsecmieindices/unemployment.htm"));
                    // The activity is started from the clicked view's context. If no app handles
                    // ACTION_VIEW, the exception is caught and logged below.
                    context.startActivity(a);
                }
                else if(nameTag.equalsIgnoreCase("ConsumerSentiment")){
                    // The three consumer pages share one address and differ only in the flag query
                    // value: 1 here, and 2 and 3 in the next two branches.
                    Intent a = new Intent(Intent.ACTION_VIEW);
                    a.setData(Uri.parse("http://www.bseindia.com/bsecmieindices/consumer.aspx?flag=1"));
                    context.startActivity(a);
                }
                else if(nameTag.equalsIgnoreCase("ConsumerExpectation")){
                    Intent a = new Intent(Intent.ACTION_VIEW);
                    a.setData(Uri.parse("http://www.bseindia.com/bsecmieindices/consumer.aspx?flag=2"));
                    context.startActivity(a);
                }
                else if(nameTag.equalsIgnoreCase("ConsumerEconomicCondition")){
                    Intent a = new Intent(Intent.ACTION_VIEW);
                    a.setData(Uri.parse("http://www.bseindia.com/bsecmieindices/consumer.aspx?flag=3"));
                    context.startActivity(a);

                }
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error:IndicesBseCmieAdapter" + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            // Appends the first value's text for logging.
            return super.toString() + " '" + indiaval.getText();
        }


    }
}
