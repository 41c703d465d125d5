/*
 * Shows portfolio items as editable rows and writes each edit straight into the shared rData list.
 * Quantity and rate change through one Text_Watcher per field, the date through a date picker, and
 * each finds its item by a captured position or by a position stored as the field's tag. The save
 * icon belongs to the caller and carries rData as its tag; confirming a save hands that list to
 * HomeActivity.db.deleteAndAddPortfolio and asks the fragment to reload the adapter. Deleting a
 * row, after confirmation, removes it from the database and from rData, then reloads the same way.
 */
package com.mellero.bse.mobile.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.fragments.EditWatchPortFragment;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EditWatchPortAdapter extends RecyclerView.Adapter<EditWatchPortAdapter.ViewHolder> {
    /**
     * Its loadAdapter is called after each confirmed save or delete so the list is rebuilt.
     */
    private final EditWatchPortFragment editWatchPortFragment;
    /**
     * Changed in place by the watchers, the date picker and deleteData. This same list object is
     * what a save passes to the database.
     */
    public List<PortfolioItem> rData;
    private Context context;
    /**
     * Shared by all rows. Every bind re-sets its tag and click listener, so whichever row was
     * bound last supplies the listener, and all of them save the same rData.
     */
    private ImageView img_save;
    private HomeActivity actHome;
    private List<PortfolioItem> rData_Old;

    public EditWatchPortAdapter(HomeActivity actHome, Context context, List<PortfolioItem> data,
                                FragmentManager fm, EditWatchPortFragment editWatchPortFragment,
                                ImageView img_save) {
        this.context = context;
        this.actHome = actHome;
        this.editWatchPortFragment = editWatchPortFragment;
        this.rData = data;
        this.img_save = img_save;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_watch_port_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {

            // Each field's tag holds the row position as a string. The date picker and deleteData
            // parse it back to find the item in rData.
            holder.ed_rate.setTag("" + position);
            holder.ed_qty.setTag("" + position);
            holder.img_delete.setTag("" + position);
            holder.ed_date.setTag("" + position);
            img_save.setTag(rData);
            PortfolioItem item = rData.get(position);
            if (item != null) {
                Log.d(App.TAG, position + " SET TEXT position ================= ");
                // Quantity and rate are written only when positive, so -1 and 0 leave the field as
                // inflated.
                if (item.getQuantity() != -1) {
                    if (item.getQuantity() > 0) {
                        holder.ed_qty.setText("" + item.getQuantity());
                        Log.d(App.TAG, "SET TEXT Quantity : " + item.getQuantity());
                    }
                }
                if (item.getRate() != -1) {
                    if (item.getRate() > 0) {
                        // Example: a rate of 123.456 shows as "123.46". Locale.US keeps a decimal
                        // point whatever the device locale, which Double.parseDouble in the rate
                        // watcher needs when this text is read back.
                        holder.ed_rate.setText("" + String.format(Locale.US, "%.2f", item.getRate()));
                        Log.d(App.TAG, "SET TEXT  Rate : " + String.format(Locale.US, "%.2f", item.getRate()));
                    }
                }
                if (!item.getDate().equalsIgnoreCase("")) {
                    holder.ed_date.setText("" + item.getDate());
                    Log.d(App.TAG, "SET TEXT DATE  : " + item.getDate());
                }
                holder.txt_shortName.setText(item.getScripName());
                Log.d(App.TAG, "SET TEXT SCRIPT  : " + item.getScripName());
            }

            // Each watcher captures this position and writes into rData.get(position) as the user
            // types. A new pair of watchers is added on every bind of the holder.
            holder.ed_rate.addTextChangedListener(new Text_Watcher(holder.ed_rate, position));
            holder.ed_qty.addTextChangedListener(new Text_Watcher(holder.ed_qty, position));
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // findViewById on the clicked view returns that view itself when its id
                    // matches, so deleteData receives the tapped icon and reads the row position
                    // from its tag.
                    ImageView img_delete = (ImageView) v.findViewById(R.id.img_delete);
                    deleteData(img_delete);
                }
            });

            img_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(actHome);
                    alertDialogBuilder.setTitle(App.homeActivity.getResources().getString(R.string.port_save));
                    alertDialogBuilder
                            .setMessage(R.string.port_dialog_save)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The tag is rData itself, so the saved list includes
                                        // every in-memory edit from the watchers and the date
                                        // picker. Only the Yes button reaches this code; No just
                                        // cancels the dialog.
                                        List<PortfolioItem> getData = (List<PortfolioItem>) img_save.getTag();
                                        for (int i = 0; i < getData.size(); i++) {
                                            PortfolioItem item = getData.get(i);
                                            Log.d(App.TAG, (i + 1) + " ================= ");
                                            Log.d(App.TAG, "Quantity : " + item.getQuantity() + " Rate : " + item.getRate() + " Name : " + item.getScripName() + " Code : " + item.getScripCode());
                                        }

                                        HomeActivity.db.deleteAndAddPortfolio(getData);
                                        editWatchPortFragment.loadAdapter();

                                    } catch (Exception e) {
                                        Log.e(App.TAG, "Error(edit port save):" + Utilities.printErrorStack(e));
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            });

            // While this flag is false, RecyclerView does not reuse the holder for another
            // position, so each holder's tags and watchers stay tied to the position they were
            // bound with.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(App.TAG, "onBindViewHolder Error:EditWatchPortAdapter" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Shows a confirm dialog and changes data only on Yes. The steps run in order: database
     * delete, then rData.remove, then reload, so the item is read for the database before it
     * leaves the list. A tag that is not a number, or a position past the end, throws before
     * either change and is only logged.
     */
    public void deleteData(final ImageView img_delete) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(App.homeActivity.getResources().getString(R.string.port_save));
            alertDialogBuilder
                    .setMessage(R.string.port_dialog_delete)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                int pos = Integer.parseInt(img_delete.getTag().toString());
                                HomeActivity.db.deleteFromPortfolio(rData.get(pos));
                                rData.remove(pos);
                                editWatchPortFragment.loadAdapter();
                            } catch (Exception e) {
                                Log.e(App.TAG, "Error(EditWatchPortAdapter-deleteData):" + Utilities.printErrorStack(e));
                            }

                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(EditWatchPortAdapter-deleteData):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public int getItemCount() {
        return rData.size();
    }

    /**
     * Non-static so onClick can reach the adapter's context and rData.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        final EditText ed_qty, ed_rate, ed_date;
        final TextView txt_shortName;
        final ImageView img_delete;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            ed_date = (EditText) mView.findViewById(R.id.edit_watch_port_date);
            // An input type of NULL and no focus in touch mode keep the soft keyboard away, so a
            // tap only fires onClick and the picker is the one way to change the date.
            ed_date.setInputType(InputType.TYPE_NULL);
            ed_rate = (EditText) mView.findViewById(R.id.edit_watch_port_rate);
            ed_qty = (EditText) mView.findViewById(R.id.edit_watch_port_qty);
            txt_shortName = (TextView) mView.findViewById(R.id.txt_watch_port_name);
            img_delete = (ImageView) mView.findViewById(R.id.img_delete);

            ed_date.setOnClickListener(this);
            ed_date.setFocusableInTouchMode(false);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + ed_date.getText();
        }

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.edit_watch_port_date:
                        // On the clicked date field this returns the field itself, whose tag gives
                        // the row position.
                        final EditText ed_dateclicked = (EditText) view.findViewById(R.id.edit_watch_port_date);

                        DatePickerDialog datePickerDialog = null;
                            final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            // Unless the field already holds a date, the picker opens on today's
                            // date. It cannot go past the current time.
                            Calendar newCalendar = Calendar.getInstance();
                            try {
                                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        Calendar newDate = Calendar.getInstance();
                                        // DatePicker and Calendar both count months from zero, so
                                        // monthOfYear passes through unchanged. The dd/MM/yyyy
                                        // text is written to the field first and then copied from
                                        // the field into the item.
                                        newDate.set(year, monthOfYear, dayOfMonth);
                                        int position = Integer.parseInt(ed_dateclicked.getTag().toString());
                                        ed_dateclicked.setText(dateFormatter.format(newDate.getTime()));
                                        rData.get(position).setDate(ed_dateclicked.getText().toString());
                                    }
                                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                            } catch (Exception e) {

                                Log.e(App.TAG, "Error:EditWatchPortAdapter" + Utilities.printErrorStack(e));
                            }
                        // The picker moves to the field's date only when the field already holds one.
                        if (!ed_dateclicked.getText().toString().equalsIgnoreCase("")) {
                            try {
                                // The text splits on '/' into day, month and year, and the month
                                // goes back to zero-based by subtracting 1. Text not in that shape
                                // throws and is ignored, leaving the picker on today.
                                String[] date = ed_dateclicked.getText().toString().split("\\/");

                                datePickerDialog.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
                            } catch (Exception e) {

                            }

                        }

                        // If building the dialog threw, datePickerDialog is still null here and
                        // the outer catch logs it instead of showing a picker.
                        datePickerDialog.show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(EditWatchPortAdapter-onClick):" + Utilities.printErrorStack(e));
            }
        }
    }


    /**
     * Each instance is tied to one field and one row position. Only afterTextChanged acts,
     * switching on the field's id to decide whether the text updates quantity or rate.
     */
    private class Text_Watcher implements TextWatcher {
        private View view;
        private int position;

        private Text_Watcher(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.edit_watch_port_qty:

                        // Example: "12" stores quantity 12, and blank text shows a toast and
                        // stores 0. Text such as "1.5" fails parseInt, is logged, and leaves the
                        // stored quantity unchanged.
                        if (!editable.toString().trim().equals("") && editable.toString().trim().length() != 0) {
                            int quantity = Integer.parseInt(editable.toString().trim());

                            rData.get(position).setQuantity(quantity);
                        } else {
                            Toast.makeText(context, "Please enter quantity", Toast.LENGTH_SHORT).show();
                            rData.get(position).setQuantity(0);
                        }
                        break;
                    case R.id.edit_watch_port_rate:
                        // A blank rate shows a toast and stores 0.0, and "45.5" stores 45.5.
                        // Unparsable text throws and is logged without changing the item.
                        if (editable.toString().trim().length() == 0) {
                            Toast.makeText(context, "Please enter rate", Toast.LENGTH_SHORT).show();
                            rData.get(position).setRate(0.0);
                        } else {
                            double rate = Double.parseDouble(editable.toString().trim());
                            rData.get(position).setRate(rate);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(EditWatchPortAdapter):" + Utilities.printErrorStack(e));
            }

        }
    }

}
