/*
 * Base for fragments that take the ActivityInit hooks as empty defaults, so subclasses override
 * only the steps they need. InitView(View) is the one hook that does work: it calls
 * SetItemSizeAndPos, which reads the display metrics into ScreenWidth, ScreenHeight and density.
 * Those sizes follow the orientation set earlier through setOrientation.
 */
package com.garsarel.common.fragment;

import android.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.garsarel.common.activity.ActivityInit;

public abstract class BaseFragment extends Fragment implements ActivityInit{

    protected int ScreenWidth, ScreenHeight;
    protected float density;
    private final static int LANDSCAPE = 0;
    private final static int PORTRAIT = 1;
    private int orientation = PORTRAIT;
    /**
     * Needs an attached fragment, since getActivity() supplies the window manager. The orientation
     * picks which side counts as width: for 1080x1920 metrics, portrait gives 1080 by 1920 and
     * landscape gives 1920 by 1080. Any value other than PORTRAIT takes the landscape branch.
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        density = dm.density;
        if (orientation == PORTRAIT) {
            ScreenWidth = width < height ? width : height;
            ScreenHeight = width < height ? height : width;
        } else {
            ScreenWidth = width > height ? width : height;
            ScreenHeight = width > height ? height : width;
        }
    }

    @Override
    public void InitView() {

    }

    @Override
    public void InitView(View view) {
        SetItemSizeAndPos();
    }

    @Override
    public void InitData() {
    }
    @Override
    public void SetItemSizeAndPos() {
        getScreenSize();
    }
    @Override
    public void InitControl() {

    }
    @Override
    public void InitService() {

    }
    @Override
    public void InitFragment() {

    }
    @Override
    public void DefaultFragment() {

    }
    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
