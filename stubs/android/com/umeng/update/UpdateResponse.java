// Stand-in for the Umeng update SDK's UpdateResponse: what the update check found.
package com.umeng.update;

public class UpdateResponse {

	/** 最新版本 */
	final String version;

	UpdateResponse(String version) {
		this.version = version;
	}
}
