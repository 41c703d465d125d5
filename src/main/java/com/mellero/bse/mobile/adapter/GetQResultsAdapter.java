/*
 * Shows a results table in a RecyclerView, one row per '|'-separated string with four columns. A
 * row whose first column starts with "(in Cr.)" is drawn in bold as a heading. The constructor
 * loads one Typeface from the app's assets for the whole adapter. onCreateViewHolder inflates a
 * row, the ViewHolder caches and sizes its four labels once, and onBindViewHolder parses
 * mValues[position] and fills them.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class GetQResultsAdapter extends RecyclerView.Adapter<GetQResultsAdapter.ViewHolder> {

  private String[] mValues;
  private Typeface tfBold;

  public GetQResultsAdapter(Context context, String[] val) {
    mValues = val;
    // The font is read from assets once here and reused by every bind.
    tfBold = Typeface.createFromAsset(context.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_getqoute_result_items, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    try {
      if (mValues[position].trim() != "") {
        String data = mValues[position];
        String[] aData = data.split("\\|");
        // Rows need at least four '|' fields, and each is trimmed before display, so "Sales |
        // 120.5 | 98.2 | 110.0" shows four values without padding. Rows with fewer fields keep the
        // layout's text.
        if (aData.length > 3) {
          holder.restype4.setText(aData[3].trim());
          holder.restype1.setText(aData[0].trim());
          holder.restype2.setText(aData[1].trim());
          holder.restype3.setText(aData[2].trim());


          // The heading test checks the untrimmed first field, so leading spaces before "(in Cr.)"
          // prevent bolding. All four labels get the loaded font with Typeface.BOLD style.
          if (aData[0].startsWith("(in Cr.)")) {
            holder.restype1.setTypeface(tfBold, Typeface.BOLD);
            holder.restype2.setTypeface(tfBold, Typeface.BOLD);
            holder.restype3.setTypeface(tfBold, Typeface.BOLD);
            holder.restype4.setTypeface(tfBold, Typeface.BOLD);
          }
        }
      }
      // The bold typeface is never reset for ordinary rows, so the holder is kept out of recycling
      // to stop a heading's styling from reappearing on another row.
      holder.setIsRecyclable(false);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(App.TAG, "onBindViewHolder Error:GetQResultsAdapter" + Utilities.printErrorStack(e));
    }
  }

  @Override
  public int getItemCount() {
    return mValues.length;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View mView;
    public final TextView restype1;
    public final TextView restype2;
    public final TextView restype3;
    public final TextView restype4;
    public MaterialRippleLayout rippleLayout;

    private final LinearLayout layout;

    public ViewHolder(View view) {
      super(view);
      mView = view;
      restype1 = (TextView) view.findViewById(R.id.getresulttype1);
      restype2 = (TextView) mView.findViewById(R.id.getresulttype2);
      restype3 = (TextView) mView.findViewById(R.id.getresulttype3);
      restype4 = (TextView) mView.findViewById(R.id.getresulttype4);

      // Text size is set once per holder at creation rather than on each bind.
      restype1.setTextSize(Sizes.listViewDataSize);
      restype2.setTextSize(Sizes.listViewDataSize);
      restype3.setTextSize(Sizes.listViewDataSize);
      restype4.setTextSize(Sizes.listViewDataSize);

      rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple);
      // Clicks on the ripple wrapper are routed to this holder's onClick, which has an empty body.
      rippleLayout.setOnClickListener(this);

      layout = (LinearLayout) itemView.findViewById(R.id.layout);
    }

    @Override
    public String toString() {
      // Appends the first column's current text after the default holder description.
      return super.toString() + " '" + restype1.getText();
    }

    @Override
    public void onClick(View view) {


    }
  }
}
