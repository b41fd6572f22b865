/*
 * Generic wrapper for server replies; Gson fills code and the typed result by reflection, because
 * the class has no setters.
 */
package com.tortatix.activity.bean;

/**
 * 服务端统一返回结构，code 为 0 时成功
 */
public class BaseHttpResponse<T> {
    private int code;
    private T result;

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }
}
