/*
 * Places recordings and downloads in subfolders of the app cache directory, and remembers which
 * local file each download URL was saved to in a private SharedPreferences file. Each path request
 * creates its folder if needed, so callers never have to make the folders themselves. All context
 * access goes through AppManager, so AppManager.init must run before any method here is used.
 */
package com.tortatix.activity.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortatix.activity.manager.AppManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 录音文件与下载文件的存放位置，以及下载缓存（下载地址 -> 本地路径）
 */
public class AudioCacheManager {
    private static final String RECORDINGS = "recordings";
    private static final String DOWNLOADS = "downloads";
    private static final String DOWNLOAD_CACHE = "voice_download_cache";

    private static class Holder {
        private static final AudioCacheManager INSTANCE = new AudioCacheManager();
    }

    public static AudioCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    public String createRecordingPath(String name) {
        return new File(folder(RECORDINGS), name).getPath();
    }

    // 文件名取下载地址的 SHA-256，不同地址不会共用一个文件
    public String getSavePath(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 stays non-negative and %064x pads with zeros, so the name
            // is always 64 hex digits, even when the digest begins with zero bytes.
            return new File(folder(DOWNLOADS), String.format("%064x", new BigInteger(1, digest))).getPath();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // fileId 即下载地址
    public void recordDownload(String fileId, String path) {
        preferences().edit().putString(fileId, path).apply();
    }

    // 文件仍在时返回记录的路径，否则返回空串
    public String getCachedFilePath(String url) {
        String path = preferences().getString(url, "");
        // A recorded path whose file has since been deleted is treated as not cached.
        return new File(path).isFile() ? path : "";
    }

    private File folder(String name) {
        File folder = new File(AppManager.getInstance().getContext().getCacheDir(), name);
        folder.mkdirs();
        return folder;
    }

    private SharedPreferences preferences() {
        return AppManager.getInstance().getContext().getSharedPreferences(DOWNLOAD_CACHE, Context.MODE_PRIVATE);
    }
}
