package com.belrevex.sdk.common;

/**
 * SDK constants.
 */
public class Constants {

	/**
	 * The built-in config (a BuildPackageInfo for the test channel "fastaccess"), used when the game
	 * ships no channel_config.json. Its URLs name the platform's hosts.
	 */
	public static final String defaultJsonConfig = "{"
			+ "\"accessOpenApiUrl\":\"http://access.sdkvendor.example/access-open-api\","
			+ "\"chargeOpenApiUrl\":\"http://charge.sdkvendor.example/charge-open-api\","
			+ "\"forumOpenApiUrl\":\"http://forum.sdkvendor.example/forum-open-api\","
			+ "\"customServiceApiUrl\":\"http://service.sdkvendor.example/customer-service\","
			+ "\"channelInfo\":{\"id\":1,\"channel\":\"fastaccess\",\"productId\":1,\"packageName\":\"\","
			+ "\"channelName\":\"测试渠道\",\"extendInfo\":\"{}\"},"
			+ "\"version\":\"2.6\",\"buildPackageId\":1,\"productId\":1,\"developerUid\":1,\"statisticParas\":\"\""
			+ "}";

}
