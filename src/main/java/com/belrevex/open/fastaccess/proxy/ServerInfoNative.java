package com.belrevex.open.fastaccess.proxy;

/**
 * Plain holder of a ServerInfo's fields passed to native code. It has no setters, so its fields are
 * fixed at construction.
 */
public class ServerInfoNative
{
	private String serverId;
	private String serverName;

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public ServerInfoNative(String serverId, String serverName) {
		this.serverId = serverId;
		this.serverName = serverName;
	}

}
