/*
 * Answers leaving a voice room with plain success, or with an error code.
 */
package com.tortatix.activity.audio;

public interface IAudioRoomExitCallback {
    void onExitRoom();

    void onFail(int code, String msg);
}
