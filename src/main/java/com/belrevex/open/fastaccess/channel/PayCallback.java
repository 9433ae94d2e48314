/*
 * Wrapped by PayCallbackProxy; each result carries only a message string.
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {

	public void onSuccess(String message);

	public void onFail(String message);

}
