/*
 * Voice authorization data parsed by Gson from the server reply; read-only getters expose the open
 * id, the secret id, the base64 auth buffer, and the issue and expiry times.
 */
package com.tortatix.activity.bean.open;

/**
 * 服务端下发的语音授权信息，时间均为毫秒
 */
public class GMEAudioConfig {
    private String openId;
    private String secretId;
    // base64
    private String authBuffer;
    private long currentTime;
    private long expiredTime;

    public String getOpenId() {
        return openId;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getAuthBuffer() {
        return authBuffer;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
