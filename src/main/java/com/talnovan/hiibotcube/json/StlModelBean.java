/*
 * modify copies a PrintModelJson into the inherited modelId, modelType and printFile and into this
 * class's scale rate and layer height.
 */
package com.talnovan.hiibotcube.json;

import com.garsarel.common.bean.ModelBean;

/**
 * A print record of a model. A new bean has model id 0, meaning the record is not loaded yet.
 */
public class StlModelBean extends ModelBean {

	private float scaleRate;
	private float layerHeight;

	public static StlModelBean newInstance() {
		return new StlModelBean();
	}

	public StlModelBean() {
	}

	public void modify(PrintModelJson json) {
		// The record's index is kept as modelId.
		modelId = json.index;
		modelType = json.modelType;
		printFile = json.printFile;
		scaleRate = json.scaleRate;
		layerHeight = json.layerHeight;
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public float getLayerHeight() {
		return layerHeight;
	}
}
