/*
 * Converts between JSON text and Java objects with fastjson. The two parsers catch any exception,
 * print it and return null, so callers must check for null rather than catch.
 */
package com.garsarel.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * json与bean之间的转换工具
 */
public class FastJsonTools {

	/**
	 * json字符串转为bean，无法解析时返回null
	 */
	public static <T> T createJsonBean(String jsonString, Class<T> cls) {
		T t = null;
		try {
			t = JSON.parseObject(jsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * json数组字符串转为bean列表，无法解析时返回null
	 */
	public static <T> List<T> createJsonToListBean(String jsonString, Class<T> cls) {
		List<T> list = null;
		try {
			list = JSON.parseArray(jsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * bean转为json字符串
	 */
	public static String createJsonString(Object object) {
		// Nothing is caught here; any exception from serialising reaches the caller.
		return JSON.toJSONString(object);
	}
}
