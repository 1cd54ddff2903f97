/*
 * Checks two things: starting the application queues NetService, and once both Wi-Fi and mobile
 * are reported disconnected, a connectivity broadcast makes the service show its lost-network
 * toast. It runs on RobolectricTestRunner directly instead of through AppTestCase.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garsarel.common.service.NetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J16: the app starts NetService, whose receiver tells of a lost network. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {

    @Test
    public void appStartsNetServiceWhichReportsALostNetwork() {
        // The application's start has already queued the service's intent, and
        // getNextStartedService reads it.
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(NetService.class.getName(), started.getComponent().getClassName());

        // setupService creates the service so that it is in place to hear the broadcast.
        NetService service = Robolectric.setupService(NetService.class);
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, with both types disconnected, means the receiver sees no connection
        // of either kind.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("网络异常或已断开，请确认Wi-Fi网络正常连接！", ShadowToast.getTextOfLatestToast());
        service.onDestroy();
    }
}
