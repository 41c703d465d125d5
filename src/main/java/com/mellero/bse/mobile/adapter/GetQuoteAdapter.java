/*
 * Binds comma-separated scrip strings to rows that show a name and a code, with the field layout
 * chosen by the type passed to the constructor. Types 1, 3 and 4 take the name from field 2 and
 * build the code as "field0 | field1" in LanguageManager.lfBold. Any other type takes the name
 * from field 1 and the code from field 0, adding " | field3" when present, in a bold style of an
 * asset font. Each bound holder is marked non-recyclable.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class GetQuoteAdapter extends RecyclerView.Adapter<GetQuoteAdapter.ViewHolder> {

	private String[] mValues;
	private Typeface tfBold;
	/**
	 * Chooses the field layout in onBindViewHolder: 1, 3 and 4 take one branch, and every other
	 * value takes the default.
	 */
	private int GETQUOTETYPE = 0;

	public GetQuoteAdapter(Context ctx, String[] values, int getQType) {
		super();
		mValues = values;
		GETQUOTETYPE = getQType;
		// Loaded once per adapter and shared by every row bound in the default branch.
		tfBold = Typeface.createFromAsset(ctx.getAssets(), LanguageManager.ENGLISH_FONT_Montserrat_REGULAR);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_getquote, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		try {
			// Default example: "A,B,C,D" gives name B and code "A | D"; "A,B,C" gives name B and
			// code "A".
			if (GETQUOTETYPE != 1 && GETQUOTETYPE != 3 && GETQUOTETYPE != 4) {

				holder.scripName.setTypeface(tfBold, Typeface.BOLD);
				holder.scripCode.setTypeface(tfBold, Typeface.BOLD);
				try {
					String[] scripDets = mValues[position].split("\\,");

					// Rows with two or fewer fields leave both texts as inflated.
					if (scripDets.length > 2) {
						String code = scripDets[0];
						holder.scripName.setText(scripDets[1]);
						// Append the fourth field to the code when the row has one
						if (scripDets.length > 3)
							code = scripDets[0] + " | " + scripDets[3];
						holder.scripCode.setText(code);
					}
				} catch (Exception ex) {
					Log.e(App.TAG, "3Error(GetQuoteAdapter):" + Utilities.printErrorStack(ex));
				}

			} else {
				holder.scripName.setTypeface(LanguageManager.lfBold);
				holder.scripCode.setTypeface(LanguageManager.lfBold);
				try {
					String[] scripDets = mValues[position].split("\\,");

					// Example for types 1, 3 and 4: "A,B,C" gives name C and code "A | B"; fewer
					// than three fields leave the texts unset.
					if (scripDets.length > 2) {
						String code = scripDets[0];

						holder.scripName.setText(scripDets[2]);
						holder.scripCode.setText(code + " | " + scripDets[1]);
					}
				} catch (Exception ex) {
					Log.e(App.TAG, "onBindViewHolder Error:GetQuoteAdapter" + Utilities.printErrorStack(ex));
				}
			}
			// A non-recyclable holder is not reused for another position, so a row's text set
			// above never shows under a different item.
			holder.setIsRecyclable(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		// One row per string, including strings too short to fill their texts.
		return mValues.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final View mView;
		public final TextView scripName;
		public final TextView scripCode;
		public final TextView allScrips;
		public String mBoundString;
		public MaterialRippleLayout rippleLayout;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			scripName = (TextView) view.findViewById(R.id.getquotetext);
			scripCode = (TextView) mView.findViewById(R.id.getquotescrips);
			allScrips = (TextView) mView.findViewById(R.id.getquoteallscrips);
			scripName.setTextSize(Sizes.listViewDataSize);
			// The code is shown one size smaller than the name.
			scripCode.setTextSize(Sizes.listViewDataSize - 1);

			// The third label is hidden in every row.
			allScrips.setVisibility(View.GONE);
			rippleLayout = (MaterialRippleLayout) mView.findViewById(R.id.ripple);

		}

		@Override
		public String toString() {
			// Adds the code text so a holder can be identified in logs.
			return super.toString() + " '" + scripCode.getText();
		}

		@Override
		public void onClick(View view) {
		}
	}
}
