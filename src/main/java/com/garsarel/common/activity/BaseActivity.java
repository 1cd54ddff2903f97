/*
 * Gives an Activity empty defaults for the ActivityInit hooks, except that InitView calls
 * SetItemSizeAndPos, which measures the display. getScreenSize fills ScreenWidth, ScreenHeight and
 * density for subclasses, and orders width and height to match the orientation from
 * setOrientation. So setOrientation has to come before InitView for its value to take effect.
 */
package com.garsarel.common.activity;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

public abstract class BaseActivity extends Activity implements
ActivityInit {
	/** orientation*/
    private static final int LANDSCAPE = 0; //横向为状态
    private static final int PORTRAIT = 1; //竖形状态    
    
    /**
     * Starts as PORTRAIT; getScreenSize treats any value other than PORTRAIT (1) as landscape.
     */
    private int orientation = PORTRAIT;   //save本页面的屏幕状态
    
    protected int ScreenWidth;      //Save屏幕的宽度
    protected int ScreenHeight;     //save屏幕的高度
    protected float density;              //save屏幕密度
    
    
    /**设置屏幕朝向*/
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void InitData() {}

    public void InitView() {
        SetItemSizeAndPos();
    }
    public void InitFragment() {}
    
    public void DefaultFragment() {}

    public void SetItemSizeAndPos() {
        getScreenSize();
    }

    public void InitControl() {}

    public void InitService() {}

    public void InitView(View v) {

    }

    /**获取屏幕尺寸*/
    private void getScreenSize() {
        // 得到屏幕的尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth =  dm.widthPixels ;
        int screenHeight = dm.heightPixels;

        density = dm.density;

        // Example: a 1080x1920 display gives ScreenWidth 1080 and ScreenHeight 1920 in portrait,
        // and 1920 and 1080 otherwise, whichever way the device reports it.
        if (orientation == PORTRAIT) {
            ScreenWidth =  screenWidth < screenHeight ? screenWidth : screenHeight ;
            ScreenHeight = screenWidth >= screenHeight ? screenWidth : screenHeight ;
        } else {
            ScreenWidth =  screenWidth > screenHeight ? screenWidth : screenHeight ;
            ScreenHeight = screenWidth <= screenHeight ? screenWidth : screenHeight ;
        }
    }
}
