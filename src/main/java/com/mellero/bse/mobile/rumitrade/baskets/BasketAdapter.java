/*
 * Turns a list of Basket objects into RecyclerView cards, each showing a name and an image. On
 * every bind the holder fills the card and installs a click listener. That listener opens
 * BasketDetailActivity for a result and passes the basket's id, name, description and, when
 * present, image URL as extras. The adapter reads the list it was given, so a caller who changes
 * that list must notify the adapter.
 */
package com.mellero.bse.mobile.rumitrade.baskets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.api.baskets.Basket;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Uses the raw adapter type, so onBindViewHolder casts each holder to BasketHolder.
 */
public class BasketAdapter extends RecyclerView.Adapter {
  /**
   * Stored as the caller's list without copying; size and contents are read live on each call.
   */
  private final List<Basket> mMessageList;
  private final Context mContext;
  /**
   * Used to start the detail screen, so the result with request code 0 goes to this activity's
   * onActivityResult.
   */
  private final Activity activity;

  public BasketAdapter(Context context, List<Basket> messageList, Activity activity) {
    mMessageList = messageList;
    mContext = context;
    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    return mMessageList.size();
  }

  // Inflates the card layout used for every basket.
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
      view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.card_sector, parent, false);
    return new BasketHolder(view);
  }

  // Passes the message object to a ViewHolder so that the contents can be bound to UI.
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Basket message = mMessageList.get(position);
      ((BasketHolder) holder).bind(message);
  }


  @Override
  public int getItemViewType(int position) {
    // Every row uses the single view type 0, which maps to the card_sector layout.
    return 0;
  }

  private class BasketHolder extends RecyclerView.ViewHolder {
    final TextView basketName;
    final ImageView imageView;
    View superView;
    BasketHolder(View itemView) {
      super(itemView);
      superView = itemView;
      basketName = itemView.findViewById(R.id.card_sector_name);
      imageView = itemView.findViewById(R.id.card_sector_image);
    }

    void bind(final Basket message) {
      try {
      // Underscores become spaces, so "Large_Cap_Growth" shows as "Large Cap Growth". A null name
      // throws, the empty catch below swallows it, and the card gets no new click listener.
      basketName.setText(message.getBasketName().replaceAll("_"," "));
      // With a URL, Picasso scales the image to the view and shows the placeholder drawable while
      // loading and on error.
      if(message.getBasketImageURL()!= null) {
        Picasso.get().load(message.getBasketImageURL()).fit().centerCrop()
            .placeholder(R.drawable.action_close_gr)
            .error(R.drawable.action_close_gr)
            .into(imageView);
      } else {
        // Cancelling matters for recycled views: it stops a load still running for an earlier
        // basket from filling this card after the image is cleared.
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
      }
      // A new listener is set on each bind so that a recycled card opens the basket bound now,
      // captured through the final message.
      itemView.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent basketDetail = new Intent(activity, BasketDetailActivity.class);
          Bundle b= new Bundle();
          b.putString("basketID",message.getBasketID());
          b.putString("basketName",message.getBasketName());
          b.putString("basketDescription",message.getBasketDescription());
          // The imageURL extra is added only when non-null, so the detail screen finds no such key
          // otherwise.
          if(message.getBasketImageURL()!=null){
            b.putString("imageURL",message.getBasketImageURL());
          }
          basketDetail.putExtras(b);
          activity.startActivityForResult(basketDetail,0);
        }
      });
      } catch (Exception e){
      }
    }
  }
}
