/*
 * Turns two lists of raw fastjson objects into typed ServerInfo lists: one for the user's servers
 * and one for the full server list. Each object is written to JSON text and parsed back as a
 * ServerInfo, and input order is kept.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServerInfos {

    public ServerInfos(List<JSONObject> userServerList, List<JSONObject> serverList){
        for(JSONObject userJson : userServerList){
            ServerInfo info = JSON.parseObject(userJson.toString(), ServerInfo.class);
            this.userServerList.add(info);
        }
        for(JSONObject serverJson : serverList){
            ServerInfo info = JSON.parseObject(serverJson.toString(), ServerInfo.class);
            this.serverList.add(info);
        }
    }
	
	/**
	 * Field initializers run before the constructor body, so both lists already exist when the
	 * constructor's loops add to them.
	 */
	private List<ServerInfo> userServerList = new ArrayList<ServerInfo>();
	private List<ServerInfo> serverList = new ArrayList<ServerInfo>();
	
	public List<ServerInfo> getUserServerList() {
		return userServerList;
	}

	public void setUserServerList(List<ServerInfo> userServerList) {
		this.userServerList = userServerList;
	}

	public List<ServerInfo> getServerList() {
		return serverList;
	}

	public void setServerList(List<ServerInfo> serverList) {
		this.serverList = serverList;
	}

}
