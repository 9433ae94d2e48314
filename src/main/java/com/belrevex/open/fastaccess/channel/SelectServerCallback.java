/*
 * No data on success; a code and description on failure.
 */
package com.belrevex.open.fastaccess.channel;

public interface SelectServerCallback {

	public void onSuccess();

	public void onFail(String code, String desc);

}
