/*
 * Serializable build configuration for one packaged app. It holds the base URLs of the open API
 * services, the channel's ChannelInfo, the product, developer and package ids, and free-form
 * extras. Besides plain getters and setters, it derives request URLs and channel-specific class
 * names from the channel code in channelInfo, so those methods need channelInfo to be set. The
 * three API URL setters drop a trailing slash so the path constants can be appended directly.
 * Channel codes that start with a digit get an underscore prefix before they are used in class or
 * package names.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPackageInfo implements Serializable{
	
    private static final long serialVersionUID = 7744887357656198045L;
	
    /**
     * These templates are static, so they are not part of the serialized state; the path templates
     * start with a slash that joins the slash-free base URLs.
     */
    private static String LOGIN_VALIDATE_URL_PATH = "/login/loginByChannel.hl";
    private static String NOTIFY_URL_PATH = "/validate_%s.hl";
    private static String CHANNEL_EXTEND_INFO_ClASS_NAME = "com.belrevex.fastaccess.provider.access.channel.%sChannelInfo";
    private static String CHANNEL_INFO_ClASS_NAME = "com.belrevex.fastaccess.provider.access.channel.ChannelInfo";
    /**
     * The first %s is the lower-case channel, used for the package, and the second is the
     * upper-case channel, used for the class name: channel "360" gives
     * impl._360._360ChannelInterfaceImpl.
     */
    private static String CHANNEL_INTERFACE_IMPL_ClASS_NAME = "com.belrevex.open.fastaccess.channel.impl.%s.%sChannelInterfaceImpl";
   
    private String accessOpenApiUrl;
    private String chargeOpenApiUrl;
    private String forumOpenApiUrl;
    private String community_back;
    private String community_front;
    private String customServiceApiUrl;
    
    private ChannelInfo channelInfo;
    
    // 平台的版本号
    private String version;
    
    // 打包Id
    private Integer buildPackageId;
    
    // 产品Id
    private  Integer productId;
    
    // 开发商Id
    private  Long developerUid;
    
    // 	参数统计
    private  String statisticParas;
    
    // 第三方账号信息
    private JSONObject tripartitleAccount;

    private  String customGameid;
    
    private  String channelName;
    
    private Map<String, String> userExtData;
    
    public String getLoginValidateUrl() {
    	// Channel id and code go into the query as-is, without URL encoding; for id 5 and channel
    	// "abc", the tail is /login/loginByChannel.hl?channelId=5&channel=abc.
    	return accessOpenApiUrl + LOGIN_VALIDATE_URL_PATH + "?channelId=" + channelInfo.getId() + "&channel=" + channelInfo.getChannel();
    }
    
    public String getNotifyUrl() {
    	// For channel "abc" this appends /validate_abc.hl to the charge base URL; unlike the
    	// class-name methods, no underscore is added for a leading digit.
    	return chargeOpenApiUrl + String.format(NOTIFY_URL_PATH, channelInfo.getChannel());
    }
    
    public String getChannelInterfaceImplClassName() {
    	return String.format(CHANNEL_INTERFACE_IMPL_ClASS_NAME, getOriginValue(channelInfo.getChannel()).toLowerCase(), getOriginValue(channelInfo.getChannel()).toUpperCase());
    }
    
    public String getChannelExtenInfoClassName() {
    	return String.format(CHANNEL_EXTEND_INFO_ClASS_NAME, getOriginValue(channelInfo.getChannel()).toUpperCase());
    }
    
    public String getChannelInfoClassName() {
    	return CHANNEL_INFO_ClASS_NAME;
    }
    
    public ChannelInfo getChannelInfo() {
    	return channelInfo;
    }
    
    public void setChannelInfo(ChannelInfo channelInfo) {
    	this.channelInfo = channelInfo;
    }
    
    public static boolean isNumber(String str) {
    	 // matches() must cover the whole string, so the result is true exactly when the string
    	 // starts with at least one digit: "1" and "9x" match, while "x9" and "" do not.
    	 Pattern pattern = Pattern.compile("[0-9]+.*");
         Matcher match = pattern.matcher(str);
         return match.matches();
    }
    
	public String getAccessOpenApiUrl() {
		return accessOpenApiUrl;
	}

	public void setAccessOpenApiUrl(String accessOpenApiUrl) {
		 // The URL must be non-null, because removeLastSeparator calls endsWith on it.
		 this.accessOpenApiUrl=removeLastSeparator(accessOpenApiUrl);
	}

	public String getChargeOpenApiUrl() {
		return chargeOpenApiUrl;
	}

	public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
		this.chargeOpenApiUrl=removeLastSeparator(chargeOpenApiUrl);
	}

	public String getForumOpenApiUrl() {
		return forumOpenApiUrl;
	}

	public void setForumOpenApiUrl(String forumOpenApiUrl) {
		this.forumOpenApiUrl=removeLastSeparator(forumOpenApiUrl);
	}

	public String getCommunity_back() {
		return community_back;
	}

	public void setCommunity_back(String community_back) {
		// The community URLs are stored unchanged, with no trailing-slash removal.
		this.community_back = community_back;
	}

	public String getCommunity_front() {
		return community_front;
	}

	public void setCommunity_front(String community_front) {
		this.community_front = community_front;
	}

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

	public static void main(String[] args) {
		System.out.println(isNumber("1"));
	}
	
	private String removeLastSeparator(String url) {
		// Only one trailing slash is removed: "base//" becomes "base/".
		if(url.endsWith("/")) url=url.substring(0,url.length()-1);
		return url;
	}
	
	// 以数字开头的渠道名前加"_"，使其可用作包名/类名
	private String getOriginValue(String channel){
		if(isNumber(channel)) return "_"+channel;
		return channel;
	}
	
	// 渠道标识的小写
	public String getPackageChannel() {
		// For example, "ABC" gives "abc" and "9X" gives "_9x".
		return getOriginValue(getChannelInfo().getChannel()).toLowerCase();
	}

	public Integer getBuildPackageId() {
		return buildPackageId;
	}

	public void setBuildPackageId(Integer buildPackageId) {
		this.buildPackageId = buildPackageId;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Long getDeveloperUid() {
		return developerUid;
	}

	public void setDeveloperUid(Long developerUid) {
		this.developerUid = developerUid;
	}

	public String getStatisticParas() {
		return statisticParas;
	}

	public void setStatisticParas(String statisticParas) {
		this.statisticParas = statisticParas;
	}

	public JSONObject getTripartitleAccount() {
		return tripartitleAccount;
	}

	public void setTripartitleAccount(JSONObject tripartitleAccount) {
		this.tripartitleAccount = tripartitleAccount;
	}

	public String getCustomGameid() {
		return customGameid;
	}

	public void setCustomGameid(String customGameid) {
		this.customGameid = customGameid;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Map<String, String> getUserExtData() {
		return userExtData;
	}

	public void setUserExtData(Map<String, String> userExtData) {
		this.userExtData = userExtData;
	}

	public String getCustomServiceApiUrl() {
		return customServiceApiUrl;
	}

	public void setCustomServiceApiUrl(String customServiceApiUrl) {
		// This URL also keeps any trailing slash, unlike the three open API URLs.
		this.customServiceApiUrl = customServiceApiUrl;
	}
	
}
