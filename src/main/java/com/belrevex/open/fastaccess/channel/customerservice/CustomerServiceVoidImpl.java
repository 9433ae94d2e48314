/*
 * A single shared instance keeps the BuildPackageInfo given to init; open builds a URL from its
 * customer service address with uid and productId query parameters and opens it with an
 * ACTION_VIEW intent. init must come first: until then open only logs and returns.
 */
package com.belrevex.open.fastaccess.channel.customerservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Customer service: the product's customer service page, opened in the browser for the user whose
 * login the server validated.
 */
public class CustomerServiceVoidImpl {

	private static final CustomerServiceVoidImpl INSTANCE = new CustomerServiceVoidImpl();

	private BuildPackageInfo buildPackageInfo;

	public static CustomerServiceVoidImpl getInterface() {
		return INSTANCE;
	}

	/**
	 * Called after a validated login.
	 */
	public void init(Context context, AbstractChannelInterfaceImpl impl, BuildPackageInfo buildPackageInfo, Object extra) {
		this.buildPackageInfo = buildPackageInfo;
	}

	public void open(Context context) {
		if (buildPackageInfo == null) {
			LogUtil.d("customerService：客服需要先完成登录验证");
			return;
		}
		// appendQueryParameter encodes each value; the uid comes from the static
		// userLoginResponse, which must already be set or getUid throws a NullPointerException.
		Uri uri = Uri.parse(buildPackageInfo.getCustomServiceApiUrl()).buildUpon()
				.appendQueryParameter("uid", "" + AbstractChannelInterfaceImpl.userLoginResponse.getUid())
				.appendQueryParameter("productId", "" + buildPackageInfo.getProductId()).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
