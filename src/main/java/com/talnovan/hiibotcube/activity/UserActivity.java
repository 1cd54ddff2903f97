/*
 * Shows the logged-in user's name and offers about, help and logout actions. About and help open
 * the same single-button dialog with different text. Logout goes through userController, and its
 * result is posted to MyHandler, which shows a toast and closes the screen only on success.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsarel.common.module.user.UserOperationListener;
import com.garsarel.common.widget.CustomDialog;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;

import java.lang.ref.WeakReference;

public class UserActivity extends Activity {
    AppApplication globalApp;
    MyHandler myHandler;

    /**
     * Message codes for the logout callback.
     */
    private static final int LOGOUT_DONE = 1;
    private static final int LOGOUT_FAIL = 2;

    TextView tv_user;
    Button btn_close;
    Button btn_about;
    Button btn_help;
    Button btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        globalApp = (AppApplication)getApplication();
        myHandler = new MyHandler(this);
        initView();
    }

    private void initView(){
        tv_user = (TextView)findViewById(R.id.tv_user);
        // The name is read once when the view is built, so it does not change while the screen is
        // open.
        String user = globalApp.userController.getUserName();
        tv_user.setText(user);

        // Close only finishes this screen and leaves the login state as it is.
        btn_close = (Button)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_about = (Button)findViewById(R.id.btn_about);
        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAboutRequest();
            }
        });

        btn_help = (Button)findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHelpRequest();
            }
        });

        btn_logout = (Button)findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLogoutRequest();
            }
        });
    }

    private void handleLogoutRequest(){
        // Nothing happens when there is no controller or no logged-in user: no request, toast or
        // dialog.
        if (globalApp.userController!=null && globalApp.userController.isLogin()){
            globalApp.userController.userLogout(new UserOperationListener() {
                @Override
                public void success(int resultCode) {
                    Message message = new Message();
                    message.what = LOGOUT_DONE;
                    myHandler.sendMessage(message);
                }

                @Override
                public void fail(int errorCode) {
                    Message message = new Message();
                    message.what = LOGOUT_FAIL;
                    myHandler.sendMessage(message);
                }
            });
        }
    }

    private void handleHelpRequest(){
        showInfoDialog(getString(R.string.dialog_title_help), getString(R.string.dialog_msg_help));
    }

    private void handleAboutRequest(){
        // Starts empty, so if the package lookup fails the about text is just the app name
        // followed by a space.
        String version = "";
        try {
            // versionName comes from this app's own package info, looked up with no flags.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        showInfoDialog(getString(R.string.dialog_title_about), getString(R.string.app_name) + " " + version);
    }

    /**
     * The single button only closes the dialog; the choice is not used for anything else.
     */
    private void showInfoDialog(String title, String message){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void handleLogoutResult(boolean result){
        // On success the screen closes after the toast; on failure it stays open so logout can be
        // tried again.
        if(result){
            globalApp.showToast(getString(R.string.toast_logout_done));
            finish();
        }else{
            globalApp.showToast(getString(R.string.toast_logout_fail));
        }
    }


    /**
     * Keeps a weak reference so queued logout results don't keep the activity alive. LOGOUT_FAIL
     * falls through to default, which adds nothing.
     */
    private static class MyHandler extends Handler {

        WeakReference<UserActivity> mActivity;

        MyHandler(UserActivity activity){
            mActivity = new WeakReference<UserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserActivity theActivity = mActivity.get();
            switch (msg.what){
                case LOGOUT_DONE:
                    theActivity.handleLogoutResult(true);
                    break;
                case LOGOUT_FAIL:
                    theActivity.handleLogoutResult(false);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
