/*
 * Empty Serializable base that the message classes here extend as a common type.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class JsonObject implements Serializable {

}
