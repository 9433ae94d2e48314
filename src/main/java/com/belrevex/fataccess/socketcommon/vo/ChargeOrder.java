/*
 * Plain bean that HClient.connect fills from each non-blank line the server sends, through
 * fastjson's JSON.parseObject, which matches the JSON keys to the setters below.
 */
package com.belrevex.fataccess.socketcommon.vo;

/**
 * A paid order as the charge server knows it, sent to the payer's pay-notify connection.
 */
public class ChargeOrder {

	private String orderId;
	/**
	 * Boxed like the other number fields, so a key absent from the JSON leaves it null rather than
	 * 0, and unboxing it unchecked would throw.
	 */
	private Long uid;
	private Integer productId;
	private Integer amount;
	private String itemName;
	private String callBackInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

}
