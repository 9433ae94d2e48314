/*
 * Keeps one process-wide set of request headers and two HTTP clients, a blocking HttpService and
 * an AsyncHttpService, and sends every GET and POST through them. init must run first. It builds
 * both clients with the same timeout and retry settings. It then fills the shared header map from
 * device identifiers, the app's version name and the channel data in BuildPackageInfo. Each
 * request method passes either that shared map or a caller map merged with it through mergeHeader,
 * which may also add a clientTime header.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpService;
import com.belrevex.open.fastaccess.channel.util.Loadding;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;

public class AccessHttpService {
	
    private static HttpService httpService;
    
    private static AsyncHttpService asyncHttpService;
    
    /**
     * Offset in milliseconds that is subtracted from the device clock to form clientTime;
     * mergeHeader adds that header only while this value is above zero.
     */
    private static long differTime;
    
    /**
     * One map shared by all requests and returned as-is by getHeaders, so a change made through
     * that map is seen by later requests.
     */
    private static Map<String, String> headers = new HashMap<String, String>();
    
    private static Boolean isInit = false;
    
    public synchronized static void init(Context context,BuildPackageInfo currentBuildPackage,int readTimeout, int connectTimeCount, int triedCount) {
    	if(!isInit) {
    		// The flag is set before the work starts, so a failing init is not retried: later
    		// calls return at once and keep whatever headers were filled before the failure.
    		isInit = true;
	        try {
		        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		        httpService = new HttpService(readTimeout, connectTimeCount, triedCount);
		        asyncHttpService = new AsyncHttpService(readTimeout, connectTimeCount, triedCount);
		        OpenUDID_manager.sync(context);
	            String udid = null;
	            // If OpenUDID has not finished initialising, udid stays null and the fallbacks
	            // below apply.
	            if (OpenUDID_manager.isInitialized()) udid = OpenUDID_manager.getOpenUDID();
		        // The device id is left null where the device refuses it without a privileged
		        // permission, so the headers after it are still filled.
		        String imei = null;
		        try {
		        	imei = manager.getDeviceId();
		        } catch (SecurityException e) {
		        	Log.w("fastaccess", "getDeviceId失败,"+e.getMessage());
		        }
		        // Fallback order for udid is OpenUDID, then the secure ANDROID_ID setting, then
		        // the device id, which may itself be null.
		        if(udid==null) udid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		        if(udid==null) udid = imei;
		        // getVersionCode returns a String, so a null versionName is stored as the text
		        // "null" by this concatenation.
		        headers.put("clientVersion", getVersionCode(context)+"");
		        headers.put("udid",udid);
		        headers.put("imei",imei);
		        // Needs channelInfo to be set on the build package; a null one throws into the
		        // outer catch, which leaves this header and every later one unset.
		        headers.put("channel",currentBuildPackage.getChannelInfo().getChannel());
		        headers.put("developerUid",String.valueOf(currentBuildPackage.getDeveloperUid()));
		        headers.put("productId",String.valueOf(currentBuildPackage.getProductId()));
		        headers.put("channelId",String.valueOf(currentBuildPackage.getChannelInfo().getId()));
		        headers.put("os", "android");
		        headers.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
		        headers.put("model", android.os.Build.MODEL);
		        headers.put("version", String.valueOf(currentBuildPackage.getVersion()));
		        headers.put("packageId",String.valueOf(currentBuildPackage.getBuildPackageId()));
		        // The operator name is URL-encoded as UTF-8, so a name such as "My Net" is sent as
		        // "My+Net".
		        headers.put("operator", URLEncoder.encode(manager.getNetworkOperatorName(),"UTF-8"));
		        // Has its own try, so a failure here leaves only networkType absent and keeps the
		        // headers already filled.
		        try {
		        	headers.put("networkType", APNUtil.getNetworkType(context));
		        } catch (Exception e) {
		        	Log.w("fastaccess", "APNUtil.getNetworkType失败,"+e.getMessage());
		        }
	        } catch (Exception e) {
	           Log.e("fastaccess", "AccessHttpService初始化失败", e);
	        }
    	}
    }
    
    public static String getVersionCode(Context ctx) {
        // Returned when the package manager cannot find this app's own package; otherwise the
        // result is the package's versionName.
        String version="unknow"; 
        try {
        	PackageManager packageManager = ctx.getPackageManager();
        	PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
        return  version; 
    }
    
    
    public static String getUDID() {
    	return headers.get("udid");
    }
    
    public static String getIMEI() {
    	return headers.get("imei");
    }
    
    public static Map<String, String> getHeaders() {
    	return headers;
    }
    
    public static String doGet(String url) {
	   // httpService is only assigned in init, so init must have run before any request method is
	   // called.
	   return httpService.doGet(url,mergeHeader(headers));
    }
    
    public static String doGet(HttpService httpService,String url) {
 	   return httpService.doGet(url,mergeHeader(headers));
     }
    
    public static void doAsynncGet(String url,Loadding loadding,AsyncHttpResponse asyncHttpResponse) {
     	 // Passes null for the parameter string, where the overload below passes the joined
     	 // parameters.
     	 asyncHttpService.doGet(url,null,mergeHeader(headers),loadding,asyncHttpResponse);
    }
    
    public static void doAsynncGet(String url,Map<String,String> params,Loadding loadding,AsyncHttpResponse asyncHttpResponse) {
    	  // Joins entries as key=value separated by "&" in the map's iteration order, without
    	  // encoding keys or values; {a=1, b=2} may give "a=1&b=2", and an empty map gives "".
    	  StringBuilder postData = new StringBuilder();
          for (Map.Entry<String, String> param : params.entrySet()) {
              if (postData.length() != 0) {
            	  postData.append("&");
              }
              postData.append(param.getKey()).append("=").append(param.getValue());
          }
    	  asyncHttpService.doGet(url,postData.toString(),mergeHeader(headers),loadding,asyncHttpResponse);
    }
    
    public static String doGet(String url,Map<String,String> _headers) {
    	return httpService.doGet(url, mergeHeader(merge(_headers)));
    }
    
    public static String doGet(String url,Map<String,String> params,Map<String,String> _headers) {
    	return httpService.doGet(url,params, mergeHeader(merge(_headers)));
    }
    
    private  static Map<String,String> merge(Map<String,String> _headers) {
    	// Shared headers are written into the caller's map, so shared values replace caller values
    	// for the same key, and the caller's map itself is changed and sent as the request
    	// headers.
    	if(_headers==null) _headers = new HashMap<String, String>();
    	_headers.putAll(headers);
    	return _headers;
    }
    
    public static String doPost(String url,String postData,Map<String,String> _headers) {
    	return httpService.doPost(url,postData, mergeHeader(merge(_headers)));
    }
    
    public static String doPost(String url,Map<String,String> params,Map<String,String> _headers) {
    	return httpService.doPost(url,params, mergeHeader(merge(_headers)));
    }
    
    public static String doPost(String url,String postData) {
 	   return httpService.doPost(url,postData,mergeHeader(headers));
    }
    
    public static String doPost(String url,Map<String,String> params) {
 	   return httpService.doPost(url,params,mergeHeader(headers));
    }
    
    private static Map<String, String> mergeHeader(Map<String, String> map){
    	if(map==null) map = new HashMap<String, String>();
    	// With differTime 1000 and a current time of 5000 ms, clientTime is "4000"; when called
    	// with the shared map, the value is stored in that shared map itself.
    	if(differTime > 0) map.put("clientTime", (System.currentTimeMillis()-differTime)+"");
    	return map;
    }
}
