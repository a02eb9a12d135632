// Stand-in for the RSDK server, the SDK's own backend (a server that can't be had): a small HTTP server
// with the routes the app's config names (servers.* URLs in src/main/assets/rsdk_config.json, which also
// give its host and port). It issues order ids, confirms payments, verifies logins and takes reports to
// the game, answering in the shapes IAPWrapper, UserWrapper, GoogleWrapper and IAPDebug parse.
package com.peltetra.rsdkserver;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RsdkServer {
    private static final String TAG = "stub.rsdk-server";
    private static final String CONFIG = "src/main/assets/rsdk_config.json";
    private static HttpServer server;
    private static final AtomicLong lastOrderId = new AtomicLong(System.currentTimeMillis());
    private static final Set<String> orders = ConcurrentHashMap.newKeySet();

    /** Starts the server once per JVM at the address of the config's server URLs (read relative to the working dir). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            URL url = serverUrl(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8)).getAsJsonObject());
            final HttpServer s = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    reply(exchange);
                }
            });
            // Started from a daemon thread so that its dispatcher thread is a daemon too and never keeps the JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            log("listening on " + url.getHost() + ":" + url.getPort());
        } catch (BindException e) {
            log("already listening (" + e.getMessage() + ")");
        } catch (Exception e) {
            throw new IllegalStateException("rsdk-server could not start from " + CONFIG, e);
        }
    }

    /** The first URL among the config's servers; every server name there points at this one server. */
    private static URL serverUrl(JsonObject config) throws IOException {
        for (Map.Entry<String, JsonElement> server : config.getAsJsonObject("servers").entrySet()) {
            for (Map.Entry<String, JsonElement> parm : server.getValue().getAsJsonObject().entrySet()) {
                if (parm.getKey().endsWith("_url")) {
                    return new URL(parm.getValue().getAsString());
                }
            }
        }
        throw new IOException("no server URL in " + CONFIG);
    }

    private static void reply(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        Map<String, String> shown = new TreeMap<>(form);
        for (String secret : new String[]{"token", "refresh_token", "sign", "signature"}) {
            if (shown.containsKey(secret)) {
                shown.put(secret, "***");
            }
        }
        log(exchange.getRequestMethod() + " " + path + " " + shown);
        JsonObject answer = answer(path, form);
        byte[] body = (answer == null ? "{\"status\":\"fail\",\"msg\":\"unknown route\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The reply for a route, or null for an unknown one. */
    private static JsonObject answer(String path, Map<String, String> form) {
        JsonObject answer = new JsonObject();
        if (path.endsWith("/order")) {
            if (value(form, "product_id").isEmpty()) {
                return fail(answer, "product_id is empty");
            }
            String orderId = String.valueOf(lastOrderId.incrementAndGet());
            orders.add(orderId);
            JsonObject data = new JsonObject();
            data.addProperty("order_id", orderId);
            data.addProperty("platform_product_id", "");
            answer.addProperty("status", "ok");
            answer.add("data", data);
        } else if (path.equals("/debug/notify")) {
            // The debug plug-in posts its pay info with the order id it got from /debug/order.
            if (!orders.contains(value(form, "Order_Id"))) {
                JsonArray msg = new JsonArray();
                msg.add("unknown order id: " + value(form, "Order_Id"));
                answer.addProperty("isError", "false");
                answer.add("msg", msg);
                return fail(answer, null);
            }
            answer.addProperty("status", "success");
        } else if (path.endsWith("/notify")) {
            if (value(form, "orderId").isEmpty()) {
                return fail(answer, "orderId is empty");
            }
            answer.addProperty("status", "ok");
            answer.addProperty("orderId", value(form, "orderId"));
        } else if (path.endsWith("/login")) {
            if (value(form, "pid").isEmpty()) {
                return fail(answer, "pid is empty");
            }
            answer.addProperty("status", "ok");
            answer.add("data", loginData(form));
        } else if (path.equals("/report")) {
            answer.addProperty("status", "ok");
        } else {
            return null;
        }
        return answer;
    }

    /** The login data for the posted pid: a fresh token; bind_list is the posted custom_data when it is a JSON array. */
    private static JsonObject loginData(Map<String, String> form) {
        long now = System.currentTimeMillis() / 1000;
        String bindList = "[]";
        try {
            if (JsonParser.parseString(value(form, "custom_data")).isJsonArray()) {
                bindList = value(form, "custom_data");
            }
        } catch (RuntimeException e) {
            // not JSON: no bind list
        }
        JsonObject data = new JsonObject();
        data.addProperty("pid", value(form, "pid"));
        data.addProperty("pid_prefix", "GG_");
        data.addProperty("nickname", value(form, "nickname"));
        data.addProperty("token", UUID.randomUUID().toString());
        data.addProperty("token_expire", String.valueOf(now + 7 * 24 * 3600));
        data.addProperty("token_refresh", "");
        data.addProperty("user_type", value(form, "user_type").isEmpty() ? "1" : value(form, "user_type"));
        data.addProperty("custom_data", value(form, "custom_data"));
        data.addProperty("bind_list", bindList);
        data.addProperty("rsdk_login_time", String.valueOf(now));
        data.addProperty("rsdk_sign", "");
        return data;
    }

    private static JsonObject fail(JsonObject answer, String msg) {
        answer.addProperty("status", "fail");
        if (msg != null) {
            answer.addProperty("msg", msg);
        }
        return answer;
    }

    private static String value(Map<String, String> form, String key) {
        return form.containsKey(key) ? form.get(key) : "";
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }
}
