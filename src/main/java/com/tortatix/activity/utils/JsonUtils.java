/*
 * Parses JSON into any Type with one shared Gson, turning parse errors into null.
 */
package com.tortatix.activity.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * 解析失败时返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            // Pass a Type, such as one from a TypeToken, so that generic wrappers like
            // BaseHttpResponse<GMEAudioConfig> keep their type argument.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
