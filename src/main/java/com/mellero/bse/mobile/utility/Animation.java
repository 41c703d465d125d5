/*
 * Wraps a RecyclerView adapter twice: first in a slide-in-from-left animation adapter, then in a
 * scale-in adapter around it, so each item gets both animations.
 */
package com.mellero.bse.mobile.utility;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.mellero.bse.mobile.App;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;

public class Animation {

	public static ScaleInAnimationAdapter getAnimatedAdapter(
			RecyclerView.Adapter adaptee) {
		SlideInLeftAnimationAdapter slideInLeftAnimationAdapter = new SlideInLeftAnimationAdapter(adaptee);
		try {
			slideInLeftAnimationAdapter.setDuration(300);
			// False makes items animate every time they are bound, not only on first appearance; a
			// failure here is logged and the wrapping still goes ahead.
			slideInLeftAnimationAdapter.setFirstOnly(false);
		} catch (Exception eException) {
			Log.e(App.TAG, "Error(ScaleInAnimationAdapter):" + Utilities.printErrorStack(eException));

		}
		return new ScaleInAnimationAdapter(slideInLeftAnimationAdapter);
	}
}
