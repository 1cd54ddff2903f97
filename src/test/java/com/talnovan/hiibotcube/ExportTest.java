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

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.utils.FastJsonTools;
import com.talnovan.hiibotcube.Http.HttpHistoryController;
import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.activity.PrintPrinterListActivity;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.json.HistoryResponseJson;
import com.talnovan.hiibotcube.json.StlInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** J8 (and J7's colour): the export row asks the page for its STL; the page's answer is saved, uploaded and leads to the printer choice. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private PrinterService service;
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
        AppHost.wifi("\"HomeNet\"");
        service = AppHost.printerService();
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    @Test
    public void exportSavesUploadsAndOpensPrinterChoice() throws Exception {
        int user = AppHost.newLoggedInUser("export@example.com", "secret12");
        open();
        main.findViewById(R.id.rv_print).performClick();
        assertEquals("javascript:cyzExportSTL()", shadowOf(web).getLastLoadedUrl());

        String stl = cubes(2);
        pageAnswers(stl);
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(PrintPrinterListActivity.class.getName(), next[0].getComponent().getClassName());

        StlInfoBean printStl = ((AppApplication) AppHost.app()).getPrintStl();
        assertArrayEquals(new float[] {10, 10, 20}, printStl.getSize(), 0.001f);
        File saved = new File(Environment.getExternalStorageDirectory(), "lbkjCube/" + printStl.getName());
        assertTrue(saved.getName().matches("custom_\\d{14}\\.stl"));
        assertEquals(stl, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // the cloud holds it, as the app's own history list call shows
        String[] answer = new String[1];
        HttpHistoryController list = new HttpHistoryController(new HttpCallBack() {
            public void finish(String s) {
                answer[0] = s;
            }

            public void error() {
                answer[0] = "";
            }
        }, user);
        list.setData(1, 20);
        list.Get();
        assertTrue(AppHost.waitFor(() -> answer[0] != null, 10000));
        HistoryResponseJson json = FastJsonTools.createJsonBean(answer[0], HistoryResponseJson.class);
        assertEquals(1, json.count);
        assertEquals(printStl.getIndex(), json.items.get(0).index);
        assertArrayEquals(new float[] {10, 10, 20},
                new float[] {json.items.get(0).sizeX, json.items.get(0).sizeY, json.items.get(0).sizeZ}, 0.001f);
    }

    @Test
    public void notLoggedInAsksToLogInAndEmptyPageGivesNoCubeToast() throws Exception {
        open();
        main.findViewById(R.id.rv_print).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/cube/cube.html", shadowOf(web).getLastLoadedUrl());

        pageAnswers("NULLCUBE");
        assertEquals(main.getString(R.string.toast_no_cude), ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> false, 200);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** J7's Android side: the colour picked in ColorPickDialog reaches the page and the colour button. */
    @Test
    public void pickedColourReachesThePage() throws Exception {
        open();
        main.findViewById(R.id.btn_color).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_color_swatches)).getChildAt(0).performClick();
        assertEquals("javascript:cyzSetCubeColor(\"#e53935\")", shadowOf(web).getLastLoadedUrl());
        assertEquals(0xFFE53935, ((ColorDrawable) main.findViewById(R.id.btn_color).getBackground()).getColor());
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.web_cube);
    }

    /** The page's call of cubeOperation.exportSTL(text) on the interface MainActivity registered. */
    private void pageAnswers(String text) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("cubeOperation");
        Method export = js.getClass().getMethod("exportSTL", String.class);
        export.setAccessible(true);
        export.invoke(js, text);
    }

    /** ASCII STL of n stacked 10 mm cubes, 12 facets a cube, as cube.html writes it. */
    private static String cubes(int n) {
        StringBuilder s = new StringBuilder("solid cube\n");
        int[][] corner = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int c = 0; c < n; c++) {
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    String[] v = new String[4];
                    for (int k = 0; k < 4; k++) {
                        int[] p = new int[3];
                        p[axis] = side;
                        p[(axis + 1) % 3] = corner[k][0];
                        p[(axis + 2) % 3] = corner[k][1];
                        v[k] = "vertex " + p[0] * 10 + " " + p[1] * 10 + " " + (p[2] + c) * 10;
                    }
                    int[] normal = new int[3];
                    normal[axis] = 2 * side - 1;
                    for (int[] t : new int[][] {{0, 1, 2}, {0, 2, 3}}) {
                        s.append("facet normal ").append(normal[0]).append(' ').append(normal[1]).append(' ')
                                .append(normal[2]).append("\n outer loop\n  ").append(v[t[0]]).append("\n  ")
                                .append(v[t[1]]).append("\n  ").append(v[t[2]]).append("\n endloop\nendfacet\n");
                    }
                }
            }
        }
        return s.append("endsolid cube\n").toString();
    }
}
