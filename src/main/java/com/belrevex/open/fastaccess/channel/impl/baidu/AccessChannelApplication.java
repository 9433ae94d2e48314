/*
 * Wires the Baidu game SDK and MultiDex into the application lifecycle hooks of the shared base
 * implementation.
 */
package com.belrevex.open.fastaccess.channel.impl.baidu;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.baidu.gamesdk.BDGameSDK;
import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;

public class AccessChannelApplication extends AbstractApplicationImpl {
    @Override
    public boolean isInheritedChannelApplication(Application application) {
        // True only for applications that are instances of MyMultidexApplication.
        return application instanceof MyMultidexApplication;
    }

    @Override
    public void onApplicationCreate(Application application) {
        // The base creation logic runs before the Baidu SDK is initialized.
        super.onApplicationCreate(application);
        BDGameSDK.initApplication(application);
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        super.attachBaseContext(application, context);
        // Installing MultiDex in attachBaseContext makes classes in secondary dex files loadable
        // before onCreate runs.
        MultiDex.install(application);
    }
}
