/*
 * Lists corporate announcements from an array of strings whose format depends on isAll, and opens
 * fragment 204 with a link tag when a row is tapped. In the isAll layout each entry is
 * "company|date|text@id": the three pipe fields fill the views, and a link built from the id
 * becomes the tag of the text view. Otherwise entries are comma-separated: the first field, split
 * on "|", fills company and date, and the link tag goes on the company view. onClick looks for the
 * tag on whichever view matches the same isAll choice, so bind and click have to agree on where
 * the tag sits.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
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

public class CorporateAnnouncementAdapter extends RecyclerView.Adapter<CorporateAnnouncementAdapter.ViewHolder> {
    private String [] values;
    /**
     * A Boolean object, so a null value throws on unboxing in both bind and click, and each catch
     * only logs it.
     */
    private final Boolean isAll;
    private Context context;

    public CorporateAnnouncementAdapter(Context context1,String[] values,Boolean isAll) {
        this.values = values;
        // Each instance keeps the context it was given.
        this.context = context1;
        this.isAll = isAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_corp_announcement, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            if(isAll) {
                if(!this.values[position].trim().equals("")) {
                    // The part after "@" is appended to a fixed link as the news id. Without an
                    // "@", the fallback link is stored instead.
                    String[] tempscripdatewise = this.values[position].split("\\@");
                    // Rows with fewer than three "|" fields leave the text views unset but still
                    // get their tag.
                    String[] compdtlsdesc = tempscripdatewise[0].split("\\|");
                    if(compdtlsdesc.length > 2){
                        holder.tcomp.setText(compdtlsdesc[0]);
                        holder.tdate.setText(compdtlsdesc[1]);
                        holder.tData.setText(compdtlsdesc[2]);
                    }
                    if(tempscripdatewise.length > 1) {
                        holder.tData.setTag("http://m.bseindia.com/MAnnDet.aspx?newsid="+tempscripdatewise[1]);
                    }else{
                        holder.tData.setTag("http://m.bseindia.com");
                    }
                }else{
                    holder.tcomp.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.tdate.setVisibility(View.GONE);
                    holder.tData.setVisibility(View.GONE);
                }
            } else{
                if(!this.values[position].trim().equals("")) {
                    // With at least five comma fields, the fifth field becomes the tag; otherwise
                    // a fixed link is used.
                    String[] tempscripdatewise = this.values[position].split("\\,");
                    String[] compdtlsdesc = tempscripdatewise[0].split("\\|");
                    // The text view is hidden in this layout; only company and date show.
                    holder.tData.setVisibility(View.GONE);
                    if(compdtlsdesc.length > 0){
                        holder.tcomp.setText(compdtlsdesc[0]);
                        // A single pipe field leaves the date blank instead of throwing.
                        holder.tdate.setText(compdtlsdesc.length > 1 ? compdtlsdesc[1] : "");
                    }
                    if(tempscripdatewise.length > 4) {
                        holder.tcomp.setTag(tempscripdatewise[4]);
                    }else{
                        holder.tcomp.setTag("http://m.bseindia.com");
                    }
                }else{
                    holder.tcomp.setText(context.getResources().getString(R.string.msg_no_data));
                    holder.tdate.setVisibility(View.GONE);
                    holder.tData.setVisibility(View.GONE);
                }

            }
            // Marking holders non-recyclable keeps the GONE states from blank rows off other rows.
            holder.setIsRecyclable(false);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:CorporateAnnouncementAdapter"+ Utilities.printErrorStack(ex));
        }
    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    /**
     * Not static, so onClick can read the adapter's isAll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener  {
        public final View mView;
        public final TextView tcomp,tData,tdate;
        public MaterialRippleLayout rippleLayout;
        public  ViewHolder(View view) {
            super(view);
            mView = view;
            tcomp = (TextView) view.findViewById(R.id.g_announcomp);
            tdate = (TextView)mView.findViewById(R.id.g_announdate);
            tData = (TextView)mView.findViewById(R.id.g_announ);


            tcomp.setTextSize(Sizes.listViewDataSize);
            tdate.setTextSize(Sizes.listViewDataSize);
            tData.setTextSize(Sizes.listViewDataSize);

            rippleLayout = (MaterialRippleLayout)mView.findViewById(R.id.ripple);
            rippleLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // The views are searched under the clicked view v, not mView. If the lookup finds
                // nothing, both stay null and the tap does nothing.
                TextView tcomp = null,tData = null;
                if(isAll)
                    tData = (TextView)v.findViewById(R.id.g_announ);
                else
                    tcomp = (TextView)v.findViewById(R.id.g_announcomp);


                if(tData != null) {
                    String key= (String)tData.getTag();
                    // A missing tag or a tag of one character or less is ignored.
                    if(key == null || key.length() <= 1)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips",key);
                    // Opens fragment 204 with the link under "scrips", reaching the home activity
                    // through the App field rather than getHomeActivity.
                    App.homeActivity.addFragment(204, bundle);
                }else  if(tcomp != null) {
                    String key= (String)tcomp.getTag();
                    if(key == null || key.length() <= 1)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("scrips", key);
                    App.homeActivity.addFragment(204, bundle);
                }
            }
            catch (Exception ex) {
                Log.e(App.TAG, "onClick Error:CorporateAnnouncementAdapter" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + tcomp.getText();
        }


    }
}
