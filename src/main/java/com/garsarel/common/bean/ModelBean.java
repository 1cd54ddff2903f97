/*
 * Serializable model record that adds a type, an id and a print file path to the operating and
 * selection flags it inherits from BaseBean.
 */
package com.garsarel.common.bean;

import java.io.Serializable;

public class ModelBean extends BaseBean implements Serializable{
	protected int modelType;
	protected int modelId;
	protected String printFile;

	public void setModelType(int value){
		modelType = value;
	}
	
	public int getModelType(){
		return modelType;
	}
	
	public void setModelId(int value){
		modelId = value;
	}
	
	public int getModelId(){
		return modelId;
	}
	
	public void setPrintFile(String value){
		printFile = value;
	}
	
	public String getPrintFile(){
		return printFile;
	}
	
}
