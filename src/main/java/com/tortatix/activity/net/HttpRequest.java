/*
 * Holds one URL and one JSON body. enqueue runs the blocking execute on a shared cached thread
 * pool, then posts either the response text or the exception back to AppManager's main-thread
 * handler. Each request opens its own HttpURLConnection and disconnects it afterwards.
 */
package com.tortatix.activity.net;

import android.os.Handler;

import com.tortatix.activity.manager.AppManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次 POST JSON 请求，在后台线程执行，结果回到 AppManager 的 handler
 */
public class HttpRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Used for both the connect timeout and the read timeout, each 10 s on its own.
     */
    private static final int TIMEOUT_MS = 10_000;

    private final String url;
    private final String body;

    public HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void enqueue(HttpCallback<String> callback) {
        Handler handler = AppManager.getInstance().getHandler();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Any Exception, including a non-200 status or a null body, ends in onError
                // instead of onResponse; exactly one of the two is posted.
                try {
                    String result = execute();
                    handler.post(() -> callback.onResponse(result));
                } catch (Exception e) {
                    handler.post(() -> callback.onError(e));
                }
            }
        });
    }

    private String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; for example, a 204 or a 500 raises an IOException naming
            // the code and the URL, which enqueue turns into onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http code = " + code + ", url = " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
