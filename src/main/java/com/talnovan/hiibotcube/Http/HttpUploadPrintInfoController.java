/*
 * Posts the settings of one print job to a sync path. The caller fills a Builder with the printer,
 * model and user ids, the model type, the scale and the layer height, then hands it to setData.
 * createParams copies each field into a form parameter of the same name.
 */
package com.talnovan.hiibotcube.Http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

public class HttpUploadPrintInfoController extends HttpController {
	public static class Builder{
        public int printer_id;
        public float scale_rate;
        public float layer_height;
        public int model_type;
        public int model_id;
        public int user_id;
    }

    private Builder builder;

	public HttpUploadPrintInfoController(HttpCallBack callBack) {
		super(callBack);
	}

    /**
     * Must run before the request builds its params, because createParams reads every field from
     * this stored Builder.
     */
    public void setData(Builder builder){
        this.builder = builder;
    }

    @Override
    protected RequestParams createParams() throws FileNotFoundException {
        // Scale and layer height go in as floats; the other four fields go in as ints.
        RequestParams params = new RequestParams();
        params.put("printer_id",builder.printer_id);
        params.put("scale_rate",builder.scale_rate);
        params.put("layer_height",builder.layer_height);
        params.put("model_type",builder.model_type);
        params.put("model_id",builder.model_id);
        params.put("user_id",builder.user_id);
        return params;
    }

    @Override
	protected String getUrl() {
		return "http://cube-service.example:8080/main/model/slicefile/sync/";
	}

}
