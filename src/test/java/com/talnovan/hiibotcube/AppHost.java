/*
 * Builds the Android side of the tests under Robolectric. It starts and steers the PrintCloud and
 * PrinterDevice classes, which it reaches only by name through reflection. It fakes the phone's
 * Wi-Fi, binds PrinterService for every bindService call, and pumps the main looper until a
 * condition holds. It also launches started activities and imitates the cube page's JavaScript
 * bridge call. Nearly everything else here depends on waitFor: follow, Answer.await and the tests
 * keep idling the main looper through it, because work posted from background threads only runs
 * when the looper is idled.
 */
package com.talnovan.hiibotcube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.module.user.UserOperationListener;
import com.garsarel.common.service.PrinterService;
import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.application.AppApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric (what Android and the phone would do): the stand-ins of the
 * print cloud and the printer, the phone's Wi-Fi state, PrinterService bound as the system would bind it,
 * the activity a screen starts launched as Android would launch it, and the cube page's part (the STL it hands over).
 */
public final class AppHost {

    /**
     * Only static helpers. No instances.
     */
    private AppHost() {
    }

    /** Starts the print cloud replacement and the printer stand-in once per JVM (stubs/server). */
    public static void startStandIns() throws Exception {
        // Reflective failures propagate unwrapped here. device and outage wrap theirs in
        // IllegalStateException.
        Class.forName("PrintCloud").getMethod("start").invoke(null);
        Class.forName("PrinterDevice").getMethod("start").invoke(null);
    }

    /** Calls a static hook of the printer stand-in (stubs/server/PrinterDevice), e.g. "reset", "name", "status". */
    public static Object device(String hook) {
        try {
            // The hook must be a public static no-argument method. Its return value is passed on,
            // and null for a void hook.
            return Class.forName("PrinterDevice").getMethod(hook).invoke(null);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException too, so an exception
            // thrown inside the hook also ends up wrapped here.
            throw new IllegalStateException(e);
        }
    }

    /** The print cloud answers every request with this status and an HTML page (0: served again). */
    public static void outage(int status) {
        try {
            // int.class matches a primitive int parameter. Integer.class would not find the
            // method.
            Class.forName("PrintCloud").getMethod("outage", int.class).invoke(null, status);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone is on a Wi-Fi network with address 127.0.0.1 and the given SSID. */
    public static void wifi(String ssid) {
        // The shadowed WifiManager then reports these values from getDhcpInfo and
        // getConnectionInfo.
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, which is why the digits look
        // reversed.
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is stored as given, so callers pass it quoted the way Android reports it, as
        // AppTestCase does.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * A new user registered in the print cloud through the app's UserController, which then logs in as the
     * app does; returns the user's index.
     */
    public static int newLoggedInUser(String name, String password) throws Exception {
        AppApplication app = (AppApplication) app();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. -1 means no failure has been reported.
        final int[] result = {-1};
        app.userController.register(new UserOperationListener() {
            @Override
            public void success(int code) {
            }

            @Override
            public void fail(int code) {
                result[0] = code;
            }
        }, true, name, password);
        // The wait ends on either login or failure. A timeout and a failure both throw, the
        // timeout with code -1.
        if (!waitFor(() -> app.userController.isLogin() || result[0] != -1, 10000) || !app.userController.isLogin()) {
            throw new AssertionError("registration of " + name + " failed: " + result[0]);
        }
        return app.userController.getUserBean().getIndex();
    }

    /** Creates PrinterService and hands its binder to every bindService call, as the system would. */
    public static PrinterService printerService() {
        // setupService runs onCreate. Registering the binder makes any bindService for
        // PrinterService connect to this very instance.
        PrinterService service = Robolectric.setupService(PrinterService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PrinterService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds or the time runs out. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // Uses a wall-clock deadline. A null or false condition keeps polling. On timeout it
        // returns false rather than throwing, so callers assert the result. waitFor(() -> false,
        // n) is used simply to pump the looper for n ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            // The sleep gives background threads time to post their results between idle rounds.
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the activity to start another one and launches it, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so a second follow on the same screen sees
        // only later starts.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            return null;
        }
        // Only works for explicit intents, because the class comes from the intent's component
        // name.
        Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * The cube page's call of cubeOperation.exportSTL(text) on the interface MainActivity registered, made on a
     * thread of its own as the WebView's bridge makes it; then the main looper runs what the call posted.
     */
    public static void pageExports(MainActivity main, String text) throws Exception {
        // The object MainActivity registered under "cubeOperation" on the cube WebView.
        Object page = shadowOf((WebView) main.findViewById(R.id.web_cube)).getJavascriptInterface("cubeOperation");
        Method export = page.getClass().getMethod("exportSTL", String.class);
        // Lets the reflective call go through even when the object's class is not public.
        export.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                export.invoke(page, text);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridge.start();
        // Joining first means the call has completed before the main looper runs what it posted.
        bridge.join();
        if (failed[0] != null) {
            // A failure inside the method arrives wrapped in InvocationTargetException and is
            // reported with that as its cause.
            throw new AssertionError("exportSTL on the bridge thread", failed[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A minimal ASCII STL (one facet) whose vertices span a box of the given size (mm). */
    public static String box(int x, int y, int z) {
        // For example, box(10, 20, 30) has vertices (0,0,0), (10,20,30) and (0,20,0), so the
        // bounding box is 10 × 20 × 30.
        return "solid box\nfacet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex " + x + " " + y + " " + z
                + "\nvertex 0 " + y + " 0\nendloop\nendfacet\nendsolid box\n";
    }

    /** The print cloud's reply to one of the app's Http controllers; await() runs the main looper until it came. */
    public static final class Answer implements HttpCallBack {
        /**
         * volatile because finish or error may run on another thread while await polls on the test
         * thread.
         */
        private volatile String text;
        private volatile boolean done;

        @Override
        public void finish(String result) {
            text = result;
            // text is written before done, so once await sees done it also sees the text.
            done = true;
        }

        @Override
        public void error() {
            // Leaves text null, so await returns null for an error.
            done = true;
        }

        /** The reply, or null after an error. */
        public String await() throws Exception {
            // The wait's result is ignored, so a reply that never comes also yields null after 10
            // s.
            waitFor(() -> done, 10000);
            return text;
        }
    }
}
