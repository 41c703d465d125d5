/*
 * A settings dialog combining a language list with notification, vibrate, sound and beacon
 * toggles. onCreate finds the views, sets the font, marks the current language's row and restores
 * every toggle from stored state. Only after that does it attach the change listener, so restoring
 * does not write anything back. Tapping a language reports its row index through
 * DialogListener.ready and closes the dialog, and OK just closes it. onCheckedChanged saves each
 * toggle under the same key that onCreate reads, and the beacon toggle may also start
 * BeaconService.
 */
package com.mellero.bse.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.BeaconService;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.LanguageChooserAdapter;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageChooser extends Dialog implements CompoundButton.OnCheckedChangeListener {
    /**
     * Receives the tapped language row; only ready is invoked by the code here.
     */
    private DialogListener mReadyListener;
    private Context mContext;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Passed in the constructor; the value "1" makes onCreate write the notification toggle state
     * back to storage.
     */
    private String mResponce = "";

    private ListView mListView;
    private Button tOk;

    private ToggleButton togglenotifi;
    private ToggleButton toggleVibrate, toggleSound;
    private ToggleButton toggleBeacon;
    /**
     * Index of the current language in LanguageManager.LANGUAGES; it stays 0 when nothing matches,
     * so the first row is marked.
     */
    private int position = 0;
    private String fontPathBold;
    private Typeface tfBold;

    public LanguageChooser(Context context, DialogListener readyListener, String str) {
        super(context);
        mReadyListener = readyListener;
        mContext = context;
        mResponce = str;
        List<String> lstLanguage = new ArrayList<String>();
        lstLanguage.addAll(Arrays.asList(LanguageManager.LANGUAGES));
    }

    /**
     * Callback for the host: ready gets the clicked row index of the list built from
     * LanguageManager.LANGUAGES.
     */
    public interface DialogListener {
        public void ready(int index);

        public void cancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language_setting);
        try {
            // findView must run first because loadAssets uses tOk, which findView assigns.
            findView();
            loadAssets();
            final String[] languages = LanguageManager.LANGUAGES;
            String currLang = LanguageManager.CURRENT_LANGUAGE;
            // Matching ignores case, so a current value of "english" matches an entry "English".
            for (int i = 0; i < languages.length; i++) {
                if (currLang.equalsIgnoreCase(languages[i])) {
                    position = i;
                    break;
                }
            }
            LanguageChooserAdapter adapter = new LanguageChooserAdapter(mContext, languages, position);
            mListView.setAdapter(adapter);

            if (mResponce.equalsIgnoreCase("1")) {
                // With "1", the value read (true when no value is stored yet) is saved back, so a
                // missing key becomes explicitly stored.
                boolean tpggleNotificationData = Utilities.getToggleState(getContext(), "toggleNotiState", true);
                togglenotifi.setChecked(tpggleNotificationData);
                Utilities.saveToggleState(tpggleNotificationData, getContext(), "toggleNotiState");
            } else {
                boolean tpggleNotificationData = Utilities.getToggleState(getContext(), "toggleNotiState", true);
                togglenotifi.setChecked(tpggleNotificationData);
            }
            boolean toggleVibrateData = Utilities.getToggleState(getContext(), "toggleVibrate", true);
            toggleVibrate.setChecked(toggleVibrateData);

            boolean toggleSoundData = Utilities.getToggleState(getContext(), "toggleSoundState", true);
            toggleSound.setChecked(toggleSoundData);
            // The beacon toggle defaults to off when nothing is stored, unlike the other three,
            // which default to on.
            boolean beaconData = Utilities.getToggleState(getContext(), "toggleBeaconState", false);
            toggleBeacon.setChecked(beaconData);

            // Listeners are attached after the setChecked calls above, so the initial restore does
            // not save state or start the beacon service.
            togglenotifi.setOnCheckedChangeListener(this);
            toggleVibrate.setOnCheckedChangeListener(this);
            toggleSound.setOnCheckedChangeListener(this);
            toggleBeacon.setOnCheckedChangeListener(this);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    try {
                        // The listener is told before the dialog closes.
                        mReadyListener.ready(index);
                        dismiss();
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(LanguageChooser):" + Utilities.printErrorStack(e));
                    }
                }
            });

            Button btn_DialogOK = (Button) findViewById(R.id.btnDialogOK);
            btn_DialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });

            // On DOWN the parent is asked not to intercept touches so the list can scroll inside
            // its container, and on UP that is released. The event is still passed to the list
            // itself so taps and scrolling work, and returning true marks it consumed.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        view.onTouchEvent(motionEvent);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(LanguageChooser):" + Utilities.printErrorStack(e));
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            Log.e(App.TAG, "Error(LanguageChooser):" + Utilities.printErrorStack(e));
        }
    }

    private void loadAssets() {
        fontPathBold = LanguageManager.ENGLISH_FONT_Montserrat_BOLD;
        // If findView failed, tOk is null here and the resulting exception is caught in onCreate.
        tfBold = Typeface.createFromAsset(mContext.getAssets(), fontPathBold);
        tOk.setTypeface(tfBold);

    }

    private void findView() {
        try {
            // Each dialog keeps its own toggle references.
            togglenotifi = (ToggleButton) findViewById(R.id.togglenotifi);
            tOk = (Button) findViewById(R.id.btnDialogOK);
            mListView = (ListView) findViewById(R.id.listSettings);
            toggleVibrate = (ToggleButton) findViewById(R.id.toggleVibrate);
            toggleSound = (ToggleButton) findViewById(R.id.toggleSound);
            toggleBeacon = (ToggleButton) findViewById(R.id.toggleBeacon);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(LanguageChooser):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // Each case writes to the same preference key that onCreate reads for that toggle.
            switch (buttonView.getId()) {
                case R.id.toggleSound:
                    Utilities.saveToggleState(isChecked, getContext(), "toggleSoundState");
                    break;
                case R.id.toggleVibrate:
                    Utilities.saveToggleState(isChecked, getContext(), "toggleVibrate");
                    break;
                case R.id.togglenotifi:
                    Utilities.saveToggleState(isChecked, getContext(), "toggleNotiState");
                    break;
                case R.id.toggleBeacon:
                    // The stored beacon state is compared with the new one. Off to on hands the
                    // toggle to homeActivity.setBeaconsSetting and saves nothing here. On to off,
                    // or on to on, starts BeaconService and saves the new value. Off to off does
                    // nothing.
                    boolean beaconState = Utilities.getToggleState(getContext(), "toggleBeaconState", false);
                    if(isChecked && !beaconState){
                        App.homeActivity.setBeaconsSetting(toggleBeacon);
                    }else if(!isChecked && beaconState){
                        Log.d(App.TAG, "!isChecked && beaconState");
                        App.homeActivity.startService(new Intent(App.homeActivity,BeaconService.class));
                        Utilities.saveToggleState(isChecked, getContext(), "toggleBeaconState");
                    }else if(isChecked && beaconState){
                        Log.d(App.TAG, "isChecked && beaconState");
                        App.homeActivity.startService(new Intent(App.homeActivity,BeaconService.class));
                        Utilities.saveToggleState(isChecked, getContext(), "toggleBeaconState");
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(LanguageChooser):" + Utilities.printErrorStack(e));
        }
    }

}
