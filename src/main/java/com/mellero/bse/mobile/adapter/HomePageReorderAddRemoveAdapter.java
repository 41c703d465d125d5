/*
 * Shows one checkbox row per string for adding or removing home page tabs, with the check-state
 * list and the list of selected positions taken from the States singleton. getView inflates a new
 * row on each call and ticks its checkbox from the check-state list at that position. Each toggle
 * updates both lists and then passes them back to States through its setters, so States gets the
 * new state after every change. Selections are stored as row positions, unlike the edit adapter,
 * which stores menu labels.
 */
package com.mellero.bse.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;

public class HomePageReorderAddRemoveAdapter extends ArrayAdapter<String> {
    private Context context;
    private final ArrayList<String> values;
    static class ViewHolder {
        public TextView name;
        public CheckBox cb;
    }
    private ViewHolder viewHolder;
    private ArrayList<Boolean> mChkStatesArray;
    private ArrayList<Integer> selectetedtabs;
    private ArrayList<String> menuList;
    CheckBox cb;
    public HomePageReorderAddRemoveAdapter(Context context, int resource,
                                 int textViewResourceId, ArrayList<String> values) {
        super(context, resource, textViewResourceId, values);
        States states = States.getInstance();
        this.context = context;
        this.values = values;
        this.mChkStatesArray = states.getChkOrderList();
        this.selectetedtabs = states.getSelectetedtabs();
        this.menuList = states.getLeftMenuList();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.dialog_reorder_tab_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = rowView.findViewById(R.id.txt_fav_item);
            viewHolder.cb = rowView.findViewById(R.id.cb_reOrderTab);
            rowView.setTag(viewHolder);
            viewHolder.name.setText(values.get(position));
            // The checkbox is ticked before the listener is attached, so building a row never
            // records a selection.
            viewHolder.cb.setChecked(mChkStatesArray.get(position));
            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(
                        final CompoundButton buttonView,
                        final boolean isChecked) {
                    // Replacing the entry at the same index keeps the list length, so every row
                    // keeps its own slot.
                    mChkStatesArray.remove(position);
                    mChkStatesArray.add(position, isChecked);
                    States states = States.getInstance();
                    // With selections [0, 3], checking row 5 gives [0, 3, 5], and unchecking row 3
                    // afterwards gives [0, 5].
                    if(isChecked){
                        Log.d(App.TAG , "" + isChecked );
                        selectetedtabs.add(position);
                    }else{
                        Log.d(App.TAG , "" + isChecked );
                        // remove by value, not by index
                        selectetedtabs.remove(Integer.valueOf(position));
                    }
                    // Both lists go back to States after every toggle, so States holds the latest
                    // selection without a separate save step.
                    states.setSelectetedtabs(selectetedtabs);

                    states.setChkOrderList(mChkStatesArray);
                }
            });
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(HomePageReorderAddRemoveAdapter):"
                    + Utilities.printErrorStack(ex));
        }
        return rowView;
    }
}
