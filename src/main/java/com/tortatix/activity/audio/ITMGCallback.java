/*
 * Has a single listener method that receives each voice SDK event type with its Intent extras.
 */
package com.tortatix.activity.audio;

import android.content.Intent;

import com.gme.TMG.ITMGContext;

/**
 * 语音 SDK 事件监听，交给 SDK 的 setPlatform
 */
public interface ITMGCallback {
    void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data);
}
