/*
 * Minimal reply message that carries only an error code as a JsonObject.
 */
package com.garsarel.common.json;

public class ResponseJson extends JsonObject {

	public int errorCode;
}
