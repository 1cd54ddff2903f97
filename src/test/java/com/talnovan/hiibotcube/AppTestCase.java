/*
 * Base of the screen tests. Before each test it readies the print cloud and the printer, puts the
 * phone on "HomeNet" and binds a new PrinterService; after each test it destroys that service.
 */
package com.talnovan.hiibotcube;

import com.garsarel.common.service.PrinterService;
import com.talnovan.hiibotcube.application.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The set-up the app's screen tests share (run under Robolectric, inherited): the stand-ins (the printer idle), the phone on the
 * Wi-Fi network "HomeNet" and PrinterService bound as the system would bind it, stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected PrinterService service;
    protected AppApplication app;

    @Before
    public void startHost() throws Exception {
        // Must run first: the reset and outage calls below go into the classes started here.
        AppHost.startStandIns();
        AppHost.device("reset");   // an idle printer before PrinterService's first scan
        AppHost.outage(0);
        AppHost.wifi("\"HomeNet\"");
        service = AppHost.printerService();
        app = (AppApplication) AppHost.app();
    }

    @After
    public void stopService() {
        // Destroys this test's service so it stops working before the next test binds a new one.
        service.onDestroy();
    }
}
