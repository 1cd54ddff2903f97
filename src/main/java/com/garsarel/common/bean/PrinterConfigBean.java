/*
 * Colour and material settings used for printing, filled from one of three sources: explicit
 * values, a parsed PrinterConfigJson, or another bean. Until then the defaults hold: empty
 * strings, colour and version 0, and material "PLA". ColorBean extends this class and adds a
 * selection flag on top of the copy.
 */
package com.garsarel.common.bean;

import com.garsarel.common.json.PrinterConfigJson;

import java.io.Serializable;

public class PrinterConfigBean implements Serializable{

	private String colorInfo = "";
	private String colorIconPath = "";
	private int color = 0;
	private String material = "PLA";
	private int version = 0;
	private String paramsFilePath = "";
	
	/**
	 * Sets only colour, version, icon path and parameter file path; colorInfo and material keep
	 * whatever they held before.
	 */
	public void modify(String colorIconPath, int color, int version, String paramsFilePath){
		this.color = color;
		this.version = version;
		this.colorIconPath = colorIconPath;
		this.paramsFilePath = paramsFilePath;
	}
	
	public void modify(PrinterConfigJson mColorConfigJson){
		this.color = mColorConfigJson.color;
		this.colorInfo = mColorConfigJson.colorInfo;
		this.colorIconPath = mColorConfigJson.colorIconPath;
		this.material = mColorConfigJson.material;
		this.version = mColorConfigJson.version;
		this.paramsFilePath = mColorConfigJson.paramsFilePath;
	}
	
	/**
	 * Copies all six fields from the given bean through its getters; ColorBean overrides this and
	 * also clears its selection.
	 */
	public void modify(PrinterConfigBean mColorConfigBean){
		this.color = mColorConfigBean.getColor();
		this.colorInfo = mColorConfigBean.getColorInfo();
		this.colorIconPath = mColorConfigBean.getColorIconPath();
		this.material = mColorConfigBean.getMaterial();
		this.version = mColorConfigBean.getVersion();
		this.paramsFilePath = mColorConfigBean.getParamsFilePath();
	}
	
	public int getVersion(){
		return version;
	}
	
	public String getColorIconPath(){
		return colorIconPath;
	}
	
	public int getColor(){
		return color;
	}
	
	public String getMaterial(){
		return material;
	}
	
	public String getColorInfo(){
		return colorInfo;
	}

	public String getParamsFilePath(){
		return paramsFilePath;
	}
}
