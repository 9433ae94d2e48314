package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.os.Bundle;

import com.belrevex.open.fastaccess.splash.SplashActivity;

/**
 * The test channel's splash screen: it plays the splash images, then returns RESULT_OK.
 */
public class FASTACCESSSplashActivity extends SplashActivity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		initView();
	}

}
