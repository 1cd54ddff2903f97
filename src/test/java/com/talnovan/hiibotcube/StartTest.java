package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsarel.common.service.PrinterService;
import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.activity.StartActivity;
import com.talnovan.hiibotcube.application.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the start screen checks the network and the version, logs in with saved credentials and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private PrinterService service;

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
    public void withoutSavedUserStartEndsInMainActivity() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(AppHost.follow(start, 10000) instanceof MainActivity);
        assertTrue(start.isFinishing());
    }

    @Test
    public void savedCredentialsLogInOnStart() throws Exception {
        int index = AppHost.newLoggedInUser("start@example.com", "secret12");
        AppApplication app = (AppApplication) AppHost.app();
        app.userController.getUserBean().clear();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertTrue(AppHost.follow(start, 10000) instanceof MainActivity);
        assertTrue(app.userController.isLogin());
        assertEquals(index, app.userController.getUserBean().getIndex());
    }
}
