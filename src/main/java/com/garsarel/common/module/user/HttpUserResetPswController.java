/*
 * Sends the same parameter pair as registration, userName and the new password, to the
 * password-reset endpoint. UserController hashes the password before calling setData.
 */
package com.garsarel.common.module.user;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpUserResetPswController extends HttpController {

    private String userName;
    private String psw;

    public HttpUserResetPswController(HttpCallBack callBack) {
        super(callBack);
    }

    /**
     * The values are read only when createParams runs, so setData must come before the request is
     * sent.
     */
    public void setData(String userName,String psw){

        this.userName = userName;
        this.psw = psw;
    }

    @Override
    protected RequestParams createParams() {

        RequestParams params = new RequestParams();

        params.put("userName",userName);
        params.put("password",psw);

        return params;
    }

    @Override
    protected String getUrl() {

        return "http://www.printhub.example:8080/user/resetpwd/";
    }
}
