/*
 * These are the setup hooks an activity implements. Both base classes give defaults in which
 * InitView goes on to measure the screen.
 */
package com.garsarel.common.activity;

import android.view.View;

public interface ActivityInit {


    public void InitData();

    public void InitView();

    public void InitFragment();
    
    public void DefaultFragment();

    public void SetItemSizeAndPos();

    public void InitControl();

    public void InitService(); //初始化服务

    public void InitView(View v);

    public void setOrientation(int orientation);

}
