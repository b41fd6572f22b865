/*
 * Reports a room's life: entry, failures, disconnects, members joining or leaving, member counts
 * and the number of audio streams.
 */
package com.tortatix.activity.audio;

public interface IAudioRoomCallback {
    void onEnterRoom();

    void onFail(int code, String msg);

    void onDisconnectRoom(int code, String msg);

    // 1: 用户进入，2: 用户退出
    void onRoomMemberChange(int eventId, String userId);

    void onMemberCountChange(int allUser, int accUser, int proxyUser);

    void onAudioStreamsChange(int audioStreams);
}
