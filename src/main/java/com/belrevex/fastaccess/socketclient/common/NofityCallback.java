package com.belrevex.fastaccess.socketclient.common;

import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;

public interface NofityCallback {

	/**
	 * An order the server reports paid; called on the client's reading thread.
	 */
	public void callback(ChargeOrder chargeOrder);

}
