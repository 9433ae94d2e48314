/*
 * Receives a JSON string; parsing it is left to the implementer.
 */
package com.belrevex.open.fastaccess.channel;

public interface ServerPayCallback {

	/**
	 * @param jsonParais 服务器通知的已支付订单(JSON)
	 */
	public void callback(String jsonParais);

}
