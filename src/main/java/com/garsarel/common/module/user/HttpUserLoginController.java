/*
 * Builds the login request from the user name, the password exactly as the caller passes it and a
 * fixed type value, and sends it to the login endpoint. UserController passes the password already
 * hashed.
 */
package com.garsarel.common.module.user;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpUserLoginController extends HttpController{

    private String userName;

    private String password;

    public HttpUserLoginController(HttpCallBack callBack) {
        super(callBack);
    }

    public void setData(String userName,String password){
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected RequestParams createParams() {

        RequestParams requestParams = new RequestParams();

        requestParams.put("userName",userName);
        requestParams.put("password",password);
        // The type value is the same on every login, and callers cannot set it.
        requestParams.put("type","COURSE_AR");

        return requestParams;
    }

    @Override
    protected String getUrl() {
        return "http://www.printhub.example:8080/user/login/";
    }
}
