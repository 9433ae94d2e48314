/*
 * SplashSequence calls onFinish once, after its last splash, or at once when empty.
 */
package com.belrevex.open.fastaccess.splash;

public interface SplashListener {

	/** 所有闪屏播放完毕 */
	public void onFinish();

}
