/*
 * Reports a recording: its final code and file path, interim recognized text, or a failure.
 */
package com.tortatix.activity.audio;

public interface IAudioRecordCallback {
    void onComplete(int code, String filePath);

    // 边录边识别时的识别文字
    void onProgress(String filePath, String text);

    void onFail(int code, String msg);
}
