/*
 * Answers playback of a local file with its path, or with a failure code.
 */
package com.tortatix.activity.audio;

public interface IAudioPlayCallback {
    void onComplete(String filePath);

    void onFail(int code, String msg);
}
