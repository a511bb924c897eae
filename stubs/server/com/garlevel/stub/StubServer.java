// Stand-in for the app's server and the login library's sign-in server (neither is available):
// one HTTP server on loopback, JSON in and out ({"status", "msg", "data"}), its state in memory,
// seeded from stubs/seed.json. Run on its own: see README.md.
package com.garlevel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers each HTTP request through exchange, which parses the JSON body and passes the path to
 * handle; any exception becomes a status-500 reply, and the HTTP code is 200 either way. handle
 * records the api first. It then lets login, sign-in, anonymous sign-in and file requests through
 * without a session, while the rest need a SessionId that an earlier sign-in put in sessions.
 * handle is synchronized, so the state it keeps in the maps and lists is updated one request at a
 * time. wifi/report decrypts its Data and checks its Sign with the same AES key and SHA-256 recipe
 * as BratarelSecurityUtils.
 */
public class StubServer {
    /** The key shared with the security library's stand-in (stubs/java). */
    static final String WIFI_KEY = "garlevel-wifi-k1";

    private final HttpServer http;
    public final JSONObject seed;
    public final List<JSONObject> accounts = new ArrayList<>();
    public final Map<String, JSONObject> sessions = new HashMap<>();
    public final Set<String> awarded = new HashSet<>();
    public final Map<String, JSONObject> tasks = new HashMap<>();
    public final Map<String, JSONObject> boundApps = new HashMap<>();
    public final Map<String, List<JSONObject>> wifiRecords = new HashMap<>();
    public final Set<String> readMessages = new HashSet<>();
    public final List<JSONObject> userReports = new ArrayList<>();
    public final List<JSONObject> imMessages = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** The api of every request, in the order they came. */
    public final List<String> requests = new ArrayList<>();

    public StubServer(int port) throws Exception {
        seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), StandardCharsets.UTF_8));
        for (Object a : seed.getJSONArray("accounts")) accounts.add((JSONObject) a);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server on 127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
    }

    private void exchange(HttpExchange ex) throws java.io.IOException {
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            reply = handle(ex.getRequestURI().getPath().substring(1), req);
        } catch (Exception e) {
            reply = fail(500, e.toString());
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JSONObject ok(Object data) {
        JSONObject r = new JSONObject();
        r.put("status", 0);
        r.put("msg", "");
        r.put("data", data);
        return r;
    }

    static JSONObject fail(int status, String msg) {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("msg", msg);
        return r;
    }

    JSONObject account(String field, String value) {
        for (JSONObject a : accounts) if (value != null && value.equals(a.getString(field))) return a;
        return null;
    }

    String newSession(JSONObject account) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, account);
        return id;
    }

    JSONObject profile(JSONObject a) {
        JSONObject p = new JSONObject();
        p.put("userId", a.getString("userID"));
        p.put("umId", a.getString("umId"));
        p.put("nickname", a.getString("userNickname"));
        p.put("mobile", a.getString("mobile"));
        return p;
    }

    /** Answers one request: api is the path without its leading slash. */
    public synchronized JSONObject handle(String api, JSONObject req) throws Exception {
        requests.add(api);
        JSONObject user = sessions.get(req.getString("SessionId"));
        if (api.equals("user/login")) return login(req);
        if (api.equals("sdk/signin")) return signIn(req);
        if (api.equals("sdk/anonymous")) return anonymous(req);
        if (api.startsWith("file/")) return file(api, req);
        if (user == null) return fail(401, "请先登录");
        switch (api) {
            case "merchant/status":
                JSONObject status = user.getJSONObject("merchantStatus");
                return status == null ? fail(404, "没有商家信息") : ok(status);
            case "user/status":
                JSONObject s = new JSONObject();
                s.put("IsHidden", user.getIntValue("IsHidden"));
                return ok(s);
            case "award/report":
                return award(user, req.getString("Event"));
            case "app/task":
                return appTask(req);
            case "app/bind":
                boundApps.put(req.getString("SessionId"), req);
                return ok(req.getJSONArray("Apps").size());
            case "wifi/report":
                return wifiReport(req.getJSONObject("content"));
            case "message/query":
                return messages(req);
            case "user/report":
                req.put("From", user.getString("userID"));
                userReports.add(req);
                return ok(userReports.size());
            case "im/send":
                return imSend(user, req.getJSONObject("Message"));
            case "im/pull":
                return imPull(user, req.getLongValue("Since"));
            case "im/history":
                return imHistory(user, req);
            default:
                if (api.startsWith("wifi/")) {
                    wifiRecords.computeIfAbsent(api, k -> new ArrayList<>()).add(req);
                    return ok(wifiRecords.get(api).size());
                }
                return fail(404, "没有这个接口: " + api);
        }
    }

    JSONObject login(JSONObject req) {
        JSONObject a = account("login", req.getString("LoginId"));
        if (a == null) return fail(2, "账号不存在");
        if (!a.getString("password").equals(req.getString("Password"))) return fail(1, "密码错误");
        JSONObject info = new JSONObject();
        for (String k : new String[]{"userID", "umId", "userNickname", "mechant", "blackActions"}) info.put(k, a.get(k));
        info.put("sessionId", newSession(a));
        return ok(info);
    }

    JSONObject signIn(JSONObject req) {
        JSONObject a = account("mobile", req.getString("mobile"));
        if (a == null) return fail(423, "该手机号未注册");
        if (!a.getString("password").equals(req.getString("password"))) return fail(401, "密码错误");
        return signedIn(a);
    }

    JSONObject anonymous(JSONObject req) {
        String device = req.getString("deviceId");
        JSONObject a = account("deviceId", device);
        if (a == null) {
            a = new JSONObject();
            a.put("deviceId", device);
            a.put("userID", String.valueOf(5000 + accounts.size()));
            a.put("umId", "um" + a.getString("userID"));
            a.put("userNickname", "游客" + a.getString("userID"));
            a.put("IsHidden", 0);
            accounts.add(a);
        }
        return signedIn(a);
    }

    JSONObject signedIn(JSONObject a) {
        JSONObject data = new JSONObject();
        data.put("sessionId", newSession(a));
        JSONObject member = new JSONObject();
        member.put("profile", profile(a));
        data.put("member", member);
        return ok(data);
    }

    JSONObject award(JSONObject user, String event) {
        JSONObject award = seed.getJSONObject("awards").getJSONObject(event);
        if (award == null) return fail(404, "没有这个事件");
        JSONArray credits = new JSONArray();
        if (awarded.add(user.getString("userID") + "/" + event)) credits.add(award);
        return ok(credits);
    }

    JSONObject appTask(JSONObject req) {
        String token = req.getString("TaskId");
        int type = req.getIntValue("Type");
        if (type == 2) return ok(tasks.remove(token));
        if (type != 1 && !tasks.containsKey(token)) return fail(404, "任务不存在");
        tasks.put(token, req);
        return ok(req);
    }

    JSONObject wifiReport(JSONObject content) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(WIFI_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String plain = new String(c.doFinal(Base64.getDecoder().decode(content.getString("Data"))), StandardCharsets.UTF_8);
        byte[] d = MessageDigest.getInstance("SHA-256").digest((WIFI_KEY + plain).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : d) sign.append(String.format("%02x", b));
        if (!sign.toString().equals(content.getString("Sign"))) return fail(3, "签名错误");
        List<JSONObject> records = wifiRecords.computeIfAbsent("wifi/report", k -> new ArrayList<>());
        for (Object o : JSON.parseArray(plain)) records.add((JSONObject) o);
        return ok(records.size());
    }

    /** A page of the system messages, newest first; the asked message is marked read. */
    JSONObject messages(JSONObject req) {
        readMessages.add(req.getString("Id"));
        JSONArray all = seed.getJSONArray("messages");
        JSONArray page = new JSONArray();
        int size = req.getIntValue("Size");
        for (int i = (req.getIntValue("Page") - 1) * size; i >= 0 && i < all.size() && page.size() < size; i++) {
            JSONObject m = (JSONObject) all.getJSONObject(all.size() - 1 - i).clone();
            m.put("read", readMessages.contains(m.getString("id")));
            page.add(m);
        }
        return ok(page);
    }

    JSONObject imSend(JSONObject user, JSONObject msg) {
        msg.put("fromId", user.getString("umId"));
        msg.put("fromUserId", user.getString("userID"));
        msg.put("avatar", user.getString("avatar"));
        msg.put("seq", imMessages.size() + 1);
        msg.put("time", System.currentTimeMillis());
        msg.remove("isSelf");
        msg.remove("state");
        imMessages.add(msg);
        return ok(msg);
    }

    /** Messages to or from this user after the given sequence number. */
    JSONObject imPull(JSONObject user, long since) {
        JSONArray list = new JSONArray();
        String me = user.getString("umId");
        for (JSONObject m : imMessages) {
            if (m.getLongValue("seq") > since && (me.equals(m.getString("toId")) || me.equals(m.getString("fromId")))) list.add(m);
        }
        return ok(list);
    }

    /** A page of the conversation with another user, newest first. */
    JSONObject imHistory(JSONObject user, JSONObject req) {
        String me = user.getString("umId"), other = req.getString("ToId");
        String role = req.getString("RoleId"), toRole = req.getString("ToRoleId");
        List<JSONObject> conversation = new ArrayList<>();
        for (int i = imMessages.size() - 1; i >= 0; i--) {
            JSONObject m = imMessages.get(i);
            boolean mine = me.equals(m.getString("fromId")) && other.equals(m.getString("toId"))
                    && role.equals(m.getString("fromRoleId")) && toRole.equals(m.getString("toRoleId"));
            boolean theirs = other.equals(m.getString("fromId")) && me.equals(m.getString("toId"))
                    && toRole.equals(m.getString("fromRoleId")) && role.equals(m.getString("toRoleId"));
            if (mine || theirs) conversation.add(m);
        }
        int offset = req.getIntValue("Offset");
        int end = Math.min(conversation.size(), offset + req.getIntValue("Count"));
        return ok(offset < end ? new JSONArray(new ArrayList<Object>(conversation.subList(offset, end))) : new JSONArray());
    }

    JSONObject file(String api, JSONObject req) {
        if (api.equals("file/upload")) {
            String address = "file/" + UUID.randomUUID();
            files.put(address, Base64.getDecoder().decode(req.getString("Data")));
            return ok(address);
        }
        byte[] data = files.get(req.getString("Address"));
        return data == null ? fail(404, "文件不存在") : ok(Base64.getEncoder().encodeToString(data));
    }
}
