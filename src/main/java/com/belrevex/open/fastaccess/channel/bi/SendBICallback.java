/*
 * Receives a sendBIData outcome as a string.
 */
package com.belrevex.open.fastaccess.channel.bi;

public interface SendBICallback {

	public void onResult(String result);

}
