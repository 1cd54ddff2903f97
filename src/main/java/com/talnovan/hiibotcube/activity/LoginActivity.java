/*
 * Signs a user in. handleLogin copies the two fields into the shared userController and starts
 * userLogin, whose listener posts LOGIN_SUCCESS or LOGIN_FAIL to MyHandler so the outcome is shown
 * on that handler's thread. Register and forgot-password both open RegisterTypeDialog in different
 * modes, and the choice made there starts RegisterActivity for a result.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.user.UserOperationListener;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.widget.RegisterTypeDialog;

import java.lang.ref.WeakReference;

public class LoginActivity extends Activity {

	AppApplication globalApp;

	Button btn_close;

	Button btn_login;
    RelativeLayout rv_register,rv_forget;

	EditText edit_user, edit_psw;

	RegisterTypeDialog registerTypeDialog;

	/**
	 * Built during field initialization, on the thread that constructs the activity, so
	 * handleMessage runs on that thread's looper whatever thread the login listener is called
	 * from.
	 */
	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		globalApp = (AppApplication)this.getApplication();
		initView();
	}

	/**
	 * Any return from RegisterActivity closes this screen too; neither the request code nor the
	 * result code is checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	private void initView() {

		edit_user = (EditText)this.findViewById(R.id.edit_user);
		edit_user.setHint(getString(R.string.layout_edit_username));
		edit_psw = (EditText)this.findViewById(R.id.edit_psw);
		edit_psw.setHint(getString(R.string.layout_edit_psw));

		btn_close = (Button)this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		btn_login = (Button)this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleLogin();
			}
		});

		rv_forget = (RelativeLayout)this.findViewById(R.id.rv_forget);
		rv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleForget();
			}
		});

		rv_register = (RelativeLayout)this.findViewById(R.id.rv_register);
		rv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleRegister();
			}
		});

        // The choice made in the dialog comes back through listener below.
        registerTypeDialog = new RegisterTypeDialog(this,R.style.Dialog_Fullscreen,listener);
	}

	RegisterTypeDialog.Listener listener = new RegisterTypeDialog.Listener() {
		@Override
		public void setRegisterType(int operationType, int registerType) {
			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
			// The dialog's mode picks the screen's operation type, and registerType is passed on
			// unchanged as USER_TYPE. Any other operation type starts RegisterActivity without
			// either extra.
			switch (operationType){
				case RegisterTypeDialog.SHOWTYPE_SIGN_IN: // register
					intent.putExtra(RegisterActivity.OPERATION_TYPE, RegisterActivity.TYPR_REGISTER);
					intent.putExtra(RegisterActivity.USER_TYPE, registerType);
				break;
				case RegisterTypeDialog.SHOWTYPE_RESET_PSW: // forgotten password
					intent.putExtra(RegisterActivity.OPERATION_TYPE, RegisterActivity.TYPE_RESET);
					intent.putExtra(RegisterActivity.USER_TYPE, registerType);
				break;
			}
			// Started for a result only so that onActivityResult can close this screen when it
			// returns.
			startActivityForResult(intent,1);
		}
	};

	private void handleLogin(){
		// Only null text returns early here; empty strings are still handed to the user
		// controller.
		if(edit_user.getText()==null||edit_psw.getText()==null)
			return;
        globalApp.userController.setUserName(edit_user.getText().toString());
        globalApp.userController.setUserPsw(edit_psw.getText().toString());

		globalApp.userController.userLogin(new UserOperationListener() {
			@Override
			public void success(int code) {
				Message message = new Message();
				message.what = LOGIN_SUCCESS;
				myHandler.sendMessage(message);
			}

			@Override
			public void fail(int errorCode) {
				Message message = new Message();
				// The int code is boxed into obj here and unboxed again in handleMessage.
				message.obj = errorCode;
				message.what = LOGIN_FAIL;
				myHandler.sendMessage(message);
			}
		},true);
	}

	private void handleRegister(){
		registerTypeDialog.show(RegisterTypeDialog.SHOWTYPE_SIGN_IN);
	}

	private void handleForget(){
		registerTypeDialog.show(RegisterTypeDialog.SHOWTYPE_RESET_PSW);
	}

	private void showLoginSuccess(){
		globalApp.showToast(getString(R.string.toast_login_success));
		// Success closes the screen; a failure keeps it open for another attempt.
		finish();
	}

	private void showLoginFail(int errorCode){

		// User name, password length and response errors share one toast, and LOGIN_HTTP_ERROR
		// shows a network toast. Any other code shows nothing.
		if(errorCode==Contants.PSW_LENGTH_ERROR||errorCode==Contants.USER_NAME_ERROR||errorCode==Contants.HTTP_RESPONSE_ERROR){
			globalApp.showToast(getString(R.string.toast_wrong_user));
		}else if(errorCode == Contants.LOGIN_HTTP_ERROR){
			globalApp.showToast(getString(R.string.toast_http_error));
		}
	}


	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = 2;

	/**
	 * Holds the activity weakly so a pending login result doesn't keep a closed screen in memory.
	 */
	private static class MyHandler extends Handler {
		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity Activity) {
			mActivity = new WeakReference<LoginActivity>(Activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = mActivity.get();
			switch (msg.what) {
			case LOGIN_SUCCESS:
				activity.showLoginSuccess();
				break;
			case LOGIN_FAIL:
				activity.showLoginFail((Integer) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
