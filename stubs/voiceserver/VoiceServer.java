// Stand-in for the game's voice server that CosApi talks to: an HTTP server on a free loopback port.
// It answers {"code":0,"result":...}. The config is computed from the request: an openId from the ids,
// its app id as secretId, a base64 authBuffer of "appId|openId|roomId|expiredTime", currentTime now and
// expiredTime now plus its lifetime; a missing roleId, serverId or userId gets a non-zero code. A report
// stores uuid -> fileId, and a download-url request answers the stored fileId as url.
package voiceserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class VoiceServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String appId;
    private final long lifetimeMs;
    private final Map<String, String> uploads = new ConcurrentHashMap<>();

    public VoiceServer(String appId, long lifetimeMs) throws IOException {
        this.appId = appId;
        this.lifetimeMs = lifetimeMs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/voice/config", this::config);
        handle("/voice/report", request -> {
            uploads.put(text(request, "uuid"), text(request, "fileId"));
            return answer(0, null);
        });
        handle("/voice/download_url", request -> {
            String fileId = uploads.get(text(request, "uuid"));
            return fileId == null ? answer(404, null) : answer(0, Map.of("url", fileId));
        });
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String getUploadedFileId(String uuid) {
        return uploads.get(uuid);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> config(JsonObject request) {
        String roleId = text(request, "roleId");
        String serverId = text(request, "serverId");
        String userId = text(request, "userId");
        if (roleId.isEmpty() || serverId.isEmpty() || userId.isEmpty()) {
            return answer(400, null);
        }
        String openId = userId + "_" + serverId + "_" + roleId;
        long now = System.currentTimeMillis();
        long expiredTime = now + lifetimeMs;
        String key = appId + "|" + openId + "|" + text(request, "roomId") + "|" + expiredTime;
        Map<String, Object> config = new HashMap<>();
        config.put("openId", openId);
        config.put("secretId", appId);
        config.put("authBuffer", Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
        config.put("currentTime", now);
        config.put("expiredTime", expiredTime);
        return answer(0, config);
    }

    private static Map<String, Object> answer(int code, Object result) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("result", result);
        return answer;
    }

    private static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void handle(String path, Function<JsonObject, Map<String, Object>> handler) {
        server.createContext(path, (HttpExchange exchange) -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] response = GSON.toJson(handler.apply(JsonParser.parseString(body).getAsJsonObject())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
    }
}
