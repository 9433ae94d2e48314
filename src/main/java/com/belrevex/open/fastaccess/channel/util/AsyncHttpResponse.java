package com.belrevex.open.fastaccess.channel.util;

/**
 * Result of an asynchronous request, delivered on the UI thread.
 */
public interface AsyncHttpResponse {

	/**
	 * @param status 1 when the server answered, any other value for a failure
	 * @param msg the server's body for status 1, else why the request failed
	 */
	public void getMsg(int status, String msg);

}
