/*
 * Sends a user name and a password to the register endpoint. The password goes under the key
 * "password", and UserController hashes it before calling setData.
 */
package com.garsarel.common.module.user;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpUserRegistterController extends HttpController {

    private String userName;

    private String psw;

    public HttpUserRegistterController(HttpCallBack callBack) {
        super(callBack);
    }

    public void setData(String userName,String psw){

        this.userName = userName;
        this.psw = psw;
    }

    @Override
    protected RequestParams createParams() {

        RequestParams requestParams = new RequestParams();
        // Both values go out exactly as set; nothing here checks for null or length.
        requestParams.put("userName",userName);
        requestParams.put("password",psw);

        return requestParams;
    }

    @Override
    protected String getUrl() {
        return "http://www.printhub.example:8080/user/register/";
    }
}
