/*
 * Public fields filled from JSON by name; StlInfoBean.modify copies all of them except errorCode.
 */
package com.talnovan.hiibotcube.json;

import com.garsarel.common.json.JsonObject;

/**
 * One uploaded STL model as the print cloud answers it (upload answer and history items).
 */
public class StlInfoJson extends JsonObject {
	public int errorCode;
	public int index;
	public String name;
	public int userId;
	public float sizeX;
	public float sizeY;
	public float sizeZ;
}
