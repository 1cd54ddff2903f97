/*
 * Public fields filled from JSON; StlModelBean.modify copies them into a bean.
 */
package com.talnovan.hiibotcube.json;

import com.garsarel.common.json.JsonObject;

/**
 * One print record of a model: index is the record's id.
 */
public class PrintModelJson extends JsonObject {
	public int index;
	public int modelType;
	public String printFile;
	public float scaleRate;
	public float layerHeight;
}
