/*
 * Stand-in for the Baidu game SDK: the settings BDGameSDK.init takes.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {

	public enum Domain { RELEASE, DEBUG }

	public enum Orientation { LANDSCAPE, PORTRAIT }

	int appId;
	String appKey;
	Domain domain;
	Orientation orientation;

	public void setAppID(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

}
