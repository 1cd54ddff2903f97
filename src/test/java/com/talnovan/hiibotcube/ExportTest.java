/*
 * Drives the cube screen's export through MainActivity and its WebView. A tap on the print row
 * asks the page for its model, AppHost.pageExports plays the page's answer, and the app then
 * saves, uploads and moves on to PrintPrinterListActivity. Each test builds a fresh activity
 * through open(), which fills the shared main and web fields, so open() must run before either
 * field is used. The failure paths check the toast and check that no next activity was started.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.activity.PrintPrinterListActivity;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.widget.ColorPickDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** J8 (and J7's colour): the export row asks the page for its STL; the page's answer is saved, uploaded and leads to the printer choice. */
public class ExportTest extends AppTestCase {

    private MainActivity main;
    private WebView web;

    @Test
    public void exportSavesUploadsAndOpensPrinterChoice() throws Exception {
        AppHost.newLoggedInUser("export@example.com", "secret12");
        open();
        main.findViewById(R.id.rv_print).performClick();
        // The last loaded URL shows what the tap asked of the page; for a logged-in user it is the
        // export call rather than the page itself.
        assertEquals("javascript:cyzExportSTL()", shadowOf(web).getLastLoadedUrl());

        String stl = AppHost.box(10, 10, 20);
        AppHost.pageExports(main, stl);
        // A one-slot array lets the lambda hand the intent out; getNextStartedActivity removes the
        // intent it returns, so it is kept from the call that found it instead of being fetched a
        // second time.
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(PrintPrinterListActivity.class.getName(), next[0].getComponent().getClassName());

        StlInfoBean printStl = app.getPrintStl();           // the cloud's answer to the upload
        assertTrue(printStl.getIndex() > 0);
        // The cube exported as 10 by 10 by 20 comes back from the cloud with that size, within
        // 0.001.
        assertArrayEquals(new float[] {10, 10, 20}, printStl.getSize(), 0.001f);
        File saved = new File(Environment.getExternalStorageDirectory(), "lbkjCube/" + printStl.getName());
        // The name is custom_ followed by fourteen digits and .stl, and the file holds the
        // exported text byte for byte in UTF-8.
        assertTrue(saved.getName().matches("custom_\\d{14}\\.stl"));
        assertEquals(stl, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void notLoggedInAsksToLogInAndEmptyPageGivesNoCubeToast() throws Exception {
        open();
        main.findViewById(R.id.rv_print).performClick();
        // Without a user the tap shows a dialog and the web view keeps the page URL, so no export
        // call was sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/cube/cube.html", shadowOf(web).getLastLoadedUrl());

        // The page's NULLCUBE answer yields the no-cube toast.
        AppHost.pageExports(main, "NULLCUBE");
        assertEquals(main.getString(R.string.toast_no_cude), ShadowToast.getTextOfLatestToast());
        // A condition that is never true turns waitFor into a plain 200 ms pause, which gives any
        // late activity start a chance to show before the null check.
        AppHost.waitFor(() -> false, 200);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A file where the lbkjCube folder should be: the model can't be saved, and nothing is uploaded. */
    @Test
    public void anUnwritableFolderStopsTheExport() throws Exception {
        AppHost.newLoggedInUser("unwritable@example.com", "secret12");
        File folder = new File(Environment.getExternalStorageDirectory(), "lbkjCube");
        folder.getParentFile().mkdirs();
        // A plain file is created at the folder's path, so the app cannot make its lbkjCube
        // directory there.
        assertTrue(folder.createNewFile());
        try {
            open();
            AppHost.pageExports(main, AppHost.box(10, 10, 10));
            AppHost.waitFor(() -> false, 500);
            assertEquals(main.getString(R.string.toast_progressing_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // The file is removed in finally so that later tests on the same storage can create
            // the folder.
            folder.delete();
        }
    }

    /** J7's Android side: the colour picked in ColorPickDialog reaches the page and the colour button. */
    @Test
    public void pickedColourReachesThePage() throws Exception {
        open();
        main.findViewById(R.id.btn_color).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_color_swatches)).getChildAt(0).performClick();
        assertEquals("javascript:cyzSetCubeColor(\"#e53935\")", shadowOf(web).getLastLoadedUrl());
        // The button background carries the colour with full alpha: 0xFF ahead of the six digits
        // the page received.
        assertEquals(0xFFE53935, ((ColorDrawable) main.findViewById(R.id.btn_color).getBackground()).getColor());

        // Reflection reaches the dialog's listener so that it can be sent a colour no swatch
        // offers.
        Field picked = ColorPickDialog.class.getDeclaredField("mListener");     // a red byte below 0x10
        picked.setAccessible(true);
        ((ColorPickDialog.ColorChangeListener) picked.get(ShadowDialog.getLatestDialog())).colorChange(0xFF0366CC);
        // 0xFF0366CC is written without alpha, in lowercase and with the red byte zero-padded to
        // two digits, which gives #0366cc.
        assertEquals("javascript:cyzSetCubeColor(\"#0366cc\")", shadowOf(web).getLastLoadedUrl());
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the web view exists by
        // the time it is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.web_cube);
    }
}
