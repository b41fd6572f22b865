/*
 * Answers an upload with the caller's uuid and the returned file id, or with a failure.
 */
package com.tortatix.activity.audio;

public interface IAudioUploadCallback {
    void onSuccess(String uuid, String fileId);

    void onFail(int code, String msg);
}
