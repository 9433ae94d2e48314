/*
 * Plain bean with a getter and setter per field; landscape is a primitive boolean, so it reads
 * false unless set, while the strings read null.
 */
package com.belrevex.open.fastaccess.channel.impl.baidu;

/**
 * The Baidu channel's parameters, parsed from the channel's extendInfo.
 */
public class BAIDUAppChannelInfo {

	private String appId;
	private String productKey;
	private boolean landscape;
	// 兑换比例(数字)
	private String exchangeRatio;
	private String coinName;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	/**
	 * Returned as stored, with no parsing or check that it holds a number.
	 */
	public String getExchangeRatio() {
		return exchangeRatio;
	}

	public void setExchangeRatio(String exchangeRatio) {
		this.exchangeRatio = exchangeRatio;
	}

	public String getCoinName() {
		return coinName;
	}

	public void setCoinName(String coinName) {
		this.coinName = coinName;
	}

}
