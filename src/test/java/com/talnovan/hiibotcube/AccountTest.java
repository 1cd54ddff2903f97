/*
 * Drives LoginActivity, RegisterActivity and UserActivity under Robolectric by typing into their
 * fields and tapping their views, and calls UserController and UserCheckUtil directly. The print
 * cloud behind these calls is served by the PrintCloud class that AppHost starts. Each test acts
 * through the small helpers below and then polls with AppHost.waitFor, which keeps idling the main
 * looper, until the toast, the login state, the "share" preferences or PrinterService's user index
 * reach the expected value. A screen that another screen starts is launched with AppHost.follow,
 * because Robolectric records a started intent but does not run the activity. Accounts get new
 * names from unique(), so repeated runs against the same cloud do not register the same name
 * twice.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garsarel.common.module.user.UserOperationListener;
import com.talnovan.hiibotcube.activity.LoginActivity;
import com.talnovan.hiibotcube.activity.RegisterActivity;
import com.talnovan.hiibotcube.activity.UserActivity;
import com.talnovan.hiibotcube.util.UserCheckUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.smssdk.gui.CountryListView;

/** J3-J6: log in, register by e-mail, register and reset by phone, the user screen; UserCheckUtil's rules. */
public class AccountTest extends AppTestCase {

    /**
     * Adding 100000000 to a remainder below 100000000 gives a nine-digit number starting with 1,
     * and substring(1) drops that 1, so the result is always eight digits with leading zeros kept.
     * For example, a remainder of 42 gives 100000042 and then "00000042". "139" plus these eight
     * digits is an eleven-digit phone number, the length that userCheckUtilRules shows checkUser
     * accepting.
     */
    private static String unique() {
        return Long.toString(System.nanoTime() % 100000000L + 100000000L).substring(1);
    }

    /**
     * Resolves the string resource through the application, so assertions compare against the same
     * text the screens put into their toasts and views.
     */
    private String text(int id) {
        return app.getString(id);
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener synchronously, but anything it posts or starts on other
     * threads only shows up after a later waitFor.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Returns null while no toast has been shown, which is why callers write
     * "expected".equals(toast()) inside waitFor conditions.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The preferences file where a successful login stores "userName" and the MD5 password, and
     * from which logout removes them.
     */
    private SharedPreferences saved() {
        return app.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    /** Taps a row of LoginActivity, picks phone or e-mail in RegisterTypeDialog and follows to RegisterActivity. */
    private static RegisterActivity registerScreen(LoginActivity login, int row, int type) throws Exception {
        // The row tap shows a dialog, and the second tap hits a button inside that latest dialog.
        // That button starts RegisterActivity, and follow waits up to 2 s for the intent and
        // launches it. If nothing was started, follow returns null.
        tap(login, row);
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        return AppHost.follow(login, 2000);
    }

    /** The phone steps: number, get code (read from the stand-in's log), code and password twice, submit. */
    private static void phoneSteps(RegisterActivity register, String phone, String password) throws Exception {
        // Clears the log first so that the last SMSSDK entry read below belongs to this code
        // request and not to an earlier test.
        ShadowLog.clear();
        type(register, R.id.edit_phone, phone);
        tap(register, R.id.btn_get_code);
        // The submit-code row only becomes visible once the code request has gone out, so this is
        // the signal that a log entry exists.
        assertTrue(AppHost.waitFor(() -> register.findViewById(R.id.rv_submit_code).getVisibility() == View.VISIBLE, 10000));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The message is used as the failure text as well, so a mismatch shows what was actually
        // sent.
        String sent = logs.get(logs.size() - 1).msg;
        assertTrue(sent, sent.contains(phone));
        type(register, R.id.edit_psw_1, password);
        type(register, R.id.edit_psw_2, password);
        type(register, R.id.edit_code, "1");                       // a wrong code: the SDK's error, the screen free again
        tap(register, R.id.btn_submit_code);
        // The progress dialog is captured right after the submit, so the wait below can check that
        // this same dialog is closed again.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> "verification code is wrong".equals(toast()) && !progress.isShowing(), 10000));
        // The code is the text after the last ": " in the logged message. For example, a message
        // ending in ": 4711" gives "4711".
        type(register, R.id.edit_code, sent.substring(sent.lastIndexOf(": ") + 2));
        // The caller waits for the outcome of this second submit (login or reset) itself.
        tap(register, R.id.btn_submit_code);
    }

    @Test
    public void loginSavesTheUserAndTellsPrinterService() throws Exception {
        String name = "login" + unique() + "@example.com";
        // Registering also logs in. The next three steps undo that in memory, in storage and in
        // posted work, so the test starts logged out with a known account.
        int index = AppHost.newLoggedInUser(name, "secret12");
        app.userController.getUserBean().clear();
        app.userController.clearUserData(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the service's user to -1 means the later index check can only pass if the login
        // itself told PrinterService.
        service.setUser(-1);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_user, name);
        type(login, R.id.edit_psw, "wrong123");
        tap(login, R.id.btn_login);
        // A wrong password must give toast_wrong_user and leave the app logged out.
        assertTrue(AppHost.waitFor(() -> text(R.string.toast_wrong_user).equals(toast()), 10000));
        assertFalse(app.userController.isLogin());

        type(login, R.id.edit_psw, "secret12");
        tap(login, R.id.btn_login);
        // The screen finishing is the sign of success. The toast and the saved values are set by
        // then.
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
        assertEquals(text(R.string.toast_login_success), toast());
        assertEquals(name, saved().getString("userName", ""));
        // The stored password is UserController's pswMD5 of the plain text, not the plain text
        // itself.
        assertEquals(app.userController.pswMD5("secret12"), saved().getString("password", ""));
        // The service hears of the user asynchronously, hence the separate wait.
        assertTrue(AppHost.waitFor(() -> service.getUserIndex() == index, 2000));
    }

    @Test
    public void registerByEmailEndsLoggedIn() throws Exception {
        String email = "mail" + unique() + "@example.com";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = registerScreen(login, R.id.rv_register, R.id.btn_email);

        type(register, R.id.edit_email, email);
        type(register, R.id.edit_email_psw_1, "mailpass1");
        type(register, R.id.edit_email_psw_2, "mailpass2");
        tap(register, R.id.btn_email_submit);
        // Checked without waitFor: the mismatch is reported synchronously inside the click.
        assertEquals(text(R.string.util_psw_not_same), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress dialog closed again
        type(register, R.id.edit_email_psw_2, "mailpass1");
        tap(register, R.id.btn_email_submit);

        assertTrue(AppHost.waitFor(() -> app.userController.isLogin() && register.isFinishing(), 10000));
        assertEquals(email, app.userController.getUserName());
        assertEquals(text(R.string.toast_register_done), toast());
        // RegisterActivity ends with result code 1. The next line hands that result back to
        // LoginActivity, as Android would on return, and LoginActivity finishes on it.
        assertEquals(1, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, 1, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerByPhoneThenResetThePassword() throws Exception {
        String phone = "139" + unique();
        // These extras open the phone registration screen directly, without passing through
        // LoginActivity.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("type", 1).putExtra("user", 1)).setup().get();
        tap(register, R.id.btn_contry);
        Dialog countries = ShadowDialog.getLatestDialog();
        ((EditText) countries.findViewById(R.id.edit_search)).setText("hong");
        CountryListView list = (CountryListView) countries.findViewById(R.id.lv_country);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);    // dark on the dialog's white panel
        assertEquals(app.getResources().getColor(R.color.text_dark), row.getCurrentTextColor());
        // until the SDK's country list has arrived, a tap only gives the "not supported" toast
        assertTrue(AppHost.waitFor(() -> list.performItemClick(null, 0, 0) && !countries.isShowing(), 5000));
        // After the pick, the country button shows the dialling prefix.
        assertEquals("+ 852", ((Button) register.findViewById(R.id.btn_contry)).getText().toString());
        phoneSteps(register, phone, "phonepw1");
        assertTrue(AppHost.waitFor(() -> app.userController.isLogin() && register.isFinishing(), 10000));
        assertEquals(phone, app.userController.getUserName());

        // Clearing the user bean logs out in memory only, so the same account can go through the
        // reset flow next.
        app.userController.getUserBean().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forget row with the phone button opens the reset flow on the same RegisterActivity.
        RegisterActivity reset = registerScreen(login, R.id.rv_forget, R.id.btn_phone);
        phoneSteps(reset, phone, "newpass2");
        assertTrue(AppHost.waitFor(() -> app.userController.isLogin() && reset.isFinishing(), 10000));
        assertEquals(text(R.string.toast_reset_done), toast());

        // Logging in with the new password shows that the reset really changed it in the cloud.
        app.userController.getUserBean().clear();
        type(login, R.id.edit_user, phone);
        type(login, R.id.edit_psw, "newpass2");
        tap(login, R.id.btn_login);
        assertTrue(AppHost.waitFor(() -> app.userController.isLogin() && login.isFinishing(), 10000));
    }

    /** The account check's answer arrives after the user left the phone screen. */
    @Test
    public void leavingWhileTheNumberIsCheckedSendsNoCode() throws Exception {
        // The controller is kept, not only get(), so the test can drive the screen's lifecycle
        // itself.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("type", 1).putExtra("user", 1)).setup();
        ShadowLog.clear();
        type(screen.get(), R.id.edit_phone, "139" + unique());
        tap(screen.get(), R.id.btn_get_code);
        // The screen is destroyed while the number check is still running. The next line just
        // pumps the looper for 1 s so a late answer could arrive.
        screen.pause().stop().destroy();
        AppHost.waitFor(() -> false, 1000);
        // No SMSSDK entry means the late answer did not lead to a code request.
        assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());
    }

    /** UserController: one answer per call, bad input and an unreadable answer reported, a cancel drops one answer only. */
    @Test
    public void userControllerAnswersEachCallOnce() throws Exception {
        // A thread-safe list, because the listener may be called from a thread other than the
        // test's.
        List<String> answers = new CopyOnWriteArrayList<>();
        UserOperationListener listener = new UserOperationListener() {
            @Override
            public void success(int code) {
                answers.add("success " + code);
            }

            @Override
            public void fail(int code) {
                answers.add("fail " + code);
            }
        };
        String name = "once" + unique() + "@example.com";
        app.userController.register(listener, true, name, "secret12");      // registers, then logs in
        assertTrue(AppHost.waitFor(() -> app.userController.isLogin() && !answers.isEmpty(), 10000));
        // Pumps another 300 ms after the first answer, so a second, duplicate answer would show up
        // in the list.
        AppHost.waitFor(() -> false, 300);
        assertEquals(Arrays.asList("success 0"), answers);
        answers.clear();
        // Checked without waiting: a five-character password is rejected before the call returns,
        // with 7001.
        app.userController.resetPSW(listener, true, name, "12345");
        assertEquals(Arrays.asList("fail 7001"), answers);
        answers.clear();

        AppHost.outage(200);                           // a Wi-Fi's sign-in page answers instead of the cloud
        app.userController.userLogin(listener, true);
        assertTrue(AppHost.waitFor(() -> !answers.isEmpty(), 10000));
        // The HTML reply counts as one failure, 7003, and gives exactly one answer.
        assertEquals(Arrays.asList("fail 7003"), answers);
        AppHost.outage(0);
        answers.clear();

        // Only the call right after the cancel loses its answer. The following call still answers
        // once.
        app.userController.loginCancel();
        app.userController.userLogin(listener, true);   // cancelled: its answer is dropped
        app.userController.userLogin(listener, true);
        assertTrue(AppHost.waitFor(() -> !answers.isEmpty(), 10000));
        AppHost.waitFor(() -> false, 300);
        assertEquals(Arrays.asList("success 0"), answers);
    }

    @Test
    public void userScreenShowsTheUserAndLogsOut() throws Exception {
        String name = "user" + unique() + "@example.com";
        int index = AppHost.newLoggedInUser(name, "secret12");
        // The service must know the user before the screen opens, so the screen shows a settled
        // state.
        assertTrue(AppHost.waitFor(() -> service.getUserIndex() == index, 2000));
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(name, ((TextView) user.findViewById(R.id.tv_user)).getText().toString());

        tap(user, R.id.btn_about);
        // The about text starts with the app name. The help text must equal the resource exactly.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText()
                .toString().startsWith(text(R.string.app_name)));
        tap(user, R.id.btn_help);
        assertEquals(text(R.string.dialog_msg_help),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString());

        tap(user, R.id.btn_logout);
        assertTrue(AppHost.waitFor(user::isFinishing, 10000));
        assertEquals(text(R.string.toast_logout_done), toast());
        assertFalse(app.userController.isLogin());
        // Logout removes the key from the preferences instead of blanking it.
        assertFalse(saved().contains("userName"));
        // The service is told asynchronously and falls back to -1.
        assertTrue(AppHost.waitFor(() -> service.getUserIndex() == -1, 2000));
    }

    @Test
    public void userCheckUtilRules() {
        // Checks the edges: type 1 accepts eleven digits and rejects ten; type 2 accepts dots, "+"
        // and subdomains but rejects a host without a dot. Passwords of five and seventeen
        // characters fail the length check, six pass, and two different passwords report the
        // mismatch. "done" is the success answer.
        assertEquals("done", UserCheckUtil.checkUser(app, 1, "13912345678"));
        assertEquals(text(R.string.util_phone_error), UserCheckUtil.checkUser(app, 1, "1391234567"));
        assertEquals("done", UserCheckUtil.checkUser(app, 2, "first.last+x@mail.example.com"));
        assertEquals(text(R.string.util_email_error), UserCheckUtil.checkUser(app, 2, "name@host"));

        assertEquals(text(R.string.util_psw_length_error), UserCheckUtil.checkPassword(app, "12345", "12345"));
        assertEquals(text(R.string.util_psw_length_error),
                UserCheckUtil.checkPassword(app, "12345678901234567", "12345678901234567"));
        assertEquals("done", UserCheckUtil.checkPassword(app, "123456", "123456"));
        assertEquals(text(R.string.util_psw_not_same), UserCheckUtil.checkPassword(app, "123456", "123457"));
    }
}
