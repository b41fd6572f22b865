/*
 * Builds POST requests to the voice server. Each public method puts its arguments in a map, and
 * post serializes that map to JSON and joins the path onto the server URL from AppManager. The
 * returned HttpRequest is not sent yet; the caller must call enqueue on it.
 */
package com.tortatix.activity.cos;

import com.google.gson.Gson;
import com.tortatix.activity.manager.AppManager;
import com.tortatix.activity.net.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音服务端接口，地址由游戏在 AppManager.init 时传入
 */
public class CosApi {
    private static final Gson GSON = new Gson();

    // 获取语音授权信息
    public static HttpRequest requestGmeConfig(String roleId, String serverId, String userId, String roomId, int sdkType) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("serverId", serverId);
        params.put("userId", userId);
        params.put("roomId", roomId);
        params.put("sdkType", sdkType);
        return post("/voice/config", params);
    }

    // 通过 uuid 获取语音文件下载地址
    public static HttpRequest requestDownloadUrl(String uuid, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("userId", userId);
        return post("/voice/download_url", params);
    }

    // 上报已上传的语音文件
    public static HttpRequest reportUploadedFile(String uuid, String fileId, String folder, String serverId, String roleId, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("fileId", fileId);
        params.put("folder", folder);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("userId", userId);
        return post("/voice/report", params);
    }

    private static HttpRequest post(String path, Map<String, Object> params) {
        return new HttpRequest(AppManager.getInstance().getServerUrl() + path, GSON.toJson(params));
    }
}
