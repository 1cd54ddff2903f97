/*
 * Serializable reply holding only an error code, kept outside the JsonObject hierarchy.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class UserCheckJson implements Serializable {
	public int errorCode;
}
