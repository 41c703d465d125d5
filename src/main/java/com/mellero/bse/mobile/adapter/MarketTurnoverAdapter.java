/*
 * Displays a turnover table in which header rows and item rows come mixed in one '@'-separated
 * string array. getItemViewType picks each row's type from its first field, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder passes only the position to the holder, which
 * reads and splits mValues itself. Both holders are inner classes so they can reach the adapter's
 * mValues and bold typeface. Unlike the other adapters here, holders stay recyclable, so the item
 * holder resets its typeface on every bind.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class MarketTurnoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;
    /**
     * Used only in the constructor, to reach the assets for the bold font.
     */
    private final Context appContext;
    private final String[] mValues;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Loaded once per adapter from the asset path in LanguageManager and shared by every item
     * holder for "Total" rows.
     */
    private final Typeface tfBold;

    public MarketTurnoverAdapter(Context context, String[] values)
    {
        mValues = values;
        appContext = context;
        tfBold = Typeface.createFromAsset(appContext.getAssets(),  LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
    }

    @Override
    public int getItemViewType(int position)
    {
        Log.d(App.TAG, position+" === "+mValues[position]);
         // The row is split again on each call; only the first field decides the type here.
         String snipit[]=mValues[position].split("\\@");
        // A row is a header when its first field equals one of eight fixed segment names, ignoring
        // case: "equity@..." is a header, while "Total@..." or any other label is an item.
        if (snipit[0].equalsIgnoreCase("Currency Derivatives") ||
                snipit[0].equalsIgnoreCase("Derivatives") ||
                snipit[0].equalsIgnoreCase("Commodity Derivatives") ||
                snipit[0].equalsIgnoreCase("India INX") ||
                snipit[0].equalsIgnoreCase("BSE Star MF") ||
                snipit[0].equalsIgnoreCase("Equity") ||
                snipit[0].equalsIgnoreCase("Debt") ||
                snipit[0].equalsIgnoreCase("IRD"))
        {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The holder was created for the type getItemViewType returned at this position, so each
        // cast below matches the class onCreateViewHolder built for that type.
        int viewType = holder.getItemViewType();
        switch (viewType)
        {
            case TYPE_ITEM:
                Log.d(App.TAG, "TYPE_ITEM = "+position);
                ((ViewHolder) holder).showSmsDetails(position);
                break;
            case TYPE_HEADER:
                Log.d(App.TAG, "TYPE_HEADER = "+position);
                ((HeaderViewHolder) holder).showCallDetails(position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return mValues.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // getItemViewType returns only TYPE_HEADER or TYPE_ITEM, so for the types it produces this
        // method never returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType)
        {
            case TYPE_HEADER:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_market_turnover_header, parent, false);
                holder = new HeaderViewHolder(viewHeader);
                break;
            case TYPE_ITEM:
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_market_turnover_items, parent, false);
                holder = new ViewHolder(viewItem);
                break;
            default:
                break;
        }
        return holder;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private TextView summaryName = null;
        private TextView turnover = null;
        private CardView irddisplay_items;

        public HeaderViewHolder(View convertView)
        {
            super(convertView);
            summaryName = (TextView) convertView.findViewById(R.id.mttextView_value);
            turnover = (TextView) convertView.findViewById(R.id.mttextView_value1);
            irddisplay_items = (CardView) convertView.findViewById(R.id.irddisplay_items);
            // The name and turnover columns of a header are both set to Sizes.dataSize wide,
            // matching the outer columns of the item rows.
            ViewGroup.LayoutParams layoutParams = summaryName.getLayoutParams();
            layoutParams.width = Sizes.dataSize;
            summaryName.setLayoutParams(layoutParams);
            layoutParams.width = Sizes.dataSize - 20;
            layoutParams.width = Sizes.dataSize;
            ViewGroup.LayoutParams layoutParams1 = turnover.getLayoutParams();
            layoutParams1.width = Sizes.dataSize;
            turnover.setLayoutParams(layoutParams1);

            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
        }

        public void showCallDetails(int position)
        {
            // Headers show field 0 and field 3 and ignore fields 1 and 2: "Equity@-@-@5,000" shows
            // "Equity" and "5,000".
            final String snipit[] = mValues[position].split("\\@");
            summaryName.setText(snipit[0]);
            turnover.setText(snipit[3]);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView summaryName;
        public final TextView oi;
        public final TextView contracts;
        public final TextView turnover;
        private final CardView irddisplay_items;
        private final Typeface normalTypeface;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view)
        {
            super(view);
            summaryName = (TextView) view.findViewById(R.id.mttextView_value);
            // View ids value1, value2 and value3 map to contracts, oi and turnover, which take
            // fields 1, 2 and 3 of the row.
            contracts = (TextView) view.findViewById(R.id.mttextView_value1);
            oi = (TextView) view.findViewById(R.id.mttextView_value2);
            turnover = (TextView) view.findViewById(R.id.mttextView_value3);
            irddisplay_items = (CardView) view.findViewById(R.id.irddisplay_items);
            // Captured before any bold font is applied, so non-Total rows can restore it after
            // this holder has shown a Total row.
            normalTypeface = summaryName.getTypeface();
            // The widths balance out: with dataSize 200, the name, contracts, oi and turnover
            // columns are 200, 220, 180 and 200, which add up to 800, the same as four equal
            // columns.
            ViewGroup.LayoutParams layoutParams = summaryName.getLayoutParams();
            layoutParams.width = Sizes.dataSize;
            summaryName.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = oi.getLayoutParams();
            layoutParams1.width = Sizes.dataSize - 20;
            oi.setLayoutParams(layoutParams1);
            ViewGroup.LayoutParams layoutParams2 = contracts.getLayoutParams();
            layoutParams2.width = Sizes.dataSize + 20;
            contracts.setLayoutParams(layoutParams2);
            ViewGroup.LayoutParams layoutParams3 = turnover.getLayoutParams();
            layoutParams3.width = Sizes.dataSize;
            turnover.setLayoutParams(layoutParams3);

            summaryName.setTextSize(Sizes.listViewDataSize);
            turnover.setTextSize(Sizes.listViewDataSize);
            contracts.setTextSize(Sizes.listViewDataSize);
            oi.setTextSize(Sizes.listViewDataSize);
            rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple);
        }

        public void showSmsDetails(int position)
        {
            final String snipit[] = mValues[position].split("\\@");
            try
            {
                // At least three fields are needed; a shorter row leaves this holder's views as
                // they were.
                if (snipit.length > 2)
                {
                    summaryName.setText(snipit[0]);

                    // A "-" field is shown as an empty cell, as are fields 2 and 3 below.
                    if (snipit[1].equals("-"))
                    {
                        contracts.setText("");
                    }
                    else
                    {
                        contracts.setText(snipit[1]);
                    }
                    if (snipit[2].equals("-"))
                    {
                        oi.setText("");
                    }
                    else
                    {
                        oi.setText(snipit[2]);
                    }
                    // The fourth field is optional: "Cash@12@-" shows contracts "12", a blank oi
                    // and a blank turnover, because only three fields exist.
                    if (snipit.length < 4 || snipit[3].equals("-"))
                    {
                        turnover.setText("");
                    }
                    else
                    {
                        turnover.setText(snipit[3]);
                    }
                    // "Total" is matched ignoring case. The else branch is needed because holders
                    // are recycled: without it, a holder that once showed a Total row would keep
                    // the bold font on later rows.
                    if (snipit[0].equalsIgnoreCase("Total"))
                    {
                        summaryName.setTypeface(tfBold, Typeface.BOLD);
                        turnover.setTypeface(tfBold, Typeface.BOLD);
                        contracts.setTypeface(tfBold, Typeface.BOLD);
                        oi.setTypeface(tfBold, Typeface.BOLD);
                    }
                    else
                    {
                        summaryName.setTypeface(normalTypeface, Typeface.NORMAL);
                        turnover.setTypeface(normalTypeface, Typeface.NORMAL);
                        contracts.setTypeface(normalTypeface, Typeface.NORMAL);
                        oi.setTypeface(normalTypeface, Typeface.NORMAL);
                    }
                    if (snipit.length > 4)
                    {
                        if (snipit[0].equalsIgnoreCase("Total") && snipit[4].equalsIgnoreCase("-"))
                        {
                            turnover.setText(turnover.getText());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // An error part way through leaves the remaining views of this holder unchanged
                // and is only logged.
                Log.e(App.TAG, " Error:getView" + Utilities.printErrorStack(e));
            }
        }
    }


}
