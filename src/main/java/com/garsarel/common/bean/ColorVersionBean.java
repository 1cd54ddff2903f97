/*
 * Serializable pairing of a version number with a selection flag that starts false and is switched
 * by bSelect and cancelSelect.
 */
package com.garsarel.common.bean;

import java.io.Serializable;

public class ColorVersionBean implements Serializable{
	private int version;
	private boolean isSelect = false;
	
	public void setVersion(int value){
		version = value;
	}
	
	public int getVersion(){
		return version;
	}
	
	public void bSelect(){
		isSelect = true;
	}
	
	public void cancelSelect(){
		isSelect = false;
	}
	
	public boolean getIsSelect(){
		return isSelect;
	}
}
