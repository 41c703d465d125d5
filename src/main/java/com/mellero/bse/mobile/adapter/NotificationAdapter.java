/*
 * Shows notifications from a JSONArray, one row per element. Each element is an object whose
 * "text" fills the message view and whose "time" and "send_flag" together fill the date view.
 * getItemCount reads the array's length directly, so the rows follow whatever the given array
 * holds.
 */
package com.mellero.bse.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationAdapter extends
        RecyclerView.Adapter<NotificationAdapter.ViewHolder>
{

    private JSONArray mValues;

    public NotificationAdapter(JSONArray values)
    {
        mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {
            // getString throws JSONException when "text" or "time" is missing; the catch then logs
            // it, and the row keeps its inflated text.
            JSONObject json = mValues.getJSONObject(position);
            holder.txtNotification.setText(json.getString("text"));
            // optString yields "" for a missing "send_flag", so {"text":"Hi","time":"10:15"} shows
            // "10:15 " with a trailing space.
            holder.txtDate.setText(json.getString("time")+" "+json.optString("send_flag"));
            // Skipped when one of the lookups above throws.
            holder.setIsRecyclable(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateActionAdapter" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount()
    {
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView txtNotification;
        public final TextView txtDate;
        public String mBoundString;


        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            txtNotification = (TextView) view.findViewById(R.id.txtNotification);
            txtDate = (TextView) mView.findViewById(R.id.txtDate);
            // Both views take the shared list text size from Sizes.
            txtNotification.setTextSize(Sizes.listViewDataSize);
            txtDate.setTextSize(Sizes.listViewDataSize);
        }

    }
}
