/*
 * Holds the process-wide application Context, the main-thread Handler and the voice server URL.
 * init must run before any other class reads the context or the URL, because both are null until
 * then.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 库的入口：游戏启动时调用 init 传入 Context 和语音服务端地址。
 * 所有语音操作都在主线程的 handler 上执行。
 */
public class AppManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    // 语音服务端地址，例如 https://voice.example.com
    private String mServerUrl;

    private static class Holder {
        private static final AppManager INSTANCE = new AppManager();
    }

    public static AppManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context, String serverUrl) {
        // Keeping the application context means that an Activity passed in is not retained after
        // it is destroyed.
        mContext = context.getApplicationContext();
        mServerUrl = serverUrl;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public String getServerUrl() {
        return mServerUrl;
    }
}
