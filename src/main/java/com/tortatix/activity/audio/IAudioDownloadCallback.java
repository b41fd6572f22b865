/*
 * Answers a voice file download with its uuid and saved path, or with a failure.
 */
package com.tortatix.activity.audio;

public interface IAudioDownloadCallback {
    void onSuccess(String uuid, String filePath);

    void onFail(int code, String msg);
}
