/*
 * Drives account registration or password reset for a phone number or an email address, chosen by
 * two intent extras. Phone users pass a local and a server check, receive an SMS code through
 * SMSSDKHelper, then submit the code and a password, and the helper's submitCodeEvent callback
 * starts the register or reset call. Email users go from the checks straight to register or reset.
 * Server callbacks from userController become Messages handled by MyHandler on the thread that
 * created it, and the user, password and country code are kept in fields between these steps.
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
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.user.UserOperationListener;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.util.SMSSDKHelper;
import com.talnovan.hiibotcube.util.UserCheckUtil;
import com.talnovan.hiibotcube.widget.CountryDialog;

import java.lang.ref.WeakReference;

public class RegisterActivity extends Activity {

    /**
     * Intent extra keys and values read by initData. A caller sets OPERATION_TYPE to TYPR_REGISTER
     * or TYPE_RESET and USER_TYPE to USER_PHONE or USER_EMAIL, and missing extras default to phone
     * registration.
     */
    public static final String OPERATION_TYPE = "type";
    public static final int TYPR_REGISTER = 1;
    public static final int TYPE_RESET = 2;
    public static final String USER_TYPE = "user";
    public static final int USER_PHONE = 1;
    public static final int USER_EMAIL = 2;

    /**
     * Message codes passed from the userController callbacks to MyHandler.
     */
    private static final int USER_CHECK_SUCCESS = 1;
    private static final int USER_CHECK_FAIL = 2;
    private static final int USER_OPERATION_DONE = 3;
    private static final int USER_OPERATION_FAIL = 4;

    /**
     * Country id the country dialog opens with until the user picks another one.
     */
    private static final String DEFAULT_COUNTRY_ID = "42";

    Button btn_back;
    TextView tv_title;
    RelativeLayout rv_phone;
    RelativeLayout rv_get_code;
    Button btn_country;
    EditText edit_phone;
    Button btn_get_code;
    RelativeLayout rv_submit_code;
    EditText edit_code;
    EditText edit_psw_1;
    EditText edit_psw_2;
    Button btn_submit_code;
    RelativeLayout rv_email;
    EditText edit_email;
    EditText edit_email_psw_1;
    EditText edit_email_psw_2;
    Button btn_email_submit;


    CountryDialog countryDialog;
    /**
     * currentId selects the dialog's entry, while currentCountryCode is the value shown after "+"
     * on btn_country and sent with SMS requests; the code starts from the helper's current
     * country, not from currentId.
     */
    private String currentId = DEFAULT_COUNTRY_ID;
    private String currentCountryCode;
    /**
     * These are set by the request handlers and read later by asynchronous callbacks, so they hold
     * the values from the most recent submit.
     */
    private String currentUser;
    private String currentPSW;

    private int iType;
    private int userType;
    AppApplication globalApp;
    MyHandler myHandler;
    MyProgressDialog progressDialog;
    SMSSDKHelper smssdkHelper = new SMSSDKHelper();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        globalApp = (AppApplication)getApplication();
        progressDialog = new MyProgressDialog(this);
        myHandler = new MyHandler(this);

        // initData must run before initView, because the phone view shows currentCountryCode and
        // initView picks panels and title from iType and userType.
        initSMS();
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        smssdkHelper.unregisterSDK();
        smssdkHelper = null;
        super.onDestroy();
    }

    private void initData(){
        Intent intentIn = getIntent();
        if (intentIn!=null){
            iType = intentIn.getIntExtra(OPERATION_TYPE,TYPR_REGISTER);
            userType = intentIn.getIntExtra(USER_TYPE,USER_PHONE);
        }
        String[] strings = smssdkHelper.getCurrentCountry(this);
        // Index 1 of the helper's country array is the same element the country listener reads
        // from SMSSDK.getCountry and shows after "+".
        currentCountryCode = strings[1];
    }

    private void initView(){
        initPhoneView();
        initEmailView();
        // At most one of the phone and email panels is visible, and a userType other than the two
        // constants hides both.
        rv_phone.setVisibility(USER_PHONE==userType ? View.VISIBLE : View.GONE);
        rv_email.setVisibility(USER_EMAIL==userType ? View.VISIBLE : View.GONE);

        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView)findViewById(R.id.tv_title);
        // Any type other than TYPR_REGISTER gets the reset title.
        if (TYPR_REGISTER==iType){
            tv_title.setText(getString(R.string.layout_title_register));
        }else {
            tv_title.setText(R.string.layout_title_reset);
        }
    }

    /**
     * The phone panel starts on the get-code step, and getCodeEvent later hides it and shows the
     * submit-code step.
     */
    private void initPhoneView(){
        rv_phone = (RelativeLayout)findViewById(R.id.rv_phone);
        initGetCodeView();
        rv_get_code.setVisibility(View.VISIBLE);
        initSubmitCodeView();
        rv_submit_code.setVisibility(View.GONE);
    }

    private void initEmailView(){
        rv_email = (RelativeLayout)findViewById(R.id.rv_email);
        edit_email = (EditText)findViewById(R.id.edit_email);
        edit_email.setHint(getString(R.string.layout_edit_email));
        edit_email_psw_1 = (EditText)findViewById(R.id.edit_email_psw_1);
        edit_email_psw_1.setHint(getString(R.string.layout_edit_psw_1));
        edit_email_psw_2 = (EditText)findViewById(R.id.edit_email_psw_2);
        edit_email_psw_2.setHint(getString(R.string.layout_edit_psw_2));
        btn_email_submit = (Button)findViewById(R.id.btn_email_submit);
        btn_email_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEmailRegisterRequest();
            }
        });
    }

    private void initGetCodeView(){
        rv_get_code = (RelativeLayout)findViewById(R.id.rv_get_code);
        btn_country = (Button)findViewById(R.id.btn_contry);
        edit_phone = (EditText)findViewById(R.id.edit_phone);
        btn_get_code = (Button)findViewById(R.id.btn_get_code);

        btn_country.setText("+ " + currentCountryCode);
        edit_phone.setHint(getString(R.string.layout_edit_phone));

        btn_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCountryRequest();
            }
        });

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGetCodeRequest();
            }
        });
    }

    private void initSubmitCodeView(){
        rv_submit_code = (RelativeLayout)findViewById(R.id.rv_submit_code);
        edit_code = (EditText)findViewById(R.id.edit_code);
        edit_psw_1 = (EditText)findViewById(R.id.edit_psw_1);
        edit_psw_2 = (EditText)findViewById(R.id.edit_psw_2);
        btn_submit_code = (Button)findViewById(R.id.btn_submit_code);

        edit_code.setHint(getString(R.string.layout_edit_code));
        edit_psw_1.setHint(getString(R.string.layout_edit_psw_1));
        edit_psw_2.setHint(getString(R.string.layout_edit_psw_2));

        btn_submit_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSubmitCodeRequest();
            }
        });
    }

    private void initSMS(){
        // A confirmed code starts register or reset with the stored user and password. A sent code
        // switches the phone panel to the code step. Any error closes the progress dialog and
        // shows the helper's description.
        smssdkHelper.registerSDK(this, new SMSSDKHelper.Listener() {
            @Override
            public void submitCodeEvent() {
                if (TYPR_REGISTER==iType){
                    globalApp.userController.register(listener,true,currentUser,currentPSW);
                }else{
                    globalApp.userController.resetPSW(listener,true,currentUser,currentPSW);
                }
            }

            @Override
            public void getCodeEvent() {
                progressDialog.dismiss();
                rv_get_code.setVisibility(View.GONE);
                rv_submit_code.setVisibility(View.VISIBLE);
            }

            @Override
            public void resultError(int status, String des) {
                progressDialog.dismiss();
                globalApp.showToast(des);
            }
        });
        countryDialog = new CountryDialog(this,R.style.Dialog_Fullscreen,countryListener);
    }

    /**
     * The selection and shown code are updated only when SMSSDK knows the chosen id; otherwise the
     * previous code stays.
     */
    CountryDialog.Listener countryListener = new CountryDialog.Listener() {
        @Override
        public void getCountry(String id) {
            currentId = id;
            String[] country = SMSSDK.getCountry(currentId);
            if (country!=null){
                currentCountryCode = country[1];
                btn_country.setText("+ " + currentCountryCode);
            }
        }
    };

    /**
     * UserCheckUtil returns "done" when the input passes its local rules and otherwise a message
     * to show. Only then is the server asked about the user, and its result reaches
     * handleUserCheckResult through MyHandler with the response code in obj.
     */
    private void checkUser(int type,String user){
        String checkInfo = UserCheckUtil.checkUser(this,type,user);
        if ("done".equals(checkInfo)){
            globalApp.userController.userCheck(user, new UserOperationListener() {
                @Override
                public void success(int resultCode) {
                    Message message = new Message();
                    message.what = USER_CHECK_SUCCESS;
                    message.obj = resultCode;
                    myHandler.sendMessage(message);
                }
                @Override
                public void fail(int errorCode) {
                    Message message = new Message();
                    message.what = USER_CHECK_FAIL;
                    message.obj = errorCode;
                    myHandler.sendMessage(message);
                }
            });
        }else {
            // The caller already showed the progress dialog, so a local failure must close it
            // here.
            progressDialog.dismiss();
            globalApp.showToast(checkInfo);
        }
    }

    /**
     * Shared by register and reset for both user types. Success carries no code and is handled as
     * error code 0.
     */
    UserOperationListener listener = new UserOperationListener() {
        @Override
        public void success(int resultCode) {
            Message message = new Message();
            message.what = USER_OPERATION_DONE;
            myHandler.sendMessage(message);
        }

        @Override
        public void fail(int errorCode) {
            Message message = new Message();
            message.what = USER_OPERATION_FAIL;
            message.obj = errorCode;
            myHandler.sendMessage(message);
        }
    };

    private void checkCode(String code){
        progressDialog.setText(getString(R.string.progress_register));
        progressDialog.show();
        smssdkHelper.submitVerificationCode(currentCountryCode,currentUser,code);
    }

    private void handleCountryRequest(){
        countryDialog.show(currentId);
    }

    private void handleGetCodeRequest(){
        progressDialog.setText(getString(R.string.layout_progress_get_code));
        progressDialog.show();
        String phone = edit_phone.getText().toString();
        // The trimmed number is stored for the SMS and register calls that follow.
        currentUser = phone.trim();
        checkUser(USER_PHONE,phone);

    }

    /**
     * No progress dialog is shown until the checks pass, since checkCode shows it; a failed
     * password check or an empty code only shows a toast.
     */
    private void handleSubmitCodeRequest(){
        String psw1 = edit_psw_1.getText().toString();
        String psw2 = edit_psw_2.getText().toString();
        String code = edit_code.getText().toString();
        String checkInfo = UserCheckUtil.checkPassword(this,psw1,psw2);
        if ("done".equals(checkInfo)){
            currentPSW = psw1;
            if (code.length()>0){
                checkCode(code);
            }else {
                globalApp.showToast(getString(R.string.toast_code_error));
            }
        }else{
            globalApp.showToast(checkInfo);
        }
    }

    /**
     * The email address is stored untrimmed, and the progress dialog is shown before validation,
     * so the failure branch must dismiss it.
     */
    private void handleEmailRegisterRequest(){
        progressDialog.setText(getString(R.string.progress__));
        progressDialog.show();
        currentUser = edit_email.getText().toString();
        String email_psw_1 = edit_email_psw_1.getText().toString();
        String email_psw_2 = edit_email_psw_2.getText().toString();
        String checkInfo = UserCheckUtil.checkPassword(this,email_psw_1,email_psw_2);
        if ("done".equals(checkInfo)){
            currentPSW = email_psw_1;
            checkUser(USER_EMAIL,currentUser);
        }else {
            progressDialog.dismiss();
            globalApp.showToast(checkInfo);
        }
    }

    /**
     * result is false when the server check itself failed. For example, registering a user the
     * server reports with a positive code stops with the already-registered toast, and resetting
     * one reported with 0 stops with the no-user toast. Otherwise phone users get an SMS code and
     * email users go straight to register or reset.
     */
    private void handleUserCheckResult(boolean result,int responseCode){
        if (result){
            if (TYPR_REGISTER==iType && responseCode>0){
                progressDialog.dismiss();
                globalApp.showToast(getString(R.string.toast_regist_again));
            }else if(TYPE_RESET==iType && 0==responseCode){
                progressDialog.dismiss();
                globalApp.showToast(getString(R.string.toast_reset_null_user));
            }else if(USER_PHONE==userType){
                if (smssdkHelper != null) {   // null once the screen is destroyed
                    smssdkHelper.getVerificationCode(currentCountryCode,currentUser);
                }
            }else {
                if (TYPR_REGISTER==iType){
                    globalApp.userController.register(listener,true,currentUser,currentPSW);

                }else{
                    globalApp.userController.resetPSW(listener,true,currentUser,currentPSW);
                }
            }
        }else{
            progressDialog.dismiss();
            globalApp.showToast(getString(R.string.toast_http_error));
        }

    }

    /**
     * Only 0 finishes the flow. The two HTTP error codes show a toast, and any other code only
     * closes the dialog, leaving the form open for another try.
     */
    private void handleUserOperationResult(int errorCode){
        progressDialog.dismiss();
        switch (errorCode){
            case 0:
                handleOperationDone();
                break;
            case Contants.LOGIN_HTTP_ERROR:
            case Contants.HTTP_RESPONSE_ERROR:
                globalApp.showToast(getString(R.string.toast_http_error));
                break;
            default:
                break;
        }
    }
    private void handleOperationDone(){
        if (TYPR_REGISTER==iType){
            globalApp.showToast(getString(R.string.toast_register_done));
        }else{
            globalApp.showToast(getString(R.string.toast_reset_done));
        }
        // Result code 1 tells the caller that the operation finished.
        setResult(1,new Intent(this,LoginActivity.class));
        finish();
    }

    /**
     * Holds the activity weakly so queued messages don't keep a destroyed screen in memory, and
     * unboxes obj as the int code the callbacks stored.
     */
    private static class MyHandler extends Handler {
        WeakReference<RegisterActivity> mActivity;

        MyHandler(RegisterActivity activity){
            mActivity = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity theActivity = mActivity.get();
            switch (msg.what){
                case USER_CHECK_SUCCESS:
                    theActivity.handleUserCheckResult(true,(int)msg.obj);
                    break;
                case USER_CHECK_FAIL:
                    theActivity.handleUserCheckResult(false,(int)msg.obj);
                    break;
                case USER_OPERATION_DONE:
                    theActivity.handleUserOperationResult(0);
                    break;
                case USER_OPERATION_FAIL:
                    theActivity.handleUserOperationResult((int)msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
