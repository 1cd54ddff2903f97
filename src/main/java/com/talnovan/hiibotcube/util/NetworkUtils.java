/*
 * Reports whether the device has a connected active network, returning "done" or a localised
 * message, the same convention UserCheckUtil uses.
 */
package com.talnovan.hiibotcube.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnovan.hiibotcube.R;

public class NetworkUtils {

    /**
     * Returns "done" when the phone has a connected network, otherwise the message to show.
     */
    public static String getNetStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // A null info means no active network at all; an active network may also not be connected
        // yet.
        if (info != null && info.isConnected()) {
            return "done";
        }
        return context.getString(R.string.util_net_unavailable);
    }
}
