/*
 * Holds one logged-in user's ids, name, token and channel product id for handing to native code;
 * the constructor is the only place the fields are set.
 */
package com.belrevex.open.fastaccess.proxy;

public class User
{
	private String channelID;
	private String userID;
	private String username;
	private String token;
	private String channelUserId;
	private String productId; //渠道包productId
	
	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelID() {
		return channelID;
	}

	public String getUserID() {
		return userID;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}
	
	public String getProductId() {
		return productId;
	}

	/**
	 * Parameter order differs from field order: userID comes first and channelID second, matching
	 * the call in LoginCallBackNativeImpl.
	 */
	public User(String userID, String channelID, String token, String username,String channelUserId,String productId) {
		this.channelID = channelID;
		this.userID = userID;
		this.username = username;
		this.token = token;
		this.channelUserId = channelUserId;
		this.productId = productId;
	}
	
}
