package com.garsarel.common.Http;

/**
 * http请求回调函数
 */
public interface HttpCallBack {
	/**
	 * 发送结束
	 * @param result 返回的内容
	 */
	void finish(String result);

	/**
	 * 发送错误，出错回调函数
	 */
	void error();
}
