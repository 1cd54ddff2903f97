/*
 * Colour configuration with its own selection flag; copying another configuration through modify
 * also clears the flag, so a refreshed entry starts unselected.
 */
package com.garsarel.common.bean;

import java.io.Serializable;

public class ColorBean extends PrinterConfigBean implements Serializable{
	private boolean isSelect;
	public void modify(PrinterConfigBean mColorConfigBean) {
		super.modify(mColorConfigBean);
		isSelect = false;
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
