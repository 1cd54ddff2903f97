/*
 * User account message with credentials, profile fields, avatar, an active flag, an error code and
 * the list of printers linked to the user.
 */
package com.garsarel.common.json;

import java.util.List;

public class UserJson extends JsonObject {
	public int index;
	public int errorCode;
	public String userName;
	public String password;
	public String nickName;
	public String email;
	public String mobile;
	public String sex;
	public int age;
	public String headIconPath;
	public int headIndex;
	public boolean isActive;
	public List<UserPrinterJson> printers;
}
