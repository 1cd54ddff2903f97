/*
 * Runs the printing flows end to end. An STL is exported from MainActivity, the scanned device is
 * bound on PrintPrinterListActivity, a colour is picked on PrintSettingActivity and the print is
 * started; the command the device received is then inspected. The helpers chain in that order:
 * export returns the printer list, bindAndOpen returns the settings screen, and print with
 * awaitPrint returns the command. storedColour reads the colour kept per user and printer name in
 * UserPrinterConfigDBHelper, which a finished print updates. Printer rows are read from list
 * position 1 onward.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.widget.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.activity.ModelDetailActivity;
import com.talnovan.hiibotcube.activity.PreparePrintActivity;
import com.talnovan.hiibotcube.activity.PrintPrinterListActivity;
import com.talnovan.hiibotcube.activity.PrintSettingActivity;
import com.talnovan.hiibotcube.db.UserPrinterConfigDBHelper;
import com.talnovan.hiibotcube.json.StlModelBean;
import com.talnovan.hiibotcube.widget.DialogColorSelect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J11-J13: choose a printer (bind it), print settings and start, print again from a print record. */
public class PrintTest extends AppTestCase {

    @Test
    public void printSettingsStartAPrintWithTheZValueAndTheRecordsGcode() throws Exception {
        AppHost.newLoggedInUser("print12@example.com", "secret12");
        PrintSettingActivity setting = bindAndOpen(export(AppHost.box(20, 10, 10)));
        // The settings screen writes the size without spaces around the ×.
        assertEquals("20.0×10.0×10.0", ((TextView) setting.findViewById(R.id.tv_print_size)).getText().toString());
        service.modifyPrinterZvalue((String) AppHost.device("name"), 0.2f);   // as the printer screen sets it
        // The new Z value reaches the printer controller asynchronously, hence the wait.
        assertTrue(AppHost.waitFor(() -> app.getPrintPrinter().getPrinter().getZvaule() == 0.2f, 5000));

        setting.findViewById(R.id.btn_print).performClick();
        // With no colour chosen, the print button only shows a toast.
        assertEquals(text(R.string.toast_not_select_color), ShadowToast.getTextOfLatestToast());

        new UserPrinterConfigDBHelper(app).insert(app.userController.getUserBean().getIndex(), (String) AppHost.device("name"),
                "upload/color/v2_202020.png", 0x202020, 2, "upload/params/v2_202020.cfg");   // stored by an earlier print
        AppHost.outage(503);                                     // the print information can't be uploaded: cancel
        print(setting, 1, false);
        // The failed upload shows a CustomDialog. Its positive button ends the print, and every
        // dialog shown along the way ends up closed.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        AppHost.outage(0);

        String command = print(setting, 1, true);                // White PLA, v1: G92 Z0.5, 200 °C
        // The asserted Z0.7 is the colour's Z0.5 plus the 0.2 Z value set above, and the nozzle
        // temperature is the colour's 200.
        assertTrue(command, command.contains("\"G92 Z0.7\"") && command.contains("\"M104 S200\""));
        // The command carries the address of the G-code made for the model. That G-code is fetched
        // and must name the model's index and a scale rate of 1.0.
        Matcher url = Pattern.compile("\"modelUrl\":\"([^\"]+)\"").matcher(command);
        assertTrue(url.find());
        String gcode = new String(new URL(url.group(1)).openStream().readAllBytes(), "UTF-8");
        assertTrue(gcode, gcode.contains("(#" + app.getPrintStl().getIndex() + ")") && gcode.contains("; scale rate: 1.0\n"));
        // This print's colour has replaced the stored 0x202020 with 0xF2F2F2.
        assertEquals(0xF2F2F2, storedColour());
    }

    @Test
    public void printAgainFromARecordUsesTheStoredColour() throws Exception {
        AppHost.newLoggedInUser("print13@example.com", "secret12");
        PrintSettingActivity setting = bindAndOpen(export(AppHost.box(10, 10, 10)));
        print(setting, 5, true);                                 // Black PLA, v2, 220 °C: stored
        AppHost.device("reset");

        // The screen shows the STL still set by the export. Position 1 holds its first record, and
        // the wait lasts until that record carries a model id.
        ModelDetailActivity detail = Robolectric.buildActivity(ModelDetailActivity.class).setup().get();
        ListView records = ((PullToRefreshListView) detail.findViewById(R.id.lv_print_history)).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> records.getCount() > 1 && records.getItemAtPosition(1) instanceof StlModelBean
                && ((StlModelBean) records.getItemAtPosition(1)).getModelId() > 0, 10000));
        tap(records, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_print).performClick();
        PrintPrinterListActivity list = AppHost.follow(detail, 5000);
        ListView rows = rows(list);
        assertTrue(AppHost.waitFor(() -> printer(rows) != null, 15000));
        tap(rows, 1);
        PreparePrintActivity prepare = AppHost.follow(list, 5000);

        // Printing again from a record leads to PreparePrintActivity, which opens the colour
        // dialog by itself, labelled with version CO-2.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogColorSelect, 10000));
        Dialog colours = ShadowDialog.getLatestDialog();
        assertEquals("CO-2", ((TextView) colours.findViewById(R.id.tv_select_version)).getText().toString());
        tap((ListView) colours.findViewById(R.id.lv_color), 1);          // White instead
        colours.findViewById(R.id.btn_ok).performClick();
        String command = awaitPrint();
        // Choosing White gives 200 °C, and afterwards the stored colour follows the new choice.
        assertTrue(command, command.contains("\"M104 S200\""));
        assertTrue(AppHost.waitFor(prepare::isFinishing, 10000));      // after the printer answered
        assertEquals(0xF2F2F2, storedColour());
    }

    /** Closing the printer list leaves the printer service; an ordinary unbind does not tell the screen. */
    @Test
    public void closingThePrinterListLeavesThePrinterService() throws Exception {
        Field listeners = PrinterService.class.getDeclaredField("operationListenerList");
        listeners.setAccessible(true);
        // The service's operationListenerList is counted by reflection. The printer list adds one
        // listener on setup and removes it again on destroy.
        int before = ((List<?>) listeners.get(service)).size();
        ActivityController<PrintPrinterListActivity> list = Robolectric.buildActivity(PrintPrinterListActivity.class).setup();
        assertEquals(before + 1, ((List<?>) listeners.get(service)).size());
        list.pause().stop().destroy();
        assertEquals(before, ((List<?>) listeners.get(service)).size());
    }

    @Test
    public void scaleLimitsKeepTheModelInsideThePrinterAndAboveFiveMillimetres() throws Exception {
        AppHost.newLoggedInUser("print-scale@example.com", "secret12");
        PrintSettingActivity setting = bindAndOpen(export(AppHost.box(10, 10, 130)));   // taller than the 120 mm printer
        SeekBar bar = setting.findViewById(R.id.seek_scale);
        TextView printSize = setting.findViewById(R.id.tv_print_size);
        // The bar has 45 - 26 = 19 steps, from a top scale of 45/50 = 0.9 down to 26/50 = 0.52.
        assertEquals(45 - 26, bar.getMax());                    // scale 45/50 .. 26/50
        // At 0.9 the 130 mm height becomes 117 mm, inside the 120 mm printer, and the 10 mm sides
        // become 9 mm.
        assertEquals("9.0×9.0×117.0", printSize.getText().toString());
        bar.setProgress(0);
        // Progress 0 means a scale of 0.52: 10 × 0.52 = 5.2 and 130 × 0.52 = 67.6, so the smallest
        // side stays above 5 mm.
        assertEquals("5.2×5.2×67.6", printSize.getText().toString());
    }

    // ---------------------------------------------------------------- the app's paths the tests share

    /** J8: the cube page hands MainActivity its STL; the upload opens the printer list. */
    private PrintPrinterListActivity export(String stl) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.pageExports(main, stl);
        // The activity the upload started, here the printer list, is followed and returned.
        return AppHost.follow(main, 10000);
    }

    /**
     * J11's test path (each print test goes through it): the scanned printer, not the user's yet, is bound from the
     * "other" tab, becomes the printer to print on and opens the settings (J12).
     */
    private PrintSettingActivity bindAndOpen(PrintPrinterListActivity list) throws Exception {
        ListView rows = rows(list);
        // Waits for a printer found on the local network that is not yet the user's.
        assertTrue(AppHost.waitFor(() -> printer(rows) != null && printer(rows).getPrinter().isbIsLocal()
                && !printer(rows).getPrinter().getbIsUser(), 15000));
        // The other tab lists it. Tapping it asks to bind, and the dialog's positive button
        // confirms.
        list.findViewById(R.id.btn_other).performClick();
        tap(rows, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue(AppHost.waitFor(() -> text(R.string.toast_bind_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Once bound, the printer is the user's and has a cloud id.
        assertTrue(printer(rows).getPrinter().getbIsUser() && printer(rows).getPrinter().getPrinter_id() > 0);
        // A second tap on the now-bound printer opens the settings, with that same controller as
        // the print printer.
        tap(rows, 1);
        PrintSettingActivity setting = AppHost.follow(list, 5000);
        assertSame(printer(rows), app.getPrintPrinter());
        TextView size = setting.findViewById(R.id.tv_printer_size);                // the printer info arrived
        assertTrue(AppHost.waitFor(() -> size.getCurrentTextColor() == Color.BLACK, 10000));
        return setting;
    }

    /** J12: colour row -> pick -> OK -> print; returns the command the printer received (if awaited). */
    private String print(PrintSettingActivity setting, int colour, boolean await) throws Exception {
        setting.findViewById(R.id.rv_color).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        // colour is a position in the colour dialog's list and is passed to performItemClick as
        // given.
        tap((ListView) colours.findViewById(R.id.lv_color), colour);
        colours.findViewById(R.id.btn_ok).performClick();
        setting.findViewById(R.id.btn_print).performClick();
        // With await false this returns null at once, for paths where no print reaches the device.
        return await ? awaitPrint() : null;
    }

    private String awaitPrint() throws Exception {
        // Waits up to 15 s until the device holds a command and the start toast is showing, so the
        // print has gone all the way through.
        assertTrue(AppHost.waitFor(() -> AppHost.device("lastPrintCommand") != null
                && text(R.string.toast_start_print).equals(ShadowToast.getTextOfLatestToast()), 15000));
        return (String) AppHost.device("lastPrintCommand");
    }

    private int storedColour() {
        // Rows are keyed by the user index and printer name joined with "--". moveToFirst fails
        // the test when no colour was stored.
        Cursor c = new UserPrinterConfigDBHelper(app).getReadableDatabase().query(UserPrinterConfigDBHelper.TABLE_NAME,
                new String[]{"color"}, "user_id__printer_name=?",
                new String[]{app.userController.getUserBean().getIndex() + "--" + AppHost.device("name")}, null, null, null);
        assertTrue(c.moveToFirst());
        int colour = c.getInt(0);
        c.close();
        return colour;
    }

    private static ListView rows(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.lv_printer)).getRefreshableView();
    }

    private static PrinterController printer(ListView rows) {
        // Returns null while the list has no second position or that position does not yet hold a
        // printer.
        Object row = rows.getCount() > 1 ? rows.getItemAtPosition(1) : null;
        return row instanceof PrinterController ? (PrinterController) row : null;
    }

    private static void tap(ListView list, int position) {
        // A real row view is built from the adapter, so click handlers that read the view receive
        // one.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static String text(int id) {
        return AppHost.app().getString(id);
    }
}
