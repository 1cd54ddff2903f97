/*
 * Reports the start of a print job. Callers fill a Builder with user, printer, model and color,
 * then hand it to setData. createParams turns the Builder's fields into the form sent to the start
 * endpoint.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpUpLoadStartInfoController extends HttpController {

	public HttpUpLoadStartInfoController(HttpCallBack callBack) {
		super(callBack);
	}

	private Builder builder;

	public void setData(Builder builder) {
		this.builder = builder;
	}

	@Override
	protected RequestParams createParams() {
		RequestParams params = new RequestParams();
		params.put("userId", builder.userIndex);
		params.put("printerName", builder.printerName);
		params.put("modelType", builder.modelType);
		params.put("modelId", builder.modelIndex);
		params.put("material", builder.material);
		params.put("modelRate", builder.rate);
		params.put("color", builder.color);
		return params;
	}

	@Override
	protected String getUrl() {
		return "http://www.printcloud.example:8080/user/linkprinter/start/";
	}

	/**
	 * Int fields left unset stay 0; the outer class reads the private fields directly, with no
	 * getters.
	 */
	public static class Builder {
		private int userIndex;
		private String printerName;
		private int modelIndex;
		private int modelType;
		private String material = "PLA";
		private int color;
		private int rate = 100;

		public void setUserIndex(int userIndex) {
			this.userIndex = userIndex;
		}

		public void setPrinterName(String printerName) {
			this.printerName = printerName;
		}

		public void setModelIndex(int modelIndex) {
			this.modelIndex = modelIndex;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setModelType(int modelType) {
			this.modelType = modelType;
		}

	}
}
