/*
 * Drops clicks that come within MIN_CLICK_DELAY_TIME ms of the last accepted one; subclasses put
 * their handling in onNoDoubleClick.
 */
package com.garsarel.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：上次点击后MIN_CLICK_DELAY_TIME内的点击被丢弃
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Starting at minus the delay lets the first click pass even when elapsedRealtime is still
	 * small just after boot.
	 */
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		// Dropped clicks do not move lastClickTime, so the window runs from the last accepted
		// click: clicks at 0, 600 and 1000 ms let 0 and 1000 through.
		if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
