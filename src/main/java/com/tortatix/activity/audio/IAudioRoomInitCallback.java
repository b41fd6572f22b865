/*
 * Answers voice platform setup with plain success, or with an error code.
 */
package com.tortatix.activity.audio;

public interface IAudioRoomInitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
