/*
 * Fetches a range of a user's uploaded-model list. setData stores the start and stop, getUrl adds
 * them to the query next to the user id, and Get sets both back to 0 once super.Get returns.
 */
package com.talnovan.hiibotcube.Http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;

public class HttpHistoryController extends HttpController {
    private int userId;
    private int start = 0;
    private int stop = 0;


    public HttpHistoryController(HttpCallBack callBack,int userId){
        super(callBack);
        this.userId = userId;
    }

    public void setData(int start,int stop){
        this.start = start;
        this.stop = stop;
    }

    @Override
    protected String getUrl() {
        return "http://cube-service.example:8080/user/stl/list/?user_id="+userId+"&start="+start+"&stop="+stop;
    }

    @Override
    public void Get() {
        super.Get();
        // After the reset, each Get needs its own setData call, or it asks for 0 to 0.
        stop = 0;
        start = 0;
    }
}
