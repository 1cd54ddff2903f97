/*
 * Drives PrinterListActivity under Robolectric against the device and cloud that AppHost provides.
 * It covers the own-printer tab (rename, heat, a refused pause, unbind), the new-printer tab
 * (choose the hot spot, send the home network, bind) and a few edge cases of the list, its adapter
 * and the button dialog. Each flow test logs in a fresh user first. The screen, toasts and cloud
 * answers arrive later than the calls that trigger them, so each result is polled with
 * AppHost.waitFor under a time limit. The shown, tap, click and linked helpers read the screen and
 * the cloud as a user would see them. onPrinterHotSpot must run before sendHomeNetwork, which
 * expects the printer's network list on the screen it returns.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.printer.channel.http.HttpBindPrinterController;
import com.garsarel.common.module.printer.channel.http.syncHttpPrinterListController;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.service.PrinterService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovan.hiibotcube.AppHost.Answer;
import com.talnovan.hiibotcube.activity.PrinterListActivity;
import com.talnovan.hiibotcube.adapter.PrinterListAdapter;
import com.talnovan.hiibotcube.db.UserPrinterConfigDBHelper;
import com.talnovan.hiibotcube.widget.PrinterButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J14 printer management (PrinterListActivity, own tab) and J15 a new printer put on the home Wi-Fi (new tab). */
public class PrinterManageTest extends AppTestCase {

    /**
     * The device's name as AppHost reports it; its last six characters also name the hot spot kept
     * in hiiBot.
     */
    private String printer;
    private String hiiBot;

    @Before
    public void setUp() {
        printer = (String) AppHost.device("name");
        // substring needs a name of at least six characters or it throws; a name ending in 123456
        // gives HiiBot_123456, the text the list and the toasts are compared with.
        hiiBot = "HiiBot_" + printer.substring(printer.length() - 6);   // its default nickname and its hot spot
        AppHost.wifi("\"HomeNet-5F2A\"");   // the home network, one of the four the printer sees
    }

    @Test
    public void ownPrinterRenamedHeatedRefusedAndUnbound() throws Exception {
        // The returned user index is reused for the direct bind and for linked's cloud query.
        int user = AppHost.newLoggedInUser("manage@example.com", "secret12");
        Answer bound = new Answer();
        HttpBindPrinterController bind = new HttpBindPrinterController(bound);   // bound on another phone
        bind.setData(printer, user);
        bind.Post();
        // Blocks until the cloud has answered, so the printer is already the user's before the
        // screen is built.
        bound.await();
        UserPrinterConfigDBHelper db = new UserPrinterConfigDBHelper(AppHost.app());
        // This row exists only so the end of the test can check that unbinding deletes it: the
        // table must then be empty.
        db.insert(user, printer, "icon", 0xff0000, 1, "params");   // its colour row

        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist right away.
        PrinterListActivity activity = Robolectric.buildActivity(PrinterListActivity.class).setup().get();
        ListView list = activity.<PullToRefreshListView>findViewById(R.id.lv_printer).getRefreshableView();
        // The pull-to-refresh view wraps the adapter with its header, so the count is taken on the
        // wrapped one; before any scan it holds ten rows.
        assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());   // placeholders
        String idle = activity.getString(R.string.printerStatus_free);
        // The equality demands exactly one drawn printer row, showing the default nickname, the
        // idle status and the own marker; a second printer row would fail it.
        assertTrue(AppHost.waitFor(() -> shown(list).equals(hiiBot + "/" + idle + "/own;"), 15000));

        String longName = "Workshop on the second floor";      // named on another phone, past the dialog's 20
        // Renaming through the service bypasses the dialog's limit, so the list must show the long
        // name unshortened.
        service.modifyPrinterNickName(printer, longName);
        assertTrue(AppHost.waitFor(() -> shown(list).equals(longName + "/" + idle + "/own;"), 10000));
        tap(list);
        click(R.id.btn_nickname);
        // The field is edited twice; only the final setText decides the name that OK sends.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_content)).append("!");
        ((EditText) input.findViewById(R.id.edit_content)).setText("Workshop");
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHost.waitFor(() -> shown(list).equals("Workshop/" + idle + "/own;"), 10000));
        // The cloud's list for this user must carry the new nickname, proving that the rename
        // reached the server and not only the screen.
        assertTrue(linked(user).contains("\"nickName\":\"Workshop\""));

        Thread.sleep(1000);   // the list takes a second tap on the same row only after a second
        tap(list);
        click(R.id.btn_4);    // an idle printer offers start heat
        // Only the device's own status counts here; it must read 210 within five seconds of the
        // button.
        assertTrue(AppHost.waitFor(() -> (int) AppHost.device("status") == 210, 5000));
        String heating = "Workshop/" + activity.getString(R.string.printerStatus_heating) + "/own;";
        String heated = "Workshop/" + activity.getString(R.string.printerStatus_heat_finish) + "/own;";
        // the service's next scan (about every ten seconds) shows the heating printer, still under its nickname
        assertTrue(AppHost.waitFor(() -> shown(list).equals(heating) || shown(list).equals(heated), 30000));
        // The expected answer is the pause-error toast rather than any change on the device.
        service.operatePrinter("127.0.0.1", Contants.CmdType.PAUSE);   // refused by a heating printer
        assertTrue(AppHost.waitFor(() -> activity.getString(R.string.toast_error_printer_status_pause)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));

        tap(list);
        click(R.id.btn_unbind);
        // The row stays in the list but loses its own marker, so shown ends with other; the cloud
        // list and the local table are checked next.
        assertTrue(AppHost.waitFor(() -> shown(list).endsWith("/other;"), 10000));
        assertEquals("[]", linked(user));
        // try-with-resources closes the cursor even when the count assertion fails.
        try (Cursor rows = db.getReadableDatabase().query(UserPrinterConfigDBHelper.TABLE_NAME, null, null, null,
                null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void newPrinterJoinsTheHomeNetworkAndIsBound() throws Exception {
        int user = AppHost.newLoggedInUser("newprinter@example.com", "secret12");
        // false keeps the printer's replies readable for the whole flow.
        ActivityController<PrinterListActivity> screen = onPrinterHotSpot(false);
        PrinterListActivity activity = screen.get();
        sendHomeNetwork(activity);

        AppHost.wifi("\"HomeNet-5F2A\"");   // the phone goes back to the home network
        // The done toast may appear only after the phone is back on the home network, so it is
        // awaited after that switch.
        assertTrue(AppHost.waitFor(() -> activity.getString(R.string.toast_bind_done)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The cloud's list must now include the printer under its device name.
        assertTrue(linked(user).contains("\"name\":\"" + printer + "\""));
        screen.pause().stop().destroy();      // the Wi-Fi scan's receiver goes with the screen
        // No receiver for scan results may remain registered on the application once the screen is
        // destroyed.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());
    }

    /** The user leaves while the phone waits for its network: nothing fails, nothing is bound. */
    @Test
    public void leavingWhileThePrinterJoinsBindsNothing() throws Exception {
        AppHost.newLoggedInUser("leaving@example.com", "secret12");
        ActivityController<PrinterListActivity> screen = onPrinterHotSpot(false);
        sendHomeNetwork(screen.get());
        // Exceptions thrown on any thread while the screen is torn down land in this list instead
        // of being lost; it is a thread-safe list because they may come from other threads.
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            screen.pause().stop().destroy();
            AppHost.wifi("\"HomeNet-5F2A\"");
            // The condition never holds, so this is a one-second pause that lets late callbacks
            // run before the checks.
            AppHost.waitFor(() -> false, 1000);
        } finally {
            // The previous handler is restored in finally, so later tests run with the runner's
            // own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list prints as [], and if the test fails the message shows whatever was caught.
        assertEquals("[]", died.toString());
        // Leaving must not end in the bind-done toast.
        assertNotEquals(app.getString(R.string.toast_bind_done), ShadowToast.getTextOfLatestToast());
    }

    /** The printer's replies can't be read, so its address can't be had: a pull on its network list ends. */
    @Test
    public void aPrinterWithoutAnAddressEndsThePullOnItsNetworks() throws Exception {
        AppHost.newLoggedInUser("garbled@example.com", "secret12");
        PrinterListActivity activity = onPrinterHotSpot(true).get();
        // The expected toast wraps the hot spot name between two string resources.
        String fail = activity.getString(R.string.toast_getMac_fail_1) + hiiBot + activity.getString(R.string.toast_getMac_fail_2);
        assertTrue(AppHost.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 5000));
        PullToRefreshListView networks = activity.findViewById(R.id.lv_net);
        // The reset makes the second wait match only a toast raised by the new pull, not the one
        // already shown.
        ShadowToast.reset();
        networks.setRefreshing(false);
        // The listener is read out by reflection and called directly while the view is refreshing,
        // as a user's pull would trigger it.
        refreshListener(networks).onRefresh(networks);
        assertTrue(AppHost.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The listener must end the refresh even though no address was obtained.
        assertFalse(networks.isRefreshing());
    }

    /** The hot spot of the new printer chosen on the new tab, joined in the phone's settings; back on the screen. */
    private ActivityController<PrinterListActivity> onPrinterHotSpot(boolean garbled) throws Exception {
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        // Two scan results are set: the home network and the printer's open hot spot. Only the hot
        // spot is expected on the new tab.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet-5F2A", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance(hiiBot, "a0:b1:c2:d3:e4:f5", "[ESS]", -50, 2437)));
        ActivityController<PrinterListActivity> screen = Robolectric.buildActivity(PrinterListActivity.class).setup();
        PrinterListActivity activity = screen.get();
        ListView own = activity.<PullToRefreshListView>findViewById(R.id.lv_printer).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> shown(own).endsWith("/other;"), 15000));   // none of the user's yet

        activity.findViewById(R.id.btn_new_printer).performClick();
        // The new tab's list exists only after the button press, so it is first awaited with
        // findViewById.
        assertTrue(AppHost.waitFor(() -> activity.findViewById(R.id.lv_new_printer) != null, 5000));
        ListView hotSpots = ((PullToRefreshListView) activity.findViewById(R.id.lv_new_printer)).getRefreshableView();
        // An adapter count of three means one printer row between the header and the footer.
        assertTrue(AppHost.waitFor(() -> hotSpots.getAdapter().getCount() == 3, 5000));   // header, the printer, footer
        // Position 1 is the first row after the header.
        hotSpots.performItemClick(null, 1, 0);
        // Choosing the hot spot must start the Wi-Fi settings for a result; the shadow hands over
        // that intent.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        AppHost.wifi("\"" + hiiBot + "\"");   // joined the hot spot in the settings, then back
        if (garbled) {
            AppHost.device("garble");        // its replies can't be read from now on
        }
        // The phone is switched to the hot spot, and garbled if asked, before this result is
        // delivered, so the screen goes on with the phone already on the printer's network.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        return screen;
    }

    /** The home network picked from the printer's four and its password sent to the printer. */
    private void sendHomeNetwork(PrinterListActivity activity) throws Exception {
        ListView networks = ((PullToRefreshListView) activity.findViewById(R.id.lv_net)).getRefreshableView();
        // Six counts the header, the printer's four networks and the footer.
        assertTrue(AppHost.waitFor(() -> networks.getAdapter().getCount() == 6, 5000));   // the printer's four
        networks.performItemClick(null, 1, 0);
        // The first network row opens a password dialog; its OK leads to a confirmation dialog
        // whose positive button sends the choice.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_content)).setText("home-pass");
        input.findViewById(R.id.btn_ok).performClick();
        click(R.id.custom_dialog_positive);
        // The device records the network it joined and the password, so both values sent from the
        // screen are checked there.
        assertTrue(AppHost.waitFor(() -> "HomeNet-5F2A".equals(AppHost.device("joinedSsid")), 5000));
        assertEquals("home-pass", AppHost.device("joinedPassword"));
    }

    /** A Wi-Fi's sign-in page answers instead of the cloud: each printer call fails, and the list refresh goes on after it. */
    @Test
    public void aSignInPageInsteadOfTheCloudFailsEachPrinterCall() throws Exception {
        int user = AppHost.newLoggedInUser("signin@example.com", "secret12");
        Answer bound = new Answer();
        HttpBindPrinterController bind = new HttpBindPrinterController(bound);
        bind.setData(printer, user);
        bind.Post();
        bound.await();
        // The refresh is awaited until the service holds the printer and marks it as the user's,
        // so the calls below act on a known, bound printer.
        service.hitRefresh();
        assertTrue(AppHost.waitFor(() -> service.getPrinterByName(printer) != null
                && service.getPrinterByName(printer).getPrinter().getbIsUser(), 15000));
        // The listener adds to this list while waitFor reads it, so a copy-on-write list is used.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        service.addPrinterServiceListener(new PrinterService.OperationListener() {
            @Override
            public void operationDone(int code) {
                codes.add(code);
            }

            @Override
            public void operationError(int errorCode) {
                codes.add(errorCode);
            }

            @Override
            public void bindDone(PrinterController printerController) {
            }
        });

        // From here every cloud call is expected to fail while the outage is set.
        AppHost.outage(200);
        service.bindPrinter("127.0.0.1");
        service.modifyPrinterNickName(printer, "Attic");
        service.modifyPrinterZvalue(printer, 0.1f);
        service.unbindPrinter(printer);
        // Each of the four calls must report its own code; containsAll ignores order and extra
        // codes.
        assertTrue(AppHost.waitFor(() -> codes.containsAll(Arrays.asList(6011, 6012, 6013, 6014)), 10000));
        codes.clear();
        service.hitRefresh();                            // its scan, then the user's printers: a page, not a list
        assertTrue(AppHost.waitFor(() -> codes.contains(6100), 15000));
        // A short pause lets remaining callbacks from the failed refresh arrive before the outage
        // ends.
        AppHost.waitFor(() -> false, 500);
        AppHost.outage(0);
        // The list is cleared so only codes from the next refresh count; that refresh must report
        // 6100 again.
        codes.clear();
        service.hitRefresh();
        assertTrue(AppHost.waitFor(() -> codes.contains(6100), 15000));
    }

    /** No printer answers the first scan: the placeholder rows go. */
    @Test
    public void anEmptyFirstScanClearsThePlaceholders() throws Exception {
        // The running service is destroyed so that a new one starts with the changed DHCP
        // information.
        service.onDestroy();
        AppHost.wifi("\"HomeNet-5F2A\"");
        DhcpInfo away = new DhcpInfo();                  // a network the printer is not on
        away.ipAddress = 0x01feff0a;
        // These DHCP details place the phone on a network the printer is not on, so the first scan
        // finds nothing.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(away);
        service = AppHost.printerService();
        PrinterListActivity activity = Robolectric.buildActivity(PrinterListActivity.class).setup().get();
        ListView list = activity.<PullToRefreshListView>findViewById(R.id.lv_printer).getRefreshableView();
        // An empty wrapped adapter shows that the ten placeholder rows were dropped.
        assertTrue(AppHost.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().isEmpty(), 15000));
        // A new layout pass and a short wait let the list drop its old child rows, so shown must
        // then be empty.
        list.requestLayout();
        AppHost.waitFor(() -> false, 200);
        assertEquals("", shown(list));
    }

    /** A pull on the printer list before the printer service has connected waits for it. */
    @Test
    public void aPullBeforeTheServiceConnectsWaits() throws Exception {
        // Binding to PrinterService now fails, so the screen never gets its service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PrinterService.class));
        PrinterListActivity activity = Robolectric.buildActivity(PrinterListActivity.class).setup().get();
        PullToRefreshListView lv = activity.findViewById(R.id.lv_printer);
        lv.setRefreshing(false);
        refreshListener(lv).onRefresh(lv);
        // The pull must still be refreshing, waiting for the service rather than ending.
        assertTrue(lv.isRefreshing());
    }

    /** A recycled row shows its own printer's name; Pause on a reheating printer (208) pauses. */
    @Test
    public void aRecycledRowShowsItsPrinterAndPauseWhileReheatingPauses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrinterController named = new PrinterController(), unnamed = new PrinterController();
        named.getPrinter().setName("A0B1C2D3E4F5");
        named.getPrinter().setNickName("Workshop");
        unnamed.getPrinter().setName("F5E4");
        unnamed.getPrinter().setNickName("");
        PrinterListAdapter adapter = new PrinterListAdapter(activity, Arrays.asList(named, unnamed), 120);
        // Row 0's view is passed back as convertView for row 1, so the adapter must overwrite
        // every field of the reused view.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        // With an empty nickname the row must show the printer's name, with nothing of row 0's
        // Workshop left behind.
        assertEquals("F5E4", ((TextView) row.findViewById(R.id.PrinterName)).getText().toString());

        List<Contants.CmdType> sent = new ArrayList<>();
        PrinterButtonDialog buttons = new PrinterButtonDialog(activity, R.style.Dialog_Fullscreen, new PrinterButtonDialog.printerButtonListener() {
            @Override
            public void modifyNickname() {
            }

            @Override
            public void modifyZValue() {
            }

            @Override
            public void unbindPrinter() {
            }

            @Override
            public void printerOperation(Contants.CmdType type) {
                sent.add(type);
            }
        });
        // Shown with status 208, the btn_4 button must send PAUSE and nothing else.
        buttons.show("Workshop", 208);
        buttons.findViewById(R.id.btn_4).performClick();
        assertEquals(Arrays.asList(Contants.CmdType.PAUSE), sent);
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener<ListView> refreshListener(PullToRefreshListView lv) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener<ListView>) field.get(lv);
    }

    /** The rows the list view draws: nickname/status/own when the own tab shows the row's content. */
    private static String shown(ListView list) {
        // Only attached children are read, so rows not laid out are missing. Children without a
        // PrinterName view are skipped. One own idle row gives HiiBot_123456/<idle text>/own;.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.PrinterName) != null) {
                b.append(((TextView) row.findViewById(R.id.PrinterName)).getText()).append('/')
                        .append(((TextView) row.findViewById(R.id.PrinterStatus)).getText()).append('/')
                        .append(row.findViewById(R.id.RelativeLayoutFile).getVisibility() == View.VISIBLE ? "own;" : "other;");
            }
        }
        return b.toString();
    }

    private static void tap(ListView list) {
        // Row 0 sits at position 1 because of the pull-to-refresh header.
        list.performItemClick(null, 1, 0);   // row 0 after the pull-to-refresh header
    }

    private static void click(int id) {
        // Always acts on the latest dialog; an id missing from it makes findViewById return null
        // and the click throw.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The user's printers in the cloud, through the call PrinterListController makes. */
    private static String linked(int user) throws Exception {
        Answer answer = new Answer();
        syncHttpPrinterListController list = new syncHttpPrinterListController(answer);
        list.setUrl("http://www.cloudprint.example:8080/user/linkprinter/list/?user_id=" + user);
        list.HttpURLConnection_Get();
        // await gives the reply text, which callers match as JSON text, for example [] for no
        // printers.
        return answer.await();
    }
}
