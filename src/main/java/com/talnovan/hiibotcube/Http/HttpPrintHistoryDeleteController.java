/*
 * Posts a delete for one print record. setData stores the record id, and createParams sends it as
 * the only form field, record_id, to the fixed delete path. setData must run before Post; if it
 * never runs, 0 is sent.
 */
package com.talnovan.hiibotcube.Http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

public class HttpPrintHistoryDeleteController extends HttpController {
	private int record_id;

	public HttpPrintHistoryDeleteController(HttpCallBack callBack) {
		super(callBack);
	}

    public void setData(int record_id){
        this.record_id = record_id;
    }

    @Override
    protected RequestParams createParams() throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("record_id", record_id);
        return params;
    }

    @Override
	protected String getUrl() {
		return "http://cube-service.example:8080/user/slicefile/delete/";
	}

}
