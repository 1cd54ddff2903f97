/*
 * Screen-side copy of an uploaded STL model. modify copies every field from a StlInfoJson; until
 * then index and userId are 0 and the name is the placeholder text.
 */
package com.talnovan.hiibotcube.json;

import com.garsarel.common.bean.BaseBean;

import java.io.Serializable;

/**
 * An uploaded STL model. A new bean is a placeholder named "loading......" until modify fills it.
 */
public class StlInfoBean extends BaseBean implements Serializable {

	private int index = 0;
	private String name = "loading......";
	private int userId = 0;
	private float sizeX;
	private float sizeY;
	private float sizeZ;

	/**
	 * Same as the public constructor; ListInitController builds placeholders through the no-arg
	 * constructor, so that constructor must stay.
	 */
	public static StlInfoBean newIntance() {
		return new StlInfoBean();
	}

	public StlInfoBean() {
	}

	public void modify(StlInfoJson json) {
		index = json.index;
		name = json.name;
		userId = json.userId;
		sizeX = json.sizeX;
		sizeY = json.sizeY;
		sizeZ = json.sizeZ;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * 返回模型尺寸 {x, y, z}
	 */
	public float[] getSize() {
		// A new array on each call, so changing it does not change the bean.
		float[] size = new float[3];
		size[0] = sizeX;
		size[1] = sizeY;
		size[2] = sizeZ;
		return size;
	}
}
