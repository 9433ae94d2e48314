package com.belrevex.open.fastaccess.channel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy.ApplicationInitCallback;

/**
 * The SDK update check of applicationInit. The game sent its SDK version code with the init config
 * request; when the server knows a newer SDK, the config's value carries its download URL
 * (sdkUpdateUrl).
 */
public class UpdateSdkUtil {

	/**
	 * With a newer SDK a dialog asks the player to download it or go on; in every case init then
	 * goes on with callback.execute(). No update, no dialog.
	 */
	public static void updateSdkVersion(final Context context, String currentVersionCode, String initConfigJson,
			BuildPackageInfo buildPackageInfo, final ApplicationInitCallback callback) {
		String value = JSON.parseObject(initConfigJson).getString("value");
		final String sdkUpdateUrl = JSON.parseObject(value).getString("sdkUpdateUrl");
		if (Strings.isNullOrEmpty(sdkUpdateUrl)) {
			callback.execute();
			return;
		}
		LogUtil.i("sdk " + currentVersionCode + " of " + buildPackageInfo.getChannelInfo().getChannel() + " has an update: " + sdkUpdateUrl);
		new AlertDialog.Builder(context).setTitle("SDK更新").setMessage("发现新版本SDK，是否下载？").setCancelable(false)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sdkUpdateUrl)));
						callback.execute();
					}
				}).setNegativeButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.execute();
					}
				}).show();
	}

}
