/*
 * One page of the pager built by HelperAdapter, made of an image view and a tinted progress bar.
 * onCreateView reads the page index, the isEnglish flag and the strData array from the arguments,
 * then calls updateImage. When isEnglish is set, the page shows a bundled drawable picked by
 * index. Otherwise it asks Utilities.isFileExist about a file named by index in the folder
 * strData[0], showing the image when that returns true and the progress bar when it does not.
 * HelperAdapter calls updateview after a download so the page runs that check again.
 */
package com.mellero.bse.mobile.adapter;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.utility.Utilities;

public class HelperItemAdapter extends Fragment {
    private int position = 0;
    private ProgressBar mProgressBar;
    private ImageView imgview;
    private Boolean isEnglish;
    private String[] strData;

    /**
     * Public hook used by HelperAdapter.getItemPosition; it reruns updateImage with the stored
     * arguments.
     */
    public void updateview() {
        updateImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_pager_helper, container, false);
        try {
            Bundle bundle = this.getArguments();
            // Arguments come from HelperAdapter.getItem; position is the 0-based page index.
            position = bundle.getInt("position");
            isEnglish = bundle.getBoolean("isEnglish");
            strData = bundle.getStringArray("strData");
            //Get Controls of layout
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);

            // SRC_ATOP keeps the drawable's shape and replaces only its color with blue_2_0.
            int colorCodeDark = getResources().getColor(R.color.blue_2_0);
            mProgressBar.getIndeterminateDrawable().setColorFilter(colorCodeDark, PorterDuff.Mode.SRC_ATOP);
            imgview = (ImageView) rootView.findViewById(R.id.imgview);
            // updateImage needs both views, so it runs only after they are found; if it were
            // called earlier, the null views would throw and updateImage would log the error.
            updateImage();
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + Utilities.printErrorStack(ex));
        }
        return rootView;
    }

    public void updateImage() {
        try {
            // Bundled images: pages 0 to 7 map to helper1 to helper8, and any other index falls
            // back to helper1. The progress bar is hidden because nothing loads.
            if (isEnglish) {
                mProgressBar.setVisibility(View.GONE);
                switch (position) {
                    case 0: {
                        setbg(imgview, R.drawable.helper1);
                    }
                    break;
                    case 1: {
                        setbg(imgview, R.drawable.helper2);
                    }
                    break;
                    case 2: {
                        setbg(imgview, R.drawable.helper3);
                    }
                    break;
                    case 3: {
                        setbg(imgview, R.drawable.helper4);
                    }
                    break;
                    case 4: {
                        setbg(imgview, R.drawable.helper5);
                    }
                    break;
                    case 5: {
                        setbg(imgview, R.drawable.helper6);
                    }
                    break;
                    case 6: {
                        setbg(imgview, R.drawable.helper7);
                    }
                    break;
                    case 7: {
                        setbg(imgview, R.drawable.helper8);
                    }
                    break;
                    default:
                        setbg(imgview, R.drawable.helper1);
                }
            } else {
                // File names: pages 0 to 5 map to "helper1" to "helper6", and other indexes fall
                // back to "helper1". These match the names HelperAdapter saves under: "helper"
                // plus the page index plus one.
                switch (position) {
                    case 0: {
                        setbg(imgview, "helper1", mProgressBar);
                    }
                    break;
                    case 1: {
                        setbg(imgview, "helper2", mProgressBar);
                    }
                    break;
                    case 2: {
                        setbg(imgview, "helper3", mProgressBar);
                    }
                    break;
                    case 3: {
                        setbg(imgview, "helper4", mProgressBar);
                    }
                    break;
                    case 4: {
                        setbg(imgview, "helper5", mProgressBar);
                    }
                    break;
                    case 5: {
                        setbg(imgview, "helper6", mProgressBar);
                    }
                    break;
                    default:
                        setbg(imgview, "helper1", mProgressBar);
                }
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + Utilities.printErrorStack(ex));
        }
    }

    @SuppressWarnings("deprecation")
    private void setbg(ImageView view, int res) {
        try {
            view.setImageDrawable(getResources().getDrawable(res));
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + Utilities.printErrorStack(ex));
        }
    }

    private void setbg(ImageView view, String filenm, ProgressBar mProgress) {
        try {
            // strData[0] is the folder name stored by HelperAdapter. The image and progress bar
            // are shown in turn, so only one of them is visible after this call unless it throws.
            if (Utilities.isFileExist(filenm, view, strData[0])) {
                view.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error:" + Utilities.printErrorStack(ex));
        }
    }
}
