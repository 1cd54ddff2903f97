/*
 * Serializable update description: version string, force flag, upgrade URL and release notes path,
 * plus an index and a remark.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class SystemJson implements Serializable{
	public int index;
	public String remark;
	public String binVersion;
	public boolean force;
	public String upgradeURL;
	public String releaseNotesFilePath;
}
