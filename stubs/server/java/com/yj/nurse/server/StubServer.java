/*
 * Stand-in for the app's own server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) that answers the app's paths ("phonelogin/login.xhtml" and so on) with
 * the envelope ApiMsg reads: {"state": "0000" or another code, "message": text, "resultInfo": ...}.
 * It keeps users, patients, orders, photos and the rest in memory (tables of JSON rows) and computes
 * every answer from that state and the request; the catalogue the app shows is seed data in
 * seed.json. Each area of the app registers its paths in its own class (Accounts, Booking, ...).
 * Run alone: mvn -q test-compile exec:java@server [-Dserver.port=8080]
 */
package com.yj.nurse.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** An answer other than success: state and message. */
    public static class Fail extends RuntimeException {
        public final String state;

        public Fail(String state, String message) {
            super(message);
            this.state = state;
        }
    }

    /** A success with its own message. */
    public static class Ok {
        final String message;
        final Object result;

        public Ok(String message, Object result) {
            this.message = message;
            this.result = result;
        }
    }

    /** One path: the request's fields in, resultInfo out (a JSON value, a String, an Ok or null). */
    public interface Endpoint {
        Object answer(Map<String, String> p);
    }

    public final JSONObject seed;
    /** The in-memory state: tables of JSON rows by name. */
    public final Map<String, JSONArray> tables = new HashMap<>();
    /** Stored uploads by path, served back on GET. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The last request's fields for each path. */
    public final Map<String, Map<String, String>> last = new ConcurrentHashMap<>();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private int lastId = 1000;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        Accounts.register(this);
        Booking.register(this);
        NurseOrders.register(this);
        CustomerOrders.register(this);
        Home.register(this);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public HttpServer http() {
        return http;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** The first row of a table whose key holds the value, or null. */
    public JSONObject find(String table, String key, Object value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** Adds a user: type 1 a customer, 2 a nurse; the password as the app sends it (MD5). */
    public synchronized JSONObject addUser(int type, String phone, String password, String name, int sex) {
        JSONObject user = new JSONObject(new LinkedHashMap<>());
        user.put("id", newId());
        user.put("uuid", UUID.randomUUID().toString());
        user.put("type", type);
        user.put("password", password);
        user.put(type == 2 ? "nursePhone" : "customPhone", phone);
        user.put(type == 2 ? "nurseName" : "customName", name);
        user.put(type == 2 ? "nurseSex" : "customSex", sex);
        user.put("invitation_code", "U" + user.getString("id"));
        table("users").add(user);
        return user;
    }

    /** The user of the request's uuid; refuses with "0001" when there is none. */
    public JSONObject user(Map<String, String> p) {
        JSONObject user = find("users", "uuid", p.get("uuid"));
        if (user == null) {
            throw new Fail("0001", "请先登录");
        }
        return user;
    }

    /** A field the request must carry. */
    public static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail("0002", "缺少参数" + key);
        }
        return value;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        parse(body.toString(StandardCharsets.UTF_8), p);
        byte[] file = files.get(path);
        Endpoint endpoint = endpoints.get(path);
        if (file != null || endpoint == null) {
            reply(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        last.put(path, p);
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        try {
            Object result;
            synchronized (this) {
                result = endpoint.answer(p);
            }
            answer.put("state", "0000");
            answer.put("message", result instanceof Ok ? ((Ok) result).message : "成功");
            answer.put("resultInfo", result instanceof Ok ? ((Ok) result).result : result);
        } catch (Fail f) {
            answer.put("state", f.state);
            answer.put("message", f.getMessage());
            answer.put("resultInfo", "");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(ex, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.getInteger("server.port", 8080)).start();
        System.out.println("stand-in server at " + server.base());
    }
}
