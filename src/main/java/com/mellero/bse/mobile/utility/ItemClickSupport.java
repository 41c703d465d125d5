/*
 * Routes clicks on a RecyclerView's rows to one OnItemClickListener. addTo keeps a single helper
 * in the view's tag. Its constructor registers a child-attach listener that puts the shared
 * onClickListener on each row as the row is attached. That listener looks up the clicked row's
 * adapter position and calls whatever listener was set last.
 */
package com.mellero.bse.mobile.utility;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;

/**
 * Gives a RecyclerView list-style item clicks: each child gets a click listener as the RecyclerView
 * attaches it, and a click reports the child's adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (onItemClickListener != null) {
                    // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while an adapter
                    // change is still pending; that value is passed on unchanged.
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                    onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(ItemClickSupport.onClick):" + Utilities.printErrorStack(e));
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the row's own code set; detaching leaves it in
                // place, so a recycled row keeps it.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** One helper per RecyclerView, so the listener set last is the one a click reaches. */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        // Reusing the tagged helper also keeps the attach listener from being registered a second
        // time on a repeated addTo.
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            recyclerView.setTag(R.id.item_click_support, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
