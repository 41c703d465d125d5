/*
 * Shows an SME market watch list from an array of @-separated strings, one string per row.
 * onBindViewHolder reads fields by position: 0 is the scrip code, 1 the name, 2 goes to ltp, 5 and
 * 6 are the change and the percent change, and 7 is the volume. The sign of the change colors the
 * name and ltp green or red. The volume is digit-grouped through a Formatter that is shared across
 * binds. A tap reads the scrip code back from its view and opens fragment 202 with type EQ.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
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

public class SMEMarketWatchAdapter extends RecyclerView.Adapter<SMEMarketWatchAdapter.ViewHolder> {

    private Context context;
    private String[] mValues;

    /**
     * This buffer backs formatter, and each use must be followed by sb.setLength(0). Otherwise the
     * next row's volume would be appended to the previous row's text.
     */
    private StringBuilder sb = new StringBuilder();
    private Formatter formatter = new Formatter(sb, Locale.US);

    /**
     * The array is kept by reference; it must not be null because getItemCount reads its length.
     */
    public SMEMarketWatchAdapter(Context context, String[] valuesfrom) {
        this.mValues = valuesfrom;
        this.context = context;

        NumberFormat nFormat = NumberFormat.getInstance(new Locale("en_US"));
        nFormat.setMaximumFractionDigits(4);
        nFormat.setMinimumFractionDigits(4);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_sme_marketwatch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            holder.mBoundString = mValues[position];
            if(holder.mBoundString != null)
            {
                String allData = holder.mBoundString;
                String [] mValue = allData.split("\\@");

                // At least four fields are needed to show the code, name and ltp; with fewer, the
                // row is left unset. Fields 3 and 4 are never read.
                if(mValue.length > 3)
                {
                    holder.scripName.setText(mValue[1]+"");
                    holder.ltp.setText(mValue[2]+"");
                    holder.scripCode.setText(mValue[0]+"");

                    // The change fields 5 and 6 are used only when the string has at least seven
                    // fields.
                    if(mValue.length > 6)
                    {
                    float chng1 = 0.0f;
                    // Empty, - and null change text all count as zero. Any other non-numeric text
                    // makes Float.valueOf throw, and the catch logs it with the colors and volume
                    // left unset.
                    if(mValue[5].equals("") || mValue[5].equals("-") || mValue[5].equals("null"))
                    {
                        chng1 = 0.0f;
                    }else{
                        chng1 = Float.valueOf(mValue[5]);
                    }


                    // Zero and positive changes get a + before both numbers and are colored green;
                    // negatives keep their own sign and turn red. For example, 1.5 and 2.3 show
                    // "+1.5 +2.3%", while -0.35 and -2.7 show "-0.35 -2.7%".
                    if (chng1 >= 0.0f) {
                        holder.perChange.setText("+" + mValue[5] + " +" + mValue[6] + "%");
                        holder.ltp.setTextColor(context.getResources().getColor(R.color.green_2_0));
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.green_2_0));

                    } else {
                        holder.perChange.setText(mValue[5] + " " + mValue[6] + "%");
                        holder.ltp.setTextColor(context.getResources().getColor(R.color.red_2_0));
                        holder.scripName.setTextColor(context.getResources().getColor(R.color.red_2_0));
                    }
                    }

                    if(mValue.length > 7)
                    {
                        // Groups the volume with US separators, so 15000 becomes 15,000. A value
                        // above Integer.MAX_VALUE, or one with decimals, makes parseInt throw
                        // before anything is written to sb, and the outer catch logs it.
                        holder.volume.setText(formatter.format("%,d", Integer.parseInt((mValue[7]))).toString());
                        sb.setLength(0);
                    }
                    else
                    {
                        holder.volume.setText("");

                    }


                }


            }else{
                // Reached only for a null entry: it shows the no-data text and hides the ltp,
                // change and volume views.
                holder.scripName.setText(context.getResources().getString(R.string.msg_no_data));
                holder.ltp.setVisibility(View.GONE);
                holder.perChange.setVisibility(View.GONE);
                holder.volume.setVisibility(View.GONE);
            }

            // Marks the holder as not recyclable, so the colors and visibility set here are not
            // reused for another position.
            holder.setIsRecyclable(false);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:SMEMarketWatchAdapter"+ Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Sizes ltp at the full data size and the change and volume views two points smaller, leaving
     * name and code at the layout's sizes. Taps on the ripple layout are sent to onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public String mBoundString;

        public final TextView scripName;
        public final TextView ltp;
        public final TextView perChange;
        public final TextView scripCode;
        public final TextView volume;

        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            scripName = (TextView) mView.findViewById(R.id.textView_value);
            ltp = (TextView) mView.findViewById(R.id.textView_value1);
            perChange = (TextView) mView.findViewById(R.id.textView_value2);
            scripCode = (TextView) mView.findViewById(R.id.smeScripCode);
            volume = (TextView) mView.findViewById(R.id.smetextView_volume);

            ltp.setTextSize(Sizes.listViewDataSize);
            perChange.setTextSize(Sizes.listViewDataSize - 2);
            volume.setTextSize(Sizes.listViewDataSize - 2);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                // Reads the code from the scripCode view, which onBindViewHolder filled from field
                // 0; an empty code opens nothing.
                String s = ((TextView) mView.findViewById(R.id.smeScripCode)).getText().toString();

                if(!s.equals(""))
                {
                    Bundle args = new Bundle();
                    args.putString("scrips", s);
                    args.putString("type", "EQ");

                    App.getHomeActivity().addFragment(202, args);
                }
            }catch (Exception e)
            {
                Log.e(App.TAG, "onClick Error:SMEMarketWatchAdapter"+Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scripCode.getText();
        }
    }
}
