package com.belrevex.open.fastaccess.channel.sms;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;

/**
 * SMS billing is not part of this code: pay with a payId hands the order to the channel, which
 * saves its callback info on the charge server. Init, exit and the lifecycle do nothing.
 */
public class SmsPayVoidImpl {

	private static final SmsPayVoidImpl INSTANCE = new SmsPayVoidImpl();

	public static SmsPayVoidImpl getInstance() {
		return INSTANCE;
	}

	public void init(Context context, InitCallback initCallback, PayCallback payCallback) {
	}

	public void pay(Context context, String userId, String itemName, Integer amount, String payId, String callBackInfo,
			AbstractChannelInterfaceImpl actualImpl) {
		actualImpl.saveCallbackInfo(context, payId, itemName, amount, callBackInfo);
	}

	public void exit(Context context, Object customParam, ExitCallback exitCallback) {
	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {
	}

}
