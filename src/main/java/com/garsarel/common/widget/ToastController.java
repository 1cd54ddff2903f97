/*
 * Shows short toasts from one context, optionally placed by a gravity and offsets set beforehand
 * with setGravity.
 */
package com.garsarel.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast消息控制器，在主线程中调用
 */
public class ToastController {
    private Context context;
    /**
     * NO_GRAVITY means the toast keeps the system's default position.
     */
    private int gravity = Gravity.NO_GRAVITY;
    private int xOffset;
    private int yOffset;

    public ToastController(Context context) {
        this.context = context;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Offsets only take effect together with a gravity; with NO_GRAVITY they are ignored.
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
