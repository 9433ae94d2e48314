/*
 * Plain bean that HClient turns into JSON with JSON.toJSONString and writes as its first line
 * after connecting; each getter becomes one key of that object.
 */
package com.belrevex.fataccess.socketcommon.vo;

/**
 * The user a pay-notify socket connection belongs to: the first line the client sends.
 */
public class LoginData {

	private Long uid;
	private String accessToken;
	private String channel;
	private String channelUid;
	private Integer productId;

	/**
	 * Callers fill the object through the setters before giving it to HClient; unset fields stay
	 * null.
	 */
	public LoginData() {
	}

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

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

}
