/*
 * Serializable bean for a channel's settings: ids, package and names, plus several strings kept
 * exactly as set. Every field is a reference type, so each one reads null until set, and Java
 * serialization writes and reads all of them with the object.
 */
package com.belrevex.open.fastaccess.channel;

import java.io.Serializable;

/**
 * The channel of this build (channel_config.json), completed by the server's init config.
 */
public class ChannelInfo implements Serializable {

	/**
	 * Fixed at 1 so Java serialization does not derive an id from the class shape; changing it
	 * makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Integer fields stay null until set, where primitives would read 0.
	 */
	private Integer id;
	private String channel;
	private Integer productId;
	private String packageName;
	private String channelName;
	// 渠道参数(JSON)
	private String extendInfo;
	private String biChannel;
	private String initParams;
	private String biGameId;
	private String clientIp;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getBiChannel() {
		return biChannel;
	}

	public void setBiChannel(String biChannel) {
		this.biChannel = biChannel;
	}

	public String getInitParams() {
		return initParams;
	}

	public void setInitParams(String initParams) {
		this.initParams = initParams;
	}

	public String getBiGameId() {
		return biGameId;
	}

	public void setBiGameId(String biGameId) {
		this.biGameId = biGameId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

}
