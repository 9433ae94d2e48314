/*
 * Reports the result of initialization as a message string.
 */
package com.belrevex.open.fastaccess.channel;

public interface InitCallback {

	public void onInitSuccess(String message);

	public void onInitFail(String message);

}
