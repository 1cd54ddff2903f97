/*
 * Uploads an STL file with its owner id and model name as a form post. setData stores the three
 * values, and createParams attaches them under userId, name and stlFile. getUrl joins the host to
 * the relative path held in url.
 */
package com.talnovan.hiibotcube.Http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class HttpUploadStlController extends HttpController {
    private int user_id;
    private String model_name;
    private File file_stl;

    private final static String url = "user/stl/add/";

	public HttpUploadStlController(HttpCallBack callBack) {
		super(callBack);
	}

    public void setData(int user_id,String model_name,File file_stl){
        this.user_id = user_id;
        this.model_name = model_name;
        this.file_stl = file_stl;
    }

    @Override
    protected RequestParams createParams() throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("userId",user_id);
        params.put("name",model_name);
        // Attaching a File opens it, so a missing file throws here. The trace is printed and the
        // same exception is rethrown, so the request fails instead of posting without the file.
        try {
            params.put("stlFile",file_stl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        return params;
    }

	@Override
	protected String getUrl() {
		return "http://cube-service.example:8080/"+url;
	}

}
