/*
 * Supplies pages to a ViewPager, one HelperItemAdapter fragment per entry of values, and switches
 * the given button's text on the last page. A comma-separated string in shared preferences, when
 * present, turns off isEnglish and is split into strData. Its first entry is passed on as a folder
 * name, and each later entry holds "0" or "1" for one page. For a page whose entry is "0", getItem
 * starts a background download from that page's values URL. On success the file is saved, the
 * entry becomes "1", the string is stored again, and notifyDataSetChanged makes the pager call
 * getItemPosition, which refreshes each live page.
 */
package com.mellero.bse.mobile.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.InputStream;
import java.net.URL;

public class HelperAdapter extends FragmentStatePagerAdapter {
    private String[] values;
    private Boolean isEnglish = true;
    private String[] strData;
    private Button btnskiptour;

    public HelperAdapter(FragmentManager fm, Button button, String[] _values) {
        super(fm);
        btnskiptour = button;
        this.values = _values;

        // An empty stored string keeps isEnglish true and strData null; an exception here also
        // leaves those defaults.
        try {
            String keystring = Utilities.getFromSharedPreferences(AppConstants.HelperKEY);
            if (!keystring.equalsIgnoreCase("")) {
                isEnglish = false;
                strData = keystring.split("\\,");
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + ex.getMessage());
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public int getItemPosition(Object object) {
        try {
            HelperItemAdapter tempView = (HelperItemAdapter) object;
            tempView.updateview();
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + ex.getMessage());
        }
        // The superclass returns POSITION_UNCHANGED, so pages stay in place; the updateview call
        // above only refreshes an existing fragment's image.
        return super.getItemPosition(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Runs each time the current page settles, so swiping back from the last page restores the
        // skip-tour text.
        if (position == values.length - 1) {
            btnskiptour.setText(App.getContext().getResources().getString(R.string.act_help_btngetstarted));
        } else {
            btnskiptour.setText(App.getContext().getResources().getString(R.string.act_help_btnskiptour));
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            //Image downloading
            if (!isEnglish && strData[position + 1].equals("0")) {
                DownloadImageTask task = new DownloadImageTask(position + 1, "helper" + (position + 1), values[position], strData[0], this);
                task.execute("");
            }

            // The fragment reads these three arguments in onCreateView; if any step above throws,
            // fragment stays null and null is returned.
            Bundle data = new Bundle();
            data.putInt("position", position);
            data.putBoolean("isEnglish", isEnglish);
            data.putStringArray("strData", strData);
            fragment = new HelperItemAdapter();
            fragment.setArguments(data);
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + ex.getMessage());
        }
        return fragment;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private String strImgPath;
        private String strFilenm;
        private int index;
        private String foldernm;
        private HelperAdapter adapter;

        public DownloadImageTask(int id, String fileNm, String imgPath, String FolderNm, HelperAdapter _adapter) {
            strImgPath = imgPath;
            strFilenm = fileNm;
            index = id;
            foldernm = FolderNm;
            adapter = _adapter;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Runs off the main thread; any error, including a failed connection or data
                // BitmapFactory can't decode, yields a null bitmap.
                InputStream in = new URL(strImgPath).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                Log.e(App.TAG, String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            try {
                // createFile receives the bitmap, which may be null; only when it reports success
                // is the page marked as done.
                if (Utilities.createFile(strFilenm, result, foldernm)) {
                    strData[index] = "1";
                    // Rejoins strData with commas and then drops the trailing one; e.g.
                    // {"x","0","0"} with index 1 gives "x,1,0".
                    String Value = "";
                    for (int i = 0; i < strData.length; i++) {
                        Value += strData[i] + ",";
                    }
                    Value = Value.substring(0, (Value.length() - 1));
                    Utilities.setToSharedPreferences(AppConstants.HelperKEY, Value);
                    // Makes the pager call getItemPosition for each live page, which calls
                    // updateview so the page checks again for the saved image.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                Log.e(App.TAG, "Error:" + ex.getMessage());
            }
        }
    }
}
