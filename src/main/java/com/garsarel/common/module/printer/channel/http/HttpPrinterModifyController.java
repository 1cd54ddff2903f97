/*
 * Updates a user's link to a printer, keyed by printer name. setData stores all four values
 * together, and createParams decides which of them are sent.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpPrinterModifyController extends HttpController {

	private String printerName;
	private String nickName;
	private int userId;
	private float ZValue;

	public HttpPrinterModifyController(HttpCallBack callBack) {
		super(callBack);
	}

	@Override
	public void Post() {
		super.Post();
	}

	@Override
	protected RequestParams createParams() {
		RequestParams params = new RequestParams();
		params.put("name", printerName);
		if (nickName != null&&userId>0) {
			params.put("nickName", nickName);
			params.put("userId", userId);
		}else{
			params.put("zvalue", ZValue);
		}
		return params;
	}

	@Override
	protected String getUrl() {
		return "http://www.printcloud.example:8080/user/linkprinter/update/";
	}

	public void setData(String printerName, String nickName, int userId,float Z) {
		this.printerName = printerName;
		this.nickName = nickName;
		this.userId = userId;
		this.ZValue = Z;
	}

}
