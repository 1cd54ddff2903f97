/*
 * Builds StartActivity, then follows each activity it starts until none follows within eight
 * seconds, to find which screen the app reaches. It then prints the printers PrinterService found
 * and draws the showing dialog, or else the activity's window, into a PNG. NATIVE graphics mode
 * makes the drawing produce real pixels.
 */
package com.talnovan.hiibotcube;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.service.PrinterService;
import com.talnovan.hiibotcube.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (run by ./start.sh, not part of the test run): does the host's part only,
 * launches StartActivity, follows each activity it starts as Android would, then writes a PNG of the screen
 * reached (or of the dialog it shows) to target/screen.png and says which screen it is and which printers PrinterService found.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        AppHost.wifi("\"HomeWifi\"");
        PrinterService service = AppHost.printerService();
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // follow returns the next activity, or null when none starts within eight seconds; the
        // last one reached is kept in screen.
        for (Activity next; (next = AppHost.follow(screen, 8000)) != null; ) {
            screen = next;
        }
        // The wait's result is ignored, so an empty list simply prints no printers.
        AppHost.waitFor(() -> !service.getPrinterList().isEmpty(), 8000);
        for (PrinterController printer : service.getPrinterList()) {
            System.out.println("Printer found: " + printer.getPrinter().getNickName() + " at " + printer.getPrinter().getIP());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is drawn only while it is showing; a dismissed latest dialog falls back to the
        // activity's window.
        boolean dialogShown = dialog != null && dialog.isShowing();
        View root = (dialogShown ? dialog.getWindow() : screen.getWindow()).getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + (dialogShown ? " with a dialog" : "")
                + " (picture: " + png.getPath() + ")");
    }
}
