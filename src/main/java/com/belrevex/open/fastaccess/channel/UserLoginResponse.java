/*
 * Plain bean whose fields read null until set; CustomerServiceVoidImpl reads uid from the static
 * AbstractChannelInterfaceImpl.userLoginResponse when building its link.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * The user that the platform server validated.
 */
public class UserLoginResponse {

	/**
	 * Boxed, so an unset uid is null and string concatenation prints "null" rather than 0.
	 */
	private Long uid;
	private String accessToken;
	private String channel;
	private String channelUid;
	private String nickName;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public void setChannelUid(String channelUid) {
		this.channelUid = channelUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
