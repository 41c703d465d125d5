/*
 * Shows one checkbox row per string so the user can pick items for the home page, with all check
 * state kept in lists taken from the States singleton. The constructor reads the check-state list,
 * the selected list and the menu list once. getView inflates a new row on each call, ticks its
 * checkbox from the check-state list at the same position, and attaches a listener that edits
 * those lists in place. The values, check-state and menu lists are read by the same position, so
 * their entries must line up index for index.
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

public class HomePageEditAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> values;

    static class ViewHolder {
        public TextView name;
        public CheckBox cb;
    }

    private ViewHolder viewHolder;
    private ArrayList<Boolean> mChkStatesArray;
    private ArrayList<String> selectetedtabs;
    private ArrayList<String> menuList;

    public HomePageEditAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.dialog_edithome_page_item, values);
        States states = States.getInstance();
        this.context = context;
        this.values = values;
        // Must hold at least as many entries as values, since getView reads it by the same
        // position and an index past its end is caught and yields a null row.
        this.mChkStatesArray = states.getCustomeHomeCheckArray();
        this.selectetedtabs = states.getCustomeHomeSelectedArray();
        this.menuList = states.getLeftMenuList();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.dialog_edithome_page_item,
                    parent, false);
            // convertView is ignored and a new row is inflated each time, so this field ends up
            // holding the holder of whichever row was built last; the per-row holder lives in the
            // row tag.
            viewHolder = new ViewHolder();
            viewHolder.name = rowView.findViewById(R.id.txt_editHome_item);
            viewHolder.cb = rowView.findViewById(R.id.cb_editHome_item);
            rowView.setTag(viewHolder);
            viewHolder.name.setText(values.get(position));
            // Set before the listener is attached, so this initial state does not fire
            // onCheckedChanged and does not touch the selected list.
            viewHolder.cb.setChecked(mChkStatesArray.get(position));
            viewHolder.cb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                final CompoundButton buttonView,
                                final boolean isChecked) {
                            // Removing and re-inserting at the same index swaps the value while
                            // keeping size and order; unchecking row 2 of [true, true, true] gives
                            // [true, true, false].
                            mChkStatesArray.remove(position);
                            mChkStatesArray.add(position, isChecked);
                            States.getInstance();
                            try {
                                // The selected list holds menu labels, not indexes: checking
                                // appends the menu entry at this position and unchecking removes
                                // the first entry equal to it, so the menu list must line up with
                                // the rows.
                                if (isChecked) {
                                    selectetedtabs.add(menuList.get(position));
                                } else {
                                    selectetedtabs.remove(menuList.get(position));
                                }
                            } catch (Exception e) {
                                Log.e("HomePageEditAdapter", ":" + e);
                                System.out.println("Inside Catch");
                            }
                        }
                    });
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(HomePageEditAdapter):"
                    + Utilities.printErrorStack(ex));
        }
        // If inflation or a lookup throws, the error is logged and null or a partly filled row is
        // returned.
        return rowView;
    }
}
