/*
 * Posts a delete for one uploaded model. setData stores the model id, and createParams sends it as
 * the only form field to the fixed delete path. setData must run before Post; if it never runs, 0
 * is sent.
 */
package com.talnovan.hiibotcube.Http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

public class HttpHistoryDeleteController extends HttpController {
    private int model_id;

	public HttpHistoryDeleteController(HttpCallBack callBack) {
		super(callBack);
	}

    public void setData(int model_id){
        this.model_id = model_id;
    }

    @Override
    protected RequestParams createParams() throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("model_id", model_id);
        return params;
    }

    @Override
	protected String getUrl() {
		return "http://cube-service.example:8080/user/stl/delete/";
	}

}
