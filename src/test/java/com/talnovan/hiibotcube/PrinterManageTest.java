package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovan.hiibotcube.AppHost.Answer;
import com.talnovan.hiibotcube.activity.PrinterListActivity;
import com.talnovan.hiibotcube.db.UserPrinterConfigDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J14 printer management (PrinterListActivity, own tab) and J15 a new printer put on the home Wi-Fi (new tab). */
public class PrinterManageTest extends AppTestCase {

    private String printer;
    private String hiiBot;

    @Before
    public void setUp() {
        printer = (String) AppHost.device("name");
        hiiBot = "HiiBot_" + printer.substring(printer.length() - 6);   // its default nickname and its hot spot
        AppHost.wifi("\"HomeNet-5F2A\"");   // the home network, one of the four the printer sees
    }

    @Test
    public void ownPrinterRenamedHeatedRefusedAndUnbound() throws Exception {
        int user = AppHost.newLoggedInUser("manage@example.com", "secret12");
        Answer bound = new Answer();
        HttpBindPrinterController bind = new HttpBindPrinterController(bound);   // bound on another phone
        bind.setData(printer, user);
        bind.Post();
        bound.await();
        UserPrinterConfigDBHelper db = new UserPrinterConfigDBHelper(AppHost.app());
        db.insert(user, printer, "icon", 0xff0000, 1, "params");   // its colour row

        PrinterListActivity activity = Robolectric.buildActivity(PrinterListActivity.class).setup().get();
        ListView list = activity.<PullToRefreshListView>findViewById(R.id.lv_printer).getRefreshableView();
        assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());   // placeholders
        String idle = activity.getString(R.string.printerStatus_free);
        assertTrue(AppHost.waitFor(() -> shown(list).equals(hiiBot + "/" + idle + "/own;"), 15000));

        tap(list);
        click(R.id.btn_nickname);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_content)).setText("Workshop");
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHost.waitFor(() -> shown(list).equals("Workshop/" + idle + "/own;"), 10000));
        assertTrue(linked(user).contains("\"nickName\":\"Workshop\""));

        Thread.sleep(1000);   // the list takes a second tap on the same row only after a second
        tap(list);
        click(R.id.btn_4);    // an idle printer offers start heat
        assertTrue(AppHost.waitFor(() -> (int) AppHost.device("status") == 210, 5000));
        String heating = "Workshop/" + activity.getString(R.string.printerStatus_heating) + "/own;";
        String heated = "Workshop/" + activity.getString(R.string.printerStatus_heat_finish) + "/own;";
        // the service's next scan (about every ten seconds) shows the heating printer, still under its nickname
        assertTrue(AppHost.waitFor(() -> shown(list).equals(heating) || shown(list).equals(heated), 30000));
        service.operatePrinter("127.0.0.1", Contants.CmdType.PAUSE);   // refused by a heating printer
        assertTrue(AppHost.waitFor(() -> activity.getString(R.string.toast_error_printer_status_pause)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));

        tap(list);
        click(R.id.btn_unbind);
        assertTrue(AppHost.waitFor(() -> shown(list).endsWith("/other;"), 10000));
        assertEquals("[]", linked(user));
        try (Cursor rows = db.getReadableDatabase().query(UserPrinterConfigDBHelper.TABLE_NAME, null, null, null,
                null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void newPrinterJoinsTheHomeNetworkAndIsBound() throws Exception {
        int user = AppHost.newLoggedInUser("newprinter@example.com", "secret12");
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet-5F2A", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance(hiiBot, "a0:b1:c2:d3:e4:f5", "[ESS]", -50, 2437)));
        PrinterListActivity activity = Robolectric.buildActivity(PrinterListActivity.class).setup().get();
        ListView own = activity.<PullToRefreshListView>findViewById(R.id.lv_printer).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> shown(own).endsWith("/other;"), 15000));   // none of the user's yet

        activity.findViewById(R.id.btn_new_printer).performClick();
        assertTrue(AppHost.waitFor(() -> activity.findViewById(R.id.lv_new_printer) != null, 5000));
        ListView hotSpots = ((PullToRefreshListView) activity.findViewById(R.id.lv_new_printer)).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> hotSpots.getAdapter().getCount() == 3, 5000));   // header, the printer, footer
        hotSpots.performItemClick(null, 1, 0);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        AppHost.wifi("\"" + hiiBot + "\"");   // joined the hot spot in the settings, then back
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ListView networks = ((PullToRefreshListView) activity.findViewById(R.id.lv_net)).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> networks.getAdapter().getCount() == 6, 5000));   // the printer's four
        networks.performItemClick(null, 1, 0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_content)).setText("home-pass");
        input.findViewById(R.id.btn_ok).performClick();
        click(R.id.custom_dialog_positive);
        assertTrue(AppHost.waitFor(() -> "HomeNet-5F2A".equals(AppHost.device("joinedSsid")), 5000));
        assertEquals("home-pass", AppHost.device("joinedPassword"));

        AppHost.wifi("\"HomeNet-5F2A\"");   // the phone goes back to the home network
        assertTrue(AppHost.waitFor(() -> activity.getString(R.string.toast_bind_done)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(linked(user).contains("\"name\":\"" + printer + "\""));
    }

    /** The rows the list view draws: nickname/status/own when the own tab shows the row's content. */
    private static String shown(ListView list) {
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
        list.performItemClick(null, 1, 0);   // row 0 after the pull-to-refresh header
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The user's printers in the cloud, through the call PrinterListController makes. */
    private static String linked(int user) throws Exception {
        Answer answer = new Answer();
        syncHttpPrinterListController list = new syncHttpPrinterListController(answer);
        list.setUrl("http://www.cloudprint.example:8080/user/linkprinter/list/?user_id=" + user);
        list.HttpURLConnection_Get();
        return answer.await();
    }
}
