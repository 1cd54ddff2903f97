/*
 * One printer linked to a user: its names, remark, printer id and a Z value.
 */
package com.garsarel.common.json;

public class UserPrinterJson extends JsonObject{
	public int index;
	public String name;
	public String nickName;  
	public String remark;
	public int printer_id;
	public float zvalue;
	

}
