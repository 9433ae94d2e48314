package com.belrevex.open.fastaccess.channel;

/**
 * Result of validateSid: exactly one of the two methods is called.
 */
public interface IResponse {

	public void callback(ReturnValue<UserLoginResponse> returnValue);

	public void failed(ReturnValue<UserLoginResponse> returnValue);

}
