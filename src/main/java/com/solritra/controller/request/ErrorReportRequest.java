/*
 * Bundles an error report's identifier, activity type and key-value body; the constructor fills
 * product, platform and app version with fixed values, which stay unless a caller overwrites the
 * public fields.
 */
package com.solritra.controller.request;

import java.util.HashMap;

public class ErrorReportRequest {

	public String snid;
	public String activityType;
	public HashMap<String, String> activityBody;
	public String product;
	public String platform;
	public String appVersion;

	public ErrorReportRequest(String snid, String activityType, HashMap<String, String> activityBody) {
		this.snid = snid;
		this.activityType = activityType;
		this.activityBody = activityBody;
		this.product = "SOLRITRA";
		this.platform = "ANDROID";
		this.appVersion = "1.15.35.2012291505";
	}
}
