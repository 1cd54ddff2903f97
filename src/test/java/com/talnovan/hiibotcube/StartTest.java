/*
 * Checks that StartActivity, after its checks, hands over to MainActivity and finishes itself,
 * both with no user and with a user whose saved credentials log in on start.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.activity.StartActivity;
import com.talnovan.hiibotcube.application.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the start screen checks the network and the version, logs in with saved credentials and opens MainActivity. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutSavedUserStartEndsInMainActivity() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(AppHost.follow(start, 10000) instanceof MainActivity);
        // Start must have finished itself so that back does not return to it.
        assertTrue(start.isFinishing());
    }

    @Test
    public void savedCredentialsLogInOnStart() throws Exception {
        int index = AppHost.newLoggedInUser("start@example.com", "secret12");
        AppApplication app = (AppApplication) AppHost.app();
        // The in-memory user is cleared so that only the saved credentials can log in on start.
        app.userController.getUserBean().clear();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertTrue(AppHost.follow(start, 10000) instanceof MainActivity);
        assertTrue(app.userController.isLogin());
        // The user logged in on start must be the one created, with the same index.
        assertEquals(index, app.userController.getUserBean().getIndex());
    }
}
