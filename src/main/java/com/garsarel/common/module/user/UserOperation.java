/*
 * Contract that UserController implements: credential setters, asynchronous operations that answer
 * through a UserOperationListener, local storage of name and password, and the password hashing
 * rule. The asynchronous methods return at once, and the result comes later through the listener.
 */
package com.garsarel.common.module.user;

import android.content.Context;

public interface UserOperation {

    public void setUserName(String userName);

    public void setUserPsw(String psw);

    public void userLogin(UserOperationListener listener, boolean isSaveData);

    public void userLogout(UserOperationListener listener);

    public void saveUserData(Context context, String userName, String password);

    public boolean readUserData(Context context);

    public void clearUserData(Context context);

    public void resetPSW(UserOperationListener listener, boolean isAutoLogin, String userName, String psw);

    public void register(UserOperationListener listener, boolean isAutoLogin, String userName, String psw);

    public void userCheck(String userName, UserOperationListener listener);

    public String pswMD5(String psw);
}
