/*
 * Carries a ServerInfos on success, or a code and description on failure.
 */
package com.belrevex.open.fastaccess.channel;

public interface GetServerListCallback {

	public void onSuccess(ServerInfos serverInfos);

	public void onFail(String code, String desc);

}
