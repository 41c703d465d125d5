/*
 * Computes screen-dependent pixel and font sizes and publishes them as static fields that other
 * code reads directly. A caller builds an instance with the screen's width and height, which also
 * captures the app's display metrics. It then calls calculateSizes to pick text sizes and an inner
 * layout height from a resolution table, and one of the heat map methods to size heat map cells
 * for the current orientation. Every instance writes the same static fields, so the latest
 * constructor and calculation calls decide the values for the whole app.
 */
package com.mellero.bse.mobile.utility;

import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.mellero.bse.mobile.App;

public class Sizes {

    /**
     * All of these are static and shared by every instance; the initialised numbers are what
     * readers see until a calculate method overwrites them, and the uninitialised ones stay 0
     * until then.
     */
    public static int panelWidth = 200, orientation1 = 1, screenWidth, screenHeight, headMapWidth = 50, heatMapFontSize = 10, heatMapFontSize1 = 10,
            sensexTopFontSize, textDataSize, HomeCellDataSize,
            HomeMenuDataSize, listViewDataSize, dataSize = 80, listViewTitleSize,
            turnOverImageHeight, heatMapHeight=50, chartWidth, chartHeight, getQuoteDataSize = 13, getQuoteTitleSize = 15, getQInnerLayout,
            chartLabelSize = 14, heatMapLayoutHeight= 300, heatMapLayoutWidth=250, getQuoteLabelSize = 13;
    /**
     * Display metrics used to turn dip values into pixels in calculateSizes; null until a
     * constructor call gets past its first line.
     */
    public static DisplayMetrics dispm;
    /**
     * isDeviceResolutionSame is only ever set to true, and only when width equals height; nothing
     * here sets it back to false.
     */
    public static boolean isDeviceResolutionSame, isBigger;

    /**
     * Writes the static screen dimensions through this, so constructing a second instance changes
     * the sizes every reader sees; if fetching the display metrics throws, the exception is logged
     * and the dimensions are left as they were.
     */
    public Sizes(int screenWidth, int screenHeight) {
        try {
            dispm = App.getContext().getResources().getDisplayMetrics();
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            if (screenWidth == screenHeight) {
                isDeviceResolutionSame = true;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(Sizes):" + Utilities.printErrorStack(e));
        }
    }

    public void calculateSizes() {
        try {
            // Integer division happens before Math.round, so the quarter width is already
            // truncated: a width of 1082 gives 270.
            dataSize = Math.round(screenWidth/4);
            // Font sizes are chosen by screen resolution; the first matching range wins
            if(screenWidth<=250 && screenHeight<=350){
                sensexTopFontSize=11;
                textDataSize = 14;
                HomeCellDataSize= 14;
                HomeMenuDataSize= 13;
                listViewDataSize=12;
                // applyDimension multiplies the dip value by the density in dispm, so at a density
                // of 2.0 the 52 dip become 104 pixels; this needs the constructor to have set
                // dispm first.
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dispm);
                Log.d(App.TAG, "====1111111111");
            }else if(screenWidth>250 && screenHeight>350 && screenWidth<=320 &&screenHeight<=480){
                sensexTopFontSize=11;
                textDataSize=15;
                HomeCellDataSize= 15;
                HomeMenuDataSize= 14;
                listViewDataSize=13;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dispm);
                Log.d(App.TAG, "====2222222222");
            }else if(screenWidth>=320 && screenWidth<= 600 && screenHeight>=480 && screenHeight<=900){
                sensexTopFontSize=12;
                textDataSize=15;
                HomeCellDataSize= 15;
                HomeMenuDataSize= 14;
                listViewDataSize=13;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dispm);
                Log.d(App.TAG, "====33333333333333");
            }else if(screenWidth>=600 && screenWidth<=800 && screenHeight>=800 && screenHeight<=1200){
                sensexTopFontSize=13;
                textDataSize=16;
                HomeCellDataSize= 16;
                HomeMenuDataSize= 15;
                listViewDataSize=14;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dispm);
                Log.d(App.TAG, "====4444444444444");
            }else if(screenWidth>=320 && screenWidth<=600  && screenHeight<=480){
                sensexTopFontSize=11;
                textDataSize=15;
                HomeCellDataSize= 15;
                HomeMenuDataSize= 14;
                listViewDataSize=13;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dispm);
                Log.d(App.TAG, "====55555555555");
            }else if(screenWidth==720 && screenHeight==620){
                sensexTopFontSize=12;
                textDataSize=13;
                HomeCellDataSize= 13;
                HomeMenuDataSize= 12;
                listViewDataSize=11;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dispm);
                Log.d(App.TAG, "====6666666666");
            }else if(screenWidth==1280 && screenHeight==768){
                sensexTopFontSize=14;
                textDataSize=16;
                HomeCellDataSize= 16;
                HomeMenuDataSize= 15;
                listViewDataSize=14;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, dispm);
                Log.d(App.TAG, "====77777777777");
            }else if(screenWidth>=600 && screenWidth<=800 && screenHeight<=600){
                sensexTopFontSize=14;
                textDataSize=16;
                HomeCellDataSize= 16;
                HomeMenuDataSize= 15;
                listViewDataSize=14;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, dispm);
                Log.d(App.TAG, "====888888888888");
            }else if(screenWidth>=800 && screenHeight<=1000){
                sensexTopFontSize=14;
                textDataSize=15;
                HomeCellDataSize= 15;
                HomeMenuDataSize= 14;
                listViewDataSize=13;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, dispm);
                Log.d(App.TAG, "====9999999999999");
            }else if(screenWidth>=700 && screenHeight<=1300){
                sensexTopFontSize=13;
                textDataSize=15;
                HomeCellDataSize= 15;
                HomeMenuDataSize= 14;
                listViewDataSize=13;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dispm);
                Log.d(App.TAG, "====10101010");
            }else if(screenWidth>=500 && screenHeight<=1000){
                sensexTopFontSize=13;
                textDataSize=16;
                HomeCellDataSize= 16;
                HomeMenuDataSize= 15;
                listViewDataSize=14;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, dispm);
                Log.d(App.TAG, "====11-11-11-11");
            }
            else if(screenWidth>=1000 && screenWidth<1500 && screenHeight<=2000 && !(screenWidth==1080 && screenHeight==1794)){
                sensexTopFontSize=12;
                textDataSize=15;
                HomeCellDataSize= 15;
                HomeMenuDataSize= 14;
                listViewDataSize=13;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, dispm);
                Log.d(App.TAG, "====12121212");
            }else if(screenWidth>=1500 && screenHeight<=2000){
                sensexTopFontSize=13;
                textDataSize=17;
                HomeCellDataSize= 17;
                HomeMenuDataSize= 16;
                listViewDataSize=15;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, dispm);
                Log.d(App.TAG, "====131313");
            }
            //w=1080, h=1794
            else if(screenWidth==1080 && screenHeight==1794){
                sensexTopFontSize=13;
                textDataSize=14;
                HomeCellDataSize= 11;
                HomeMenuDataSize= 13;
                listViewDataSize=14;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, dispm);
                Log.d(App.TAG, "====141414");
            }else{
                sensexTopFontSize=12;
                textDataSize=16;
                HomeCellDataSize= 16;
                HomeMenuDataSize= 15;
                listViewDataSize=14;
                getQInnerLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, dispm);
                Log.d(App.TAG, "====151515");
            }
            // Caps chartHeight at half the screen height, so on a 1280-high screen it is at most
            // 640; smaller values are kept.
            if (chartHeight>screenHeight/2){
                chartHeight = screenHeight/2;
            }

            // When the setting is not stored, getFloat returns the standard scale of 1.0.
            float fontScale = Settings.System.getFloat(App.getContext().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
            Log.d(App.TAG, "====fontScale "+fontScale);
            // At the default scale of 1.0 and at any larger scale, all five text sizes drop by
            // one, so the table values are used unchanged only for scales below 1.0;
            // getQInnerLayout is not adjusted.
            if(fontScale>=1.0){
                sensexTopFontSize=sensexTopFontSize-1;
                textDataSize=textDataSize-1;
                HomeCellDataSize= HomeCellDataSize-1;
                HomeMenuDataSize= HomeMenuDataSize-1;
                listViewDataSize=listViewDataSize-1;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(calculateSizes):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Sizes one heat map cell as headMapWidth, derives heatMapHeight from it, and records the
     * orientation actually used in orientation1.
     */
    public void calculateSizeforHeatMap(int orienatation){
        try{
            // A square screen is treated as orientation 1, the value of
            // Configuration.ORIENTATION_PORTRAIT, whatever the caller passed.
            if (screenWidth == screenHeight){
                orienatation = 1;
            }
            if (orienatation == Configuration.ORIENTATION_LANDSCAPE){
                if (screenWidth > screenHeight){
                    // Landscape on a screen wider than tall: a fifth of the width is snapped to a
                    // fixed step, so 1280 gives 256, which becomes 250.
                    headMapWidth = screenWidth/5;
                    if (headMapWidth < 120){
                        headMapWidth = 90;
                    }else if (headMapWidth >= 120 && headMapWidth <= 150){
                        headMapWidth = 110;
                    }else if (headMapWidth > 150 && headMapWidth <= 200){
                        headMapWidth = 150;
                    }else if (headMapWidth > 200 && headMapWidth <= 250){
                        headMapWidth = 200;
                    }else if (headMapWidth > 250){
                        headMapWidth = 250;
                    }
                }else {
                    // Landscape reported while the screen is taller than wide: five cells share
                    // the width less 15 pixels of gaps, so 720 gives 141.
                    headMapWidth = (screenWidth-(3*5))/5;
                }
                heatMapHeight = headMapWidth + 5;
            }else {
                if (screenWidth > screenHeight){
                    // Portrait reported while the screen is wider than tall: a third of the width
                    // is snapped to 100, 110 or 150, so 1280 gives 426 and then 150.
                    headMapWidth = screenWidth/3;
                    if (headMapWidth <= 120){
                        headMapWidth = 100;
                    }else if (headMapWidth > 120 && headMapWidth <= 150){
                        headMapWidth = 110;
                    }else if (headMapWidth > 150){
                        headMapWidth = 150;
                    }
                }else {
                    // Portrait on a taller screen: three cells across after 20 pixels of gaps, so
                    // 720 gives 233.
                    headMapWidth = (screenWidth - (5 * 4) )/3;
                }
                heatMapHeight = headMapWidth ;
            }
            orientation1 = orienatation;
        }catch (Exception e){
            Log.e(App.TAG, "Error(calculateSizeforHeatMap):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Uses the same cell snapping as calculateSizeforHeatMap but also sets the size of the whole
     * heat map layout, and it leaves orientation1 unchanged; both methods write headMapWidth and
     * heatMapHeight, so whichever runs last decides them.
     */
    public void calculateSizeforHeatMap1(int orienatation) {
        try {
            if (screenWidth == screenHeight){
                orienatation = 1;
            }
            if (orienatation == Configuration.ORIENTATION_LANDSCAPE){
                if (screenWidth > screenHeight){
                    headMapWidth = screenWidth/5;
                    if (headMapWidth < 120){
                        headMapWidth = 90;
                    }else if (headMapWidth >= 120 && headMapWidth <= 150){
                        headMapWidth = 110;
                    }else if (headMapWidth > 150 && headMapWidth <= 200){
                        headMapWidth = 150;
                    }else if (headMapWidth > 200 && headMapWidth <= 250){
                        headMapWidth = 200;
                    }else if (headMapWidth > 250){
                        headMapWidth = 250;
                    }
                }else {
                    // Here the cell is a sixth of the width, so 720 gives 120.
                    headMapWidth = screenWidth/6;
                }
                // The layout fits five cells across plus 10 pixels, and six rows plus 150; a 120
                // cell gives 610 by 870.
                heatMapLayoutWidth = (headMapWidth * 5) + (5*2);
                heatMapLayoutHeight = (headMapWidth * 6) + 150;
                heatMapHeight = headMapWidth + 5*2;
            }else {
                if (screenWidth > screenHeight){
                    headMapWidth = screenWidth/3;
                    if (headMapWidth <= 120){
                        headMapWidth = 100;
                    }else if (headMapWidth > 120 && headMapWidth <= 150){
                        headMapWidth = 110;
                    }else if (headMapWidth > 150){
                        headMapWidth = 150;
                    }
                }else {
                    // A quarter of the width, so 720 gives 180, which the lines below turn into a
                    // layout 550 wide and 1850 high.
                    headMapWidth = (screenWidth)/4;
                }
                heatMapLayoutWidth = (headMapWidth *3) + (5*2);
                heatMapLayoutHeight=(headMapWidth*10)+50;
                heatMapHeight = headMapWidth ;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(calculateSizeforHeatMap1):" + Utilities.printErrorStack(e));
        }


    }
}
