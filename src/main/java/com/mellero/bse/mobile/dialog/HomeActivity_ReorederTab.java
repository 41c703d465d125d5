/*
 * A dialog for picking home tabs, the first step of a reorder flow. It lists left-menu entries via
 * HomePageReorderAddRemoveAdapter. On Add, it saves the check flags from States to Menu.crp as a
 * pipe-joined string and reads them back to collect the checked names. It then orders those names
 * by the index list stored in Tabs.crp, appending new ones at the end. The resulting list is
 * shared with a Reorder dialog, which is shown while this one closes. When Reorder is dismissed,
 * the ReorderListener's initReorder is called.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomePageReorderAddRemoveAdapter;
import com.mellero.bse.mobile.interfaces.ReorderListener;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity_ReorederTab extends Dialog {
    private Context context;
    /**
     * The same list object is passed to the Reorder dialog, which is why it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<String> aMenuReorder;

    private Reorder dialogReorder;

    private ArrayList<String> selectedMenu;
    private States mState;
    private Button b_Add;
    private ReorderListener d1;
    private String strReorder;

    public HomeActivity_ReorederTab(Context context, ReorderListener l) {
        super(context);
        this.context = context;
        d1 = l;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reorder_tabs);

        try {
            ListView listView = (ListView) findViewById(R.id.listView1);

            mState = States.getInstance();
            selectedMenu = new ArrayList<String>();
            aMenuReorder = new ArrayList<String>();
            ArrayList<String> menuList = mState.getLeftMenuList();

            ArrayAdapter<String> aAdpter = new HomePageReorderAddRemoveAdapter(context, R.layout.dialog_reorder_tab_item, R.id.txt_fav_item, menuList);
            listView.setAdapter(aAdpter);
            // Created once per onCreate with a reference to aMenuReorder, which is still empty
            // here and only filled when Add is pressed.
            dialogReorder = new Reorder(context, aMenuReorder);
            b_Add = (Button) findViewById(R.id.btn_Add);

            // Making Reorder non-cancellable means it can only close through its own dismiss,
            // which then triggers the listener below.
            dialogReorder.setCancelable(false);
            dialogReorder.setCanceledOnTouchOutside(false);

            dialogReorder.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    try {
                        d1.initReorder();
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeActivity_ReorederTab):" + Utilities.printErrorStack(e));
                    }

                }
            });

            b_Add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String stringBuilder = null;
                        ArrayList<Boolean> chkOrderList = mState.getChkOrderList();
                           
                            // Joins the flags with "|", e.g. [true, false, true] gives
                            // "true|false|true"; an empty flag list leaves stringBuilder null.
                            for (int i = 0; i < chkOrderList.size(); i++) {
                                if (i == 0) {
                                    stringBuilder = chkOrderList.get(i) + "";
                                } else {
                                    stringBuilder = stringBuilder + "|" + chkOrderList.get(i);
                                }
                            }
                           
                            // The file is cleared and rewritten, and selectedMenu is then built
                            // from the text read back rather than from the in-memory list.
                            Utilities.clearFileContent("Menu.crp");
                            Utilities.filewrite("Menu.crp", getContext(), stringBuilder);
                            String mResponce = Utilities.readFileFromInternalStorage("Menu.crp", getContext());

                            if (mResponce!=null && mResponce.length()>0) {
                                String str1[] = mResponce.split("\\|");
                                selectedMenu.clear();
                                for (int i = 0; i < str1.length; i++) {
                                    // Flag i is matched to entry i of getLeftMenuList, so both
                                    // lists must stay the same length and order; "true|false|true"
                                    // with menu [A, B, C] selects [A, C].
                                    if (str1[i].equalsIgnoreCase("true")) {
                                        String name = mState.getLeftMenuList().get(i);
                                        selectedMenu.add(name);
                                    }
                                }
                            }
                            String strBoolean = selectedMenu.toString();
                            // Strips the brackets from the toString and splits, so [A, C] gives
                            // ["A", "C"], while an empty selection gives [""].
                            String[] customSelectedMenu = strBoolean.substring(1, strBoolean.trim().length() - 1).split("\\, ");// ','
                            mResponce = Utilities.readFileFromInternalStorage("Tabs.crp", context);
                            
                            // Tabs.crp is read as ", "-separated integer indices into the left
                            // menu list; any non-numeric item throws from parseInt and lands in
                            // the catch below.
                            String str2[] = mResponce.split("\\, ");// ','
                            List<String> blist1 = Arrays.asList(str2);
                            States states = States.getInstance();
                            ArrayList<String> oldArryList = new ArrayList<String>();
                            oldArryList=states.getLeftMenuList();
                           
                            	// Maps the saved indices to names in saved order, e.g. "2, 0, 1"
                            	// with [A, B, C] gives "C,A,B".
                            	for (int i = 0; i < blist1.size(); i++) {
                                    if (i == 0) {
                                    	strReorder = oldArryList.get(Integer.parseInt(blist1.get(i))+0);
                                    } else {
                                    	strReorder = strReorder + ","+ oldArryList.get(Integer.parseInt(blist1.get(i))+0);
                                    }
                                }
                      
                          String[] languages = strReorder.split("\\,");
                          StringBuilder Result = new StringBuilder();
                          // Keeps saved-order names that are selected, then appends selected names
                          // absent from the saved order; with "C,A,B" and selection [A, C, D] the
                          // result is "C,A,D,".
                          for (int i=0;i<languages.length;i++) {
                          	if (Arrays.asList(customSelectedMenu).contains(languages[i]))
                          	Result.append(languages[i]).append(",");
                          }
                          for (int i=0;i<customSelectedMenu.length;i++) {
                          	if (!Arrays.asList(languages).contains(customSelectedMenu[i])) 
                          	Result.append(customSelectedMenu[i]).append(",");
                          }
                          
                          // String.split drops the trailing empty item, so "C,A,D," gives three
                          // names; an empty Result gives [""].
                          String[] lang = Result.toString().split("\\,");

                            aMenuReorder.clear();
                            for (int i = 0; i < lang.length; i++) {
                                aMenuReorder.add(lang[i]);
                            }
                            // An empty string in the list marks the no-selection case from the
                            // splits above, so the Reorder step is reached only with real names.
                            if (!aMenuReorder.contains("") && !aMenuReorder.isEmpty()){
                            	
                            dialogReorder.show();
                            dismiss();
                            	
                            } else{
                            	
                            	 Toast.makeText(getContext(), "You have to select at lest one menu", Toast.LENGTH_SHORT).show();
                            }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeActivity_ReorederTab):" + Utilities.printErrorStack(e));
                    }
                }
            });
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity_ReorederTab):" + Utilities.printErrorStack(e));
        }
    }
}
