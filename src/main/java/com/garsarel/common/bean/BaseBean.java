/*
 * Holds two flags shared by subclasses: whether an operation on the item is still pending, and
 * whether the item is selected.
 */
package com.garsarel.common.bean;

public class BaseBean {
	/**
	 * 代表打印机是否有动作未执行完
	 */
	private boolean isOperating;
	/**
	 * 代表打印机是否被选中
	 */
	private boolean isSelect;					

	public void setOperating(boolean value){
		isOperating = value;
	}
	
	public boolean isOperating() {
		return isOperating;
	}
	
	public void select(){
		isSelect = true;
	}
	
	public void cancelSelect(){
		isSelect = false;
	}
	
	public boolean isSelect(){
		return isSelect;
	}
}
