/*
 * Lists portfolio names and shows the same overall totals on every row. The constructor takes the
 * names and one '@'-separated totals string. Each bind splits that string, shows fields 0, 2, 3
 * and 4, and colors three of the values green or red by their sign. It then copies the fields into
 * the shared DataModel singleton. Tapping a row opens screen 801 through the home activity.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.ViewHolder> {

    private Context context;
    /**
     * Row labels. Their count sets the item count, and each row shows one label.
     */
    private String[] appPortm;
    /**
     * A single totals string shared by all rows. It needs at least six '@'-separated fields,
     * because index 5 is read.
     */
    private String strOverall;
    private DataModel dm = DataModel.getInstance();
    /**
     * A US locale makes parse treat ',' as grouping and '.' as the decimal point whatever the
     * device locale is, so "1,250.00" parses to 1250.0.
     */
    private NumberFormat nF = NumberFormat.getInstance(Locale.US);


    public PortfolioAdapter(Context context, String[] appPorp, String strOverall) {
        appPortm = appPorp;
        this.context = context;
        this.strOverall = strOverall;

        nF.setMinimumFractionDigits(2);
        nF.setMaximumFractionDigits(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_portfolio_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.txt_appPort.setText(appPortm[position]);

            String[] sValue = strOverall.split("\\@");

            holder.txt_current.setText(sValue[0]);

            holder.txt_overGain.setText(sValue[3] + "(" + sValue[4] + "%)");
            holder.txt_TodaysGain.setText(sValue[2]);

            // A field that is not numeric throws ParseException, which is caught, so the colors
            // and the DataModel writes are skipped for that bind.
            float portValue = nF.parse(sValue[0]).floatValue();
            float valueChg = nF.parse(sValue[3]).floatValue();
            // Despite its name, valueChgPer parses index 2, the same field shown as today's gain.
            float valueChgPer = nF.parse(sValue[2]).floatValue();

            // Zero counts as a gain and is shown in green, as in the two checks below.
            if (valueChgPer >= 0) {
                holder.txt_TodaysGain.setTextColor(context.getResources().getColor(R.color.green_2_0));
            } else {
                holder.txt_TodaysGain.setTextColor(context.getResources().getColor(R.color.red_2_0));
            }
            if (portValue >= 0) {
                holder.txt_current.setTextColor(context.getResources().getColor(R.color.green_2_0));
            } else {
                holder.txt_current.setTextColor(context.getResources().getColor(R.color.red_2_0));
            }
            if (valueChg >= 0) {
                holder.txt_overGain.setTextColor(context.getResources().getColor(R.color.green_2_0));
            } else {
                holder.txt_overGain.setTextColor(context.getResources().getColor(R.color.red_2_0));
            }

            // These writes run only after all three parses succeed. Every row writes the same
            // values, because strOverall is shared.
            dm.setStrAllTodays(sValue[2]);
            dm.setStrAllTodaysPer(sValue[5]);

            dm.setStrAllOverPer(sValue[4]);
            dm.setStrAllOver(sValue[3]);

            dm.setStrPortValue(sValue[0]);

            // Keeps this bound row from being recycled for another position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:PortfolioAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return appPortm.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView txt_appPort, txt_current, txt_overGain, txt_TodaysGain;
        public MaterialRippleLayout rippleLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_appPort = (TextView) view.findViewById(R.id.txt_listPortfolio_name);
            txt_current = (TextView) mView.findViewById(R.id.txt_listPortfolio_currentValue);
            txt_overGain = (TextView) mView.findViewById(R.id.txt_listPortfolio_overallgain);
            txt_TodaysGain = (TextView) mView.findViewById(R.id.txt_listPortfolio_todaygain);

            rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);
            // The click is taken by the ripple layout rather than the row root, so the tap
            // feedback and the navigation come from the same view.
            rippleLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                // Opens screen 801 with no arguments. A failure, for example the home activity not
                // being available, is only logged.
                App.getHomeActivity().addFragment(801, null);
            } catch (Exception e) {
                Log.e(App.TAG, "onClick Error :PortfolioAdapter " + Utilities.printErrorStack(e));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txt_appPort.getText();
        }

    }
}
