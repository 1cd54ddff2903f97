/*
 * The same defaults as BaseActivity, built on FragmentActivity: InitView measures the display
 * through SetItemSizeAndPos, and every other hook is empty. getScreenSize stores density and
 * orders the measured sides into ScreenWidth and ScreenHeight to match the orientation that
 * setOrientation recorded before InitView.
 */
package com.garsarel.common.activity;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

public abstract class BaseFragmentActivity extends FragmentActivity implements ActivityInit {
    /** orientation*/
    private static final int LANDSCAPE = 0;
    private static final int PORTRAIT = 1;

    /**
     * Only PORTRAIT (1) gives portrait ordering; every other value, LANDSCAPE included, gives
     * landscape ordering.
     */
    private int orientation = PORTRAIT;

    protected int ScreenWidth;
    protected int ScreenHeight;
    protected float density;

    public void InitData() {}

    public void InitView() {
        SetItemSizeAndPos();
    }

    public void SetItemSizeAndPos() {
        getScreenSize();
    }

    public void InitControl() {}

    public void InitService() {

    }

    public void InitView(View v) {

    }

    public void InitFragment() {}
    
    public void DefaultFragment() {}

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private void getScreenSize() {
        // 得到屏幕的尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 普通设备的尺寸获取
        int screenWidth =  dm.widthPixels ;
        int screenHeight = dm.heightPixels;

        density = dm.density;

        // Portrait keeps the shorter side as the width, e.g. 1920x1080 becomes ScreenWidth 1080
        // and ScreenHeight 1920; landscape keeps the longer side as the width.
        if (orientation == PORTRAIT) {
            ScreenWidth =  screenWidth < screenHeight ? screenWidth : screenHeight ;
            ScreenHeight = screenWidth >= screenHeight ? screenWidth : screenHeight ;
        } else {
            ScreenWidth =  screenWidth > screenHeight ? screenWidth : screenHeight ;
            ScreenHeight = screenWidth <= screenHeight ? screenWidth : screenHeight ;
        }
    }
}
