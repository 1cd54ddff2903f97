/*
 * Makes the cloud offer a newer release and checks the start screen's update notice both ways.
 * Accepting must download the file and start the package installer; cancelling a forced update
 * must finish the start screen. tearDown withdraws the release so later tests see none.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.talnovan.hiibotcube.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** J2: a newer release in the cloud (the app is versionCode 1) gives UpdateApkManager's notice at the start. */
public class UpdateTest extends AppTestCase {

    private StartActivity start;

    @After
    public void tearDown() throws Exception {
        // PrintCloud is in the default package, which a named package cannot import, so it is
        // reached by reflection.
        Class.forName("PrintCloud").getMethod("clearRelease").invoke(null);
    }

    /** The cloud offers release 200.2.0; the start screen shows the notice. */
    private Dialog noticeFor(boolean force) throws Exception {
        // Release index 7, version 200.2.0, with the force flag set by the caller.
        Class.forName("PrintCloud").getMethod("setRelease", int.class, String.class, boolean.class)
                .invoke(null, 7, "200.2.0", force);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDownloadsTheReleaseAndStartsTheInstaller() throws Exception {
        Dialog notice = noticeFor(false);
        assertEquals("有新版本，是否立即更新？",
                ((TextView) notice.findViewById(R.id.custom_dialog_message)).getText().toString());

        notice.findViewById(R.id.custom_dialog_positive).performClick();
        Intent[] installer = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        assertTrue(AppHost.waitFor(() -> (installer[0] = shadowOf(start).getNextStartedActivity()) != null, 10000));

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(installer[0].getData().getPath());
        // The file must be saved in the lbkjCube folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "lbkjCube"), apk.getParentFile());
        // Compared byte for byte with what the server serves at the release path. The release
        // note's fixed entry time makes every download identical.
        try (InputStream served = new URL("http://127.0.0.1:8080/upload/apk/hiibotcube_200.2.0.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void cancellingAForcedUpdateEndsTheStart() throws Exception {
        noticeFor(true).findViewById(R.id.custom_dialog_negative).performClick();

        assertTrue(AppHost.waitFor(() -> start.isFinishing(), 5000));
        // Cancelling must not open any other activity.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
