/*
 * Sends the numeric user id to the logout endpoint. setData must run first, or the id stays 0.
 */
package com.garsarel.common.module.user;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpUserLogoutController extends HttpController{

    private int userId;

    public HttpUserLogoutController(HttpCallBack callBack) {
        super(callBack);
    }

    public void setData(int userId){
        this.userId = userId;
    }

    @Override
    protected RequestParams createParams() {

        RequestParams requestParams = new RequestParams();
        // UserController builds this request only when the id is above zero.
        requestParams.put("userId",userId);

        return requestParams;
    }

    @Override
    protected String getUrl() {
        return "http://www.printhub.example:8080/user/logout/";
    }
}
