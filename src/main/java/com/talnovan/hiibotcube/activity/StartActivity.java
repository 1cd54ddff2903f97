/*
 * Runs the launch sequence. With a network it checks for a new app version; after no update or a
 * declined update it tries an automatic login from stored user data, then opens MainActivity.
 * Without a network, without stored data or after any login result it goes straight to
 * MainActivity, and declining a forced update closes this screen without going on. Version and
 * login callbacks are posted as Messages to MyHandler, which calls back into the activity.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.garsarel.common.module.user.UserOperationListener;
import com.garsarel.common.module.versionCheck.VersionController;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.util.NetworkUtils;

import java.lang.ref.WeakReference;

public class StartActivity extends Activity {

    /**
     * Message codes sent by the version and login callbacks to MyHandler.
     */
    private static final int LOGIN_OK = 1;
    private static final int LOGIN_FAIL = 2;
    private static final int TIME_OUT = 3;
    private static final int NO_NEW_VERSION = 4;
    private static final int UPDATE_CANCEL = 5;
    private static final int FORCE_UPDATE_CANCEL = 6;

    MyHandler myhandler;
    AppApplication globalApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        globalApp = (AppApplication)getApplication();
        myhandler = new MyHandler(this);

        prepareApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The down event of any key, Back included, ends the screen and kills the whole app
        // process instead of returning anywhere.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }


    private void prepareApp(){
        if (checkNet()){
            checkVersion();
        }else {
            goToMainActivity();
        }
    }

    private void initUser(){
        if (globalApp!=null){
            // readUserData reports whether stored login data exists. Only then is a login
            // attempted, and its result arrives through MyHandler.
            if (globalApp.userController.readUserData(this)){
                globalApp.userController.userLogin(userOperationListener,true);
            }else{
                goToMainActivity();
            }
        }
    }

    private void handleLoginResult(boolean result){
        // A failed login still opens MainActivity, only with a toast first.
        if (!result){
            globalApp.showToast(getString(R.string.toast_login_tip));
        }
        goToMainActivity();
    }

    private void goToMainActivity(){
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    private void AppFinish(){
        finish();
    }

    private void checkVersion(){
        // The controller runs the check; this screen only reacts to its three outcomes, each
        // forwarded as a Message.
        VersionController versionController = new VersionController(this);
        versionController.setVersionListener(new VersionController.VersionControlListener() {
            @Override
            public void noNewVersion() {
                Message message = new Message();
                message.what = NO_NEW_VERSION;
                myhandler.sendMessage(message);
            }

            @Override
            public void updateCancel() {
                Message message = new Message();
                message.what = UPDATE_CANCEL;
                myhandler.sendMessage(message);
            }

            @Override
            public void forceUpdateCancel() {
                Message message = new Message();
                message.what = FORCE_UPDATE_CANCEL;
                myhandler.sendMessage(message);
            }
        });
        versionController.startCheckVersion();
    }

    private boolean checkNet(){
        boolean checkResult = false;
        String netInfo = NetworkUtils.getNetStatus(this);
        // NetworkUtils returns "done" when the network check passes and otherwise a message, which
        // is shown before the offline path is taken.
        if ("done".equals(netInfo)){
            checkResult = true;
        }else {
            globalApp.showToast(netInfo);
        }
        return checkResult;
    }

    UserOperationListener userOperationListener = new UserOperationListener() {
        @Override
        public void success(int resultCode) {
            Message message = new Message();
            message.what = LOGIN_OK;
            myhandler.sendMessage(message);
        }

        @Override
        public void fail(int errorCode) {
            Message message = new Message();
            message.what = LOGIN_FAIL;
            myhandler.sendMessage(message);
        }
    };

    /**
     * Holds the activity weakly so pending messages don't keep it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<StartActivity> mActivity;

        MyHandler(StartActivity activity){
            mActivity = new WeakReference<StartActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartActivity theActivity = mActivity.get();
            switch (msg.what){
                // No new version and a declined optional update both go on to login, while a
                // declined forced update ends the screen.
                case NO_NEW_VERSION:
                case UPDATE_CANCEL:
                    theActivity.initUser();
                    break;
                case FORCE_UPDATE_CANCEL:
                    theActivity.AppFinish();
                    break;
                case LOGIN_OK:
                    theActivity.handleLoginResult(true);
                    break;
                case LOGIN_FAIL:
                    theActivity.handleLoginResult(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
