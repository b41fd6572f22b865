/*
 * Answers a microphone switch with plain success, or with an error code and message.
 */
package com.tortatix.activity.audio;

public interface IAudioMicCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
