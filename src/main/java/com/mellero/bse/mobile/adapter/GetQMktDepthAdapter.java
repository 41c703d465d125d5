/*
 * RecyclerView counterpart of GetQMarketDepthAdapter: each position's comma-separated string fills
 * the buy quantity, buy price, sell price and sell quantity labels of a row built from the same
 * list_gq_mktdepth layout. onCreateViewHolder inflates the row, the ViewHolder caches its four
 * labels, and onBindViewHolder parses mValues[position] into them. The Context argument is not
 * stored.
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
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;

public class GetQMktDepthAdapter extends RecyclerView.Adapter<GetQMktDepthAdapter.ViewHolder> {

  private String[] mValues;
  private NumberFormat nFormat;

  public GetQMktDepthAdapter(Context context, String[] val) {
    mValues = val;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_gq_mktdepth, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    try {
      // mBoundString keeps the raw string on the holder, and the null test lets a null entry skip
      // parsing and leave the row blank.
      holder.mBoundString = mValues[position];
      if (holder.mBoundString != null && holder.mBoundString.trim() != "") {
        String data = holder.mBoundString;
        String[] aData = data.split("\\,");
        // The same field rule as the ArrayAdapter applies: three fields fill the first three
        // labels and leave sell quantity empty, so "100,52.10,52.25" shows no sell quantity.
        if (aData.length > 2) {
          holder.bQty.setText(aData[0]);
          holder.bPrice.setText(aData[1]);
          holder.sPrice.setText(aData[2]);
          holder.sQty.setText(aData.length > 3 ? aData[3] : "");

          holder.bQty.setTextSize(Sizes.textDataSize - 3);
          holder.bPrice.setTextSize(Sizes.textDataSize - 3);
          holder.sPrice.setTextSize(Sizes.textDataSize - 3);
          holder.sQty.setTextSize(Sizes.textDataSize - 3);
        }
      }

      // Marking the holder non-recyclable keeps it out of the view pool, so a row skipped by the
      // checks above never shows text left from an earlier binding.
      holder.setIsRecyclable(false);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(App.TAG, "onBindViewHolder Error:GetQMktDepthAdapter" + Utilities.printErrorStack(e));
    }
  }

  @Override
  public int getItemCount() {
    return mValues.length;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View mView;
    public final TextView bQty;
    public final TextView bPrice;
    public final TextView sPrice;
    public final TextView sQty;
    public String mBoundString;
    public MaterialRippleLayout rippleLayout;

    public ViewHolder(View view) {
      super(view);
      mView = view;
      bQty = (TextView) view.findViewById(R.id.g_bqtyvalue);
      bPrice = (TextView) mView.findViewById(R.id.g_bpricevalue);
      sPrice = (TextView) mView.findViewById(R.id.g_spricevalue);
      sQty = (TextView) mView.findViewById(R.id.g_sqtyvalue);
    }

    @Override
    public String toString() {
      return super.toString();
    }

    @Override
    public void onClick(View view) {


    }
  }
}
