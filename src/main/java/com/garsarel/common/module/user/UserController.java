/*
 * Manages one user's session over HTTP. The name and password live in a UserBean, with the
 * password stored as a double MD5 of the input. Each operation builds a request controller whose
 * callback reports a result code to a UserOperationListener. A saved login copies the server
 * profile into the bean, writes name and hash to the "share" preferences and sends a login
 * broadcast; logout clears all three. Register and password reset can chain into userLogin on the
 * same listener, and a cancel flag drops one pending login result.
 */
package com.garsarel.common.module.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.contants.ActivityContants;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.UserCheckJson;
import com.garsarel.common.json.UserJson;
import com.garsarel.common.utils.FastJsonTools;
import com.garsarel.common.utils.MD5Util;

import java.io.Serializable;

public class UserController implements UserOperation, Serializable{

    /**
     * 0 is both the success code sent to listeners and the "input valid" result of checkLoginInfo.
     */
    private static final int USER_INFO_OK = 0;

    private Context context;

    private UserBean user;

    /**
     * Set by loginCancel and cleared by the next login callback that sees it, so one cancel
     * swallows exactly one login result.
     */
    private boolean isCancel = false;

    private static final int Login_broadcast = 1;

    private static final int Logout_broadcast = 2;

    public UserController(Context context){
        this.context = context;
        user = new UserBean();
    }

    public UserBean getUserBean(){
        return this.user;
    }

    public boolean isLogin(){
        return this.user.isLogin();
    }

    public String getUserName(){

        return user.getUserName();
    }

    @Override
    public void setUserName(String userName) {
        user.setUserName(userName);
    }

    @Override
    public void setUserPsw(String psw) {
        // The bean stores the hash, not the raw text; readUserData later restores that hash
        // without hashing it again.
        user.setPassword(pswMD5(psw));
    }

    @Override
    public void userLogin(final UserOperationListener listener, final boolean isSaveData) {

        String userName = user.getUserName();
        String password = user.getPassword();

        // Validation runs on the values already in the bean. On failure checkLoginInfo runs a
        // second time to give the listener the error code.
        if(checkLoginInfo() == USER_INFO_OK){

            HttpUserLoginController httpUserLoginController = new HttpUserLoginController(new HttpCallBack() {
                @Override
                public void finish(String recStr) {

                    // After loginCancel the reply is ignored and the flag is reset, so the
                    // listener hears nothing for this attempt.
                    if(!isCancel){

                        UserJson userJson = FastJsonTools.createJsonBean(recStr,UserJson.class);

                        if(userJson == null){
                            listener.fail(Contants.LOGIN_HTTP_ERROR);
                        }else if(userJson.errorCode == 0){

                            // Without isSaveData the bean, preferences and broadcast are left
                            // alone, the profile in the reply is dropped and only success is
                            // reported.
                            if(isSaveData){

                                // modify must come before sendBroadCast, because the login
                                // broadcast is sent only while the bean reports logged in.
                                user.modify(userJson);
                                saveUserData(context,user.getUserName(),user.getPassword());

                                sendBroadCast(Login_broadcast);
                            }

                            listener.success(USER_INFO_OK);

                        }else{
                            // Any non-zero server errorCode is reported as HTTP_RESPONSE_ERROR;
                            // the server's own code is not passed on.
                            listener.fail(Contants.HTTP_RESPONSE_ERROR);
                        }


                    }else{
                        isCancel = false;
                    }
                }

                @Override
                public void error() {
                    if(!isCancel){
                        listener.fail(Contants.LOGIN_HTTP_ERROR);
                    }else{
                        isCancel = false;
                    }
                }
            });

            httpUserLoginController.setData(userName,password);

            httpUserLoginController.Post();
        }else{
            listener.fail(checkLoginInfo());
        }
    }

    @Override
    public void userLogout(final UserOperationListener listener) {

        int userId = user.getIndex();

        // With no positive index, as before any login or after clear sets -1, no request is made
        // and the listener is never called.
        if(userId > 0){

            HttpUserLogoutController httpUserLogoutController = new HttpUserLogoutController(new HttpCallBack() {
                // Any reply counts as a successful logout, whatever it contains.
                @Override
                public void finish(String recStr) {

                    user.clear();

                    clearUserData(context);

                    sendBroadCast(Logout_broadcast);

                    listener.success(USER_INFO_OK);
                }

                @Override
                public void error() {
                    listener.fail(Contants.LOGIN_HTTP_ERROR);
                }
            });

            httpUserLogoutController.setData(userId);

            httpUserLogoutController.Post();
        }

    }

    @Override
    public void saveUserData(Context context, String userName, String password) {

        // All three preference methods use the file name "share" in private mode. clearUserData
        // removes every key in that file, not only these two.
        SharedPreferences sharedPreferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", userName);
        editor.putString("password", password);
        // apply writes in the background, so the values may not be on disk yet when this returns.
        editor.apply();
    }

    @Override
    public boolean readUserData(Context context) {

        boolean hasUserInfo = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);

        if(sharedPreferences != null){

            String userName = sharedPreferences.getString("userName","");
            String password = sharedPreferences.getString("password","");

            // Both values must be non-empty. The saved password is already hashed, so it goes
            // straight to setPassword. Nothing here marks the bean as logged in.
            if(userName.length() > 0 && password.length() > 0){

                user.setUserName(userName);
                user.setPassword(password);

                hasUserInfo = true;

            }
        }

        return hasUserInfo;
    }

    @Override
    public void clearUserData(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    @Override
    public void resetPSW(final UserOperationListener listener, final boolean isAutoLogin, final String userName, String psw) {

        // The raw password length (6 to 16) and a non-empty name are checked before hashing.
        if(checkLoginInfo(userName,psw) == USER_INFO_OK){

            final String MD5psw = pswMD5(psw);

            HttpUserResetPswController httpUserResetPswController = new HttpUserResetPswController(new HttpCallBack() {
                @Override
                public void finish(String recStr) {

                    UserJson userJson = FastJsonTools.createJsonBean(recStr,UserJson.class);

                    if(userJson == null){
                        listener.fail(Contants.LOGIN_HTTP_ERROR);
                    }else if(userJson.errorCode == 0){

                       // The new credentials replace those in the bean, and userLogin then reports
                       // to the same listener, so the listener gets the login outcome, not the
                       // reset outcome.
                       if(isAutoLogin){
                           user.setUserName(userName);
                           user.setPassword(MD5psw);
                           userLogin(listener,true);
                       }else{
                           listener.success(USER_INFO_OK);
                       }
                    }else{
                        listener.fail(Contants.HTTP_RESPONSE_ERROR);
                    }
                }

                @Override
                public void error() {
                    listener.fail(Contants.LOGIN_HTTP_ERROR);
                }
            });

            httpUserResetPswController.setData(userName,MD5psw);

            httpUserResetPswController.Post();
        }else{
            listener.fail(checkLoginInfo(userName,psw));
        }
    }

    @Override
    public void register(final UserOperationListener listener, final boolean isAutoLogin, final String userName, String psw) {

        if(checkLoginInfo(userName,psw) == USER_INFO_OK){

            final String MD5psw = pswMD5(psw);

            HttpUserRegistterController httpUserRegistterController = new HttpUserRegistterController(new HttpCallBack() {
                @Override
                public void finish(String recStr) {

                    UserJson userJson = FastJsonTools.createJsonBean(recStr,UserJson.class);

                    if(userJson == null){
                        listener.fail(Contants.LOGIN_HTTP_ERROR);
                    }else if(userJson.errorCode == 0){

                        // As in resetPSW, the listener receives the outcome of the chained login.
                        if(isAutoLogin){

                            user.setUserName(userName);
                            user.setPassword(MD5psw);

                            userLogin(listener,true);
                        }else{
                            listener.success(USER_INFO_OK);
                        }
                    }else{

                        listener.fail(Contants.HTTP_RESPONSE_ERROR);
                    }
                }

                @Override
                public void error() {
                    listener.fail(Contants.LOGIN_HTTP_ERROR);
                }
            });

            httpUserRegistterController.setData(userName,MD5psw);

            httpUserRegistterController.Post();
        }else{
            listener.fail(checkLoginInfo(userName,psw));
        }

    }

    @Override
    public void userCheck(String userName, final UserOperationListener listener) {

        // A null name sends nothing and calls no listener method.
        if(userName != null){

            HttpUserCheckController httpUserCheckController = new HttpUserCheckController(new HttpCallBack() {
                @Override
                public void finish(String recStr) {

                    UserCheckJson userCheckJson =  FastJsonTools.createJsonBean(recStr,UserCheckJson.class);

                    // The server's errorCode goes to success unchanged; an unparsable reply calls
                    // neither success nor fail.
                    if(userCheckJson != null){
                        listener.success(userCheckJson.errorCode);
                    }

                }

                @Override
                public void error() {

                    listener.fail(Contants.LOGIN_HTTP_ERROR);
                }
            });

            httpUserCheckController.setData(userName);

            httpUserCheckController.Post();
        }

    }

    @Override
    public String pswMD5(String psw) {

        // Every password that is stored, saved or sent passes through here, so the server and the
        // preferences only ever see the double hash.
        return MD5Util.getMD5String(MD5Util.getMD5String(psw));
    }

    protected int checkLoginInfo(){

        String userName = user.getUserName();
        String password = user.getPassword();

        // Length is checked before the name, so an empty name with a bad password reports
        // PSW_LENGTH_ERROR. A null field throws NullPointerException.
        if(password.length() > 16 || password.length() < 6){

            return Contants.PSW_LENGTH_ERROR;
        }

        if(userName.length() == 0){
            return Contants.USER_NAME_ERROR;
        }

        return USER_INFO_OK;

    }

    protected int checkLoginInfo(String userName,String password){

        if(password.length() > 16 || password.length() < 6){

            return Contants.PSW_LENGTH_ERROR;
        }

        if(userName.length() == 0){
            return Contants.USER_NAME_ERROR;
        }

        return USER_INFO_OK;

    }

    public void loginCancel(){

        isCancel = true;
    }

    /**
     * Reflects only the cancel flag: it is true whenever no cancel is pending, even when no login
     * is running.
     */
    public boolean isLogining(){

        return !isCancel;
    }

    private void sendBroadCast(int type){

        Intent intent = new Intent();

        switch (type) {
            case Login_broadcast:

                // The login broadcast is limited to this app's package and to receivers that hold
                // the app's USER permission, and it carries the bean as the "user" extra.
                if (user != null && user.isLogin()) {

                    intent.setAction(ActivityContants.USER_LOGIN_ACTION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("user", user);

                    context.sendBroadcast(intent, context.getPackageName() + ".permission.USER");
                }


                break;
            case Logout_broadcast:

                // The logout Intent sets no package and no extra; only the permission limits who
                // receives it.
                intent.setAction(ActivityContants.USER_LOGOUT_ACTION);

                context.sendBroadcast(intent, context.getPackageName() + ".permission.USER");

                break;
            default:
                break;
        }

    }
}
