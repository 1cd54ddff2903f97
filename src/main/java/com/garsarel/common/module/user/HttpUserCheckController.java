/*
 * Sends a single userName parameter to the user-name check endpoint. setData must be called before
 * the request is sent.
 */
package com.garsarel.common.module.user;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpUserCheckController extends HttpController{

    /**
     * Starts as an empty string, so a request sent without setData carries an empty name rather
     * than null.
     */
    private String userName = "";

    public HttpUserCheckController(HttpCallBack callBack) {
        super(callBack);
    }

    public void setData(String userName){
        this.userName = userName;
    }

    @Override
    protected RequestParams createParams() {

        RequestParams params = new RequestParams();

        params.put("userName",userName);

        return params;
    }

    @Override
    protected String getUrl() {

        return "http://www.printhub.example:8080/user/checkusername/";
    }


}
