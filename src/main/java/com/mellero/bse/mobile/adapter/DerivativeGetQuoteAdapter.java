/*
 * ArrayAdapter for a list of comma-separated derivative quote strings, drawing each entry as a row
 * with a name line and a code line. getView inflates list_getquote_deri on every call and never
 * uses convertView, so the rows show that layout, not the one passed to the super constructor.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;

public class DerivativeGetQuoteAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;

    public DerivativeGetQuoteAdapter(Context context, String[] values) {
        super(context, R.layout.list_getquote, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_getquote_deri, parent, false);

        try {
            TextView textView = (TextView) rowView.findViewById(R.id.dgetquotetext);
            TextView scripCodeView = (TextView) rowView.findViewById(R.id.dgetquotescrips);
            TextView allScrips = (TextView) rowView.findViewById(R.id.dgetquoteallscrips);

            textView.setTextSize(Sizes.listViewDataSize);
            scripCodeView.setTextSize(Sizes.listViewDataSize - 1);
            allScrips.setVisibility(View.GONE);

            textView.setTypeface(LanguageManager.lfBold);
            scripCodeView.setTypeface(LanguageManager.lfBold);

            // The escaped comma is a plain comma. The entry "A,B,C" shows C as the name and "A|B"
            // as the code, and puts A in the hidden third view. With fewer than three parts, such
            // as "A,B," (split drops the trailing empty string), the row keeps the layout's
            // default text.
            final String[] tempCode = values[position].split("\\,");

            if (tempCode.length > 2) {
                textView.setText(tempCode[2]);
                scripCodeView.setText(tempCode[0] + "|" + tempCode[1]);
                allScrips.setText(tempCode[0]);
            }
        } catch (Exception e) {
            // Any failure, such as a view id absent from the layout, is logged, and the partly
            // filled row is still returned.
            Log.e(App.TAG, "Error(DerivativeGetQuoteAdapter):" + e.toString());
        }
        return rowView;
    }
}
