/*
 * Sends a metric with JSON data; the outcome arrives through SendBICallback.
 */
package com.belrevex.open.fastaccess.channel.bi;

public interface BiInterface {

	public void sendBIData(String metric, String jsonData, SendBICallback callback);

}
