/*
 * Receives either the result or the thrown error of one request.
 */
package com.tortatix.activity.net;

/**
 * 网络请求回调，在 AppManager 的 handler 上回调
 */
public interface HttpCallback<T> {
    void onError(Throwable t);

    void onResponse(T result);
}
