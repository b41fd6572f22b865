/*
 * Answers speech recognition with the audio URL and its text, or with a failure.
 */
package com.tortatix.activity.audio;

public interface IAudioRecognizeCallback {
    void onSuccess(String audioUrl, String text);

    void onFail(int code, String msg);
}
