/*
 * Builds the package-name/version string handed to the voice SDK, reading the version name from
 * PackageManager.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息，交给语音 SDK 的 setPlatform
 */
public class AppInfoManager {
    private static class Holder {
        private static final AppInfoManager INSTANCE = new AppInfoManager();
    }

    public static AppInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    // 形如 "com.example.game/1.0.0"
    public String getAppInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总能查到
        }
        // If the lookup fails, version stays empty, giving for example "com.example.game/"; a null
        // versionName prints as "null".
        return context.getPackageName() + "/" + version;
    }
}
