package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.app.core.util.StringUtil;

/**
 * STAND-IN for the upload server the splash posts to (AppConfig.apiBaseUrl): an HTTP server on
 * 127.0.0.1 taking the three JSON posts of lib.app.core.api.ApiService. It checks that each post
 * has its fields and that "signature" is StringUtil.sign over them, keeps what it accepted, and
 * answers {"code":200} for phone and device info, {"code":201} when operation logs were stored,
 * {"code":400} for a post without its fields and {"code":401} for a wrong signature.
 */
public class UploadServerStandIn {
    /** The signed fields of each post, as StartActivity signs them. */
    static final String[] PHONE_FIELDS = {"oaid", "appcode", "device_type", "phone_type", "system_version", "app_version", "time"};
    static final String[] LOG_FIELDS = {"sn", "oaid", "appcode", "time"};
    static final String[] DEVICE_FIELDS = {"sn", "appcode", "time", "exp", "print_count", "ink_number"};

    private final HttpServer server;
    private final List<JsonObject> phoneInfos = new CopyOnWriteArrayList<>();
    private final List<JsonObject> operationLogs = new CopyOnWriteArrayList<>();
    private final List<JsonObject> deviceInfos = new CopyOnWriteArrayList<>();

    /** port 0 takes any free port. */
    public UploadServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/phone_info", exchange -> handle(exchange, PHONE_FIELDS, phoneInfos, 200));
        server.createContext("/api/operation_log", exchange -> handle(exchange, LOG_FIELDS, operationLogs, 201));
        server.createContext("/api/device_info", exchange -> handle(exchange, DEVICE_FIELDS, deviceInfos, 200));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for AppConfig.apiBaseUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public List<JsonObject> getPhoneInfos() {
        return phoneInfos;
    }

    /** Each accepted log post; its "data" holds the rows (date, operate). */
    public List<JsonObject> getOperationLogs() {
        return operationLogs;
    }

    public List<JsonObject> getDeviceInfos() {
        return deviceInfos;
    }

    private void handle(HttpExchange exchange, String[] fields, List<JsonObject> store, int okCode) throws IOException {
        int code;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
        } else {
            JsonObject post;
            try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement body = JsonParser.parseReader(in);
                post = body.isJsonObject() ? body.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                post = null;
            }
            code = check(post, fields, store == operationLogs);
            if (code == 0) {
                store.add(post);
                code = okCode;
            }
        }
        byte[] reply = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** 0 when the post is whole and signed, else its error code. */
    private static int check(JsonObject post, String[] fields, boolean withRows) {
        if (post == null || !post.has("signature")) {
            return 400;
        }
        HashMap<String, String> signed = new HashMap<>();
        for (String field : fields) {
            JsonElement value = post.get(field);
            if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
                return 400;
            }
            signed.put(field, value.getAsString());
        }
        if (withRows) {
            JsonElement data = post.get("data");
            if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
                return 400;
            }
            for (JsonElement row : (JsonArray) data) {
                if (!row.isJsonObject() || !row.getAsJsonObject().has("date") || !row.getAsJsonObject().has("operate")) {
                    return 400;
                }
            }
        }
        return StringUtil.sign(signed).equals(post.get("signature").getAsString()) ? 0 : 401;
    }

    /** Runs alone: java standin.UploadServerStandIn [port]; prints the URL for AppConfig.apiBaseUrl. */
    public static void main(String[] args) throws IOException {
        UploadServerStandIn standIn = new UploadServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.start();
        System.out.println("upload stand-in at " + standIn.getUrl());
    }
}
