/*
 * Lists the entries of a JSON array, showing each entry's SubCategory name and loading its image
 * from a URL with Picasso. A tap opens the entry's SubCat_URL in whatever app handles a view
 * intent. The URL travels from binding to the click handler through the name view's tag, so the
 * static holder needs no reference to the adapter.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPFHomeAdapter extends RecyclerView.Adapter<IPFHomeAdapter.ViewHolder> {
    public JSONArray mValues;

    public IPFHomeAdapter(JSONArray items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ipf_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mBoundString = mValues.getJSONObject(position);
            JSONObject values = mValues.getJSONObject(position);

            holder.txtName.setText(values.getString("SubCategory"));
            // The tag holds the link that onClick reads when the row is tapped.
            holder.txtName.setTag(values.getString("SubCat_URL"));
            // The image is scaled to fill the view, and the same drawable is shown while loading
            // and when loading fails.
            Picasso.get().load(values.getString("SubCat_Image")).fit().centerCrop().placeholder(R.drawable.action_close_gr)
                    .error(R.drawable.action_close_gr).into(holder.imgIcon);

            // Marks this holder as not recyclable, so RecyclerView does not reuse it for other
            // positions.
            holder.setIsRecyclable(false);


        } catch (Exception e) {
            // A missing key throws at that point, leaving the fields after it unset for this row.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array is shown as an empty list.
        return mValues != null ? mValues.length() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView txtName;
        public JSONObject mBoundString;
        private final ImageView imgIcon;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtName = view.findViewById(R.id.txtName);
            imgIcon = view.findViewById(R.id.imgIcon);
            // The whole row is clickable, not just the name.
            mView.setOnClickListener(this);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return super.toString() + txtName.getText();
        }

        @Override
        public void onClick(View v) {
            // The name view is found again from the tapped row so its tag, set in
            // onBindViewHolder, can be read.
            TextView txtName = v.findViewById(R.id.txtName);
            Bundle data = new Bundle();
            data.putString("SubCat_URL", txtName.getTag().toString());

            String url = txtName.getTag().toString();
            Log.d(App.TAG, "url " + url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            App.getContext().startActivity(i);

        }
    }
}
