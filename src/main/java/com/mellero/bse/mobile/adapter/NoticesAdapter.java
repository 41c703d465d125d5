/*
 * Lists notices as '@'-separated number/subject rows, with the subject drawn in a fixed colour
 * through HTML markup. Tapping a row builds a web address from the displayed notice number and
 * opens it with an ACTION_VIEW intent. A blank row shows the no-data text with the subject hidden,
 * and holders are marked non-recyclable so that hidden state stays with its own row.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

public class NoticesAdapter extends
        RecyclerView.Adapter<NoticesAdapter.ViewHolder>
{

    private String[] mValues;
    private NumberFormat nFormat = null;
    /**
     * Held per instance. The static ViewHolder's onClick starts the browser through the clicked
     * view's own context.
     */
    private Context context;
    private int lastPosition = -1;
    private StringBuilder sb = new StringBuilder();
    Formatter formatter = new Formatter(sb, Locale.US);

    public NoticesAdapter(Context ctx, String[] values)
    {
        mValues = values;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_notices, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {
            holder.mBoundString = mValues[position];

            if (holder.mBoundString != null)
            {
                if (!holder.mBoundString.trim().equals(""))
                {
                    // Only the first two fields are used: "N12@ Rule change " shows "N12" as the
                    // number and the trimmed "Rule change" as the subject; a row with no '@'
                    // leaves both views as inflated.
                    String snipit[] = holder.mBoundString.split("\\@");
                    if (snipit.length > 1)
                    {

                        holder.noticeno.setText(snipit[0]);
                        String text = "<FONT COLOR=\"#006ea6\">" + snipit[1].trim();
                        // Html.fromHtml turns the FONT tag into a colour span, and any markup
                        // already in the subject text is interpreted the same way.
                        holder.subject.setText(Html.fromHtml(text));
                    }

                }
                else
                {
                    holder.noticeno.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.subject.setVisibility(View.GONE);
                }
            }
            // Hidden subjects are never made visible again, so holders are kept out of recycling;
            // this is skipped if the try fails earlier.
            holder.setIsRecyclable(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Binding errors are printed and logged instead of propagating to the RecyclerView.
            Log.e(App.TAG, "onBindViewHolder Error:NoticesAdapter" + Utilities.printErrorStack(e));
        }

    }

    @Override
    public int getItemCount()
    {
        return mValues.length;
    }

    public static class ViewHolder extends
            RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final View mView;
        public final TextView noticeno;
        public final TextView subject;
        public String mBoundString;
        public MaterialRippleLayout rippleLayout;


        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            noticeno = (TextView) view.findViewById(R.id.notceno);
            subject = (TextView) mView.findViewById(R.id.subject);
            noticeno.setTextSize(Sizes.listViewDataSize);
            subject.setTextSize(Sizes.listViewDataSize);
            rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple);
            // Taps are taken on the ripple layout and routed to onClick below.
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + noticeno.getText();
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                TextView txtNumber = (TextView) mView.findViewById(R.id.notceno);
                // The page number is taken from the displayed text; a no-data row opens nothing.
                if (mBoundString != null && mBoundString.trim().equals(""))
                {
                    return;
                }
                // The number is read from the view's text, which is what onBindViewHolder set from
                // the row's first field.
                String strNumber = txtNumber.getText().toString();

                // Uri.encode escapes the number before it is appended as the page value, so "12 A"
                // becomes "12%20A" and a '&' in it cannot start another query parameter.
                String navigateUrl = "http://www.bseindia.com/markets/MarketInfo/DispNewNoticesCirculars.aspx?page=" + Uri.encode(strNumber);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(navigateUrl));
                // Started through the clicked view's context. If no installed app handles
                // ACTION_VIEW for the address, startActivity throws ActivityNotFoundException,
                // which the catch logs.
                v.getContext().startActivity(browserIntent);

            }
            catch (Exception e)
            {
                Log.e(App.TAG, "onClick Error:NoticesAdapter" + Utilities.printErrorStack(e));
            }

        }
    }

}
