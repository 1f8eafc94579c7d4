/*
 * STAND-IN for the maker's game platform (Lanredex GM platform: config CDN, event CDN, user/pay API, pay and
 * user web pages). The real server is not to be had, so this small HTTP server on 127.0.0.1 replaces it, built
 * on the JDK's com.sun.net.httpserver only (no android.*, no other library).
 *
 *   static files from <dataDir> (read only):
 *     /cdn/Android/Version/<GameId>/<PackageType>.txt           config version      (AppConfig)
 *     /cdn/Android/Config/<GameId>/<PackageType>_<Version>.json  app config          (AppConfig)
 *     /cdn/Event/<EventId>/AddTime.txt, Data.json, share.png     events              (AppEvent, ShareView)
 *     /cdn/TokenApp/...                                          token app download  (Comm_TokenApp)
 *     /web/...  small HTML pages (PayURL, AppUserDomain, float menu links); "/web/x" serves x.html or x/index.html
 *   the GM API (com.lanredex.sdk.GMAPI):  GET /api/<Method>?GameId=..&SystemId=..&ChannelId=..&PackageType=..&...
 *     answer {"Code":0,"Message":"...","Data":...}, always HTTP 200; Code 0 = success.
 *   Missing files answer 404 with an "<Error>" body, as the CDN does.
 *
 * State (users, keys, balances, orders) is kept in memory by PlatformStore; dataDir is never written.
 *
 *   PlatformServer.start(18080, Paths.get("stubs/platform/data"));
 */
package com.lanredex.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformServer {

    private final Path dataDir;
    private final PlatformStore store;

    private PlatformServer(Path dataDir, PlatformStore store) {
        this.dataDir = dataDir;
        this.store = store;
    }

    /**
     * Starts the platform on 127.0.0.1:port.
     *
     * @param dataDir the tracked data folder (stubs/platform/data): static files and seed settings, only read
     */
    public static PlatformServer start(int port, Path dataDir) throws IOException {
        Path data = dataDir.toAbsolutePath().normalize();
        PlatformStore store = new PlatformStore(data);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stand-in");
            t.setDaemon(true);
            return t;
        });
        PlatformServer s = new PlatformServer(data, store);
        http.createContext("/", s::handle);
        http.setExecutor(executor);
        http.start();
        return s;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/cdn/") || path.startsWith("/web/") || path.equals("/web")) {
                file(ex, path);
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        Path f = dataDir.resolve(path.substring(1));
        if (Files.isDirectory(f)) f = f.resolve("index.html");
        if (!Files.isRegularFile(f) && path.startsWith("/web")) f = f.resolveSibling(f.getFileName() + ".html");
        if (!Files.isRegularFile(f)) {
            notFound(ex);
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, contentType(f.getFileName().toString()), Files.readAllBytes(f));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/xml; charset=utf-8",
                bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Key>"
                        + ex.getRequestURI().getPath() + "</Key></Error>"));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- API

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body;
        try {
            store.checkGame(q.get("GameId"));
            body = ok(call(name, q));
        } catch (PlatformStore.ApiError e) {
            body = "{\"Code\":" + e.code + ",\"Message\":" + str(e.getMessage()) + ",\"Data\":null}";
        } catch (UnknownMethod e) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, "application/json; charset=utf-8",
                    bytes("{\"Code\":404,\"Message\":" + str("Unknown method " + name) + ",\"Data\":null}"));
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", bytes(body));
    }

    private static final class UnknownMethod extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /** The Data of a successful answer, already JSON. */
    private String call(String name, Map<String, String> q) throws PlatformStore.ApiError, UnknownMethod {
        switch (name) {
            case "GMUserStatus": {
                Map<String, String> u = store.userByKey(q.get("UserKey"));
                return obj("UserId", num(u.get("UserId")), "UserName", str(u.get("UserName")), "RegType", num(u.get("RegType")));
            }
            case "Register": {
                String userName = need(q, "UserName");
                String password = need(q, "Password");
                return loginAnswer(store.register(userName, password), true);
            }
            case "Login": {
                String userName = need(q, "UserName");
                String password = need(q, "Password");
                return loginAnswer(store.login(userName, password), false);
            }
            case "GuestLogin": {
                Map<String, String> u = store.bindLogin(PlatformStore.REG_GUEST, need(q, "DeviceId"));
                return loginAnswer(u, "1".equals(u.get("IsNew")));
            }
            case "FacebookLogin": {
                String fbId = need(q, "FBId");
                need(q, "AccessToken");
                Map<String, String> u = store.bindLogin(PlatformStore.REG_FACEBOOK, fbId);
                return loginAnswer(u, "1".equals(u.get("IsNew")));
            }
            case "WechatLogin": {
                Map<String, String> u = store.bindLogin(PlatformStore.REG_WECHAT, need(q, "Code"));
                return loginAnswer(u, "1".equals(u.get("IsNew")));
            }
            case "GMPaymentMode": {
                store.userByKey(q.get("UserKey"));
                return str(store.payMode(number(q, "VipLv"), number(q, "Exp"), number(q, "Stage")));
            }
            case "GMPay_CreateOrder": {
                Map<String, String> u = store.userByKey(q.get("UserKey"));
                String payType = need(q, "PayTypeId");
                need(q, "GameOrderSN");
                need(q, "ItemCode");
                return str(store.createOrder(u, payType, q).get("OrderSN"));
            }
            case "GMPay_Callback": {
                String orderSN = need(q, "OrderSN");
                String channelOrderSN = need(q, "ChannelOrderSN");
                return str(store.closeOrder(orderSN, channelOrderSN).get("OrderSN"));
            }
            case "GMPayment_Result": {
                Map<String, String> o = store.reportOrder(need(q, "OrderSN"));
                return obj("OrderSN", str(o.get("OrderSN")), "GameOrderSN", str(o.get("GameOrderSN")),
                        "ItemCode", str(o.get("ItemCode")), "Price", str(o.get("Price")), "Status", num(o.get("Status")));
            }
            case "getBalance": {
                Map<String, String> u = store.userByKey(q.get("UserKey"));
                return str(store.balance(u));
            }
            case "BalancePay": {
                Map<String, String> u = store.userByKey(q.get("UserKey"));
                need(q, "GameOrderSN");
                need(q, "ItemCode");
                return str(store.balancePay(u, q).get("OrderSN"));
            }
            default:
                throw new UnknownMethod();
        }
    }

    /** {"UserId":..,"UserSign":"..","UserKey":"..","UserName":"..","CheckBind":"..","IsNewUserTypeid":n} */
    private String loginAnswer(Map<String, String> u, boolean isNew) {
        return obj("UserId", num(u.get("UserId")),
                "UserSign", str(store.sign(u)),
                "UserKey", str(u.get("UserKey")),
                "UserName", str(u.get("UserName")),
                "CheckBind", str(PlatformStore.checkBind(u)),
                "IsNewUserTypeid", isNew ? num(u.get("RegType")) : "-1");
    }

    private static String ok(String data) {
        return "{\"Code\":0,\"Message\":\"success\",\"Data\":" + data + "}";
    }

    private static String need(Map<String, String> q, String name) throws PlatformStore.ApiError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) throw new PlatformStore.ApiError(PlatformStore.E_PARAM, "Missing parameter: " + name);
        return v;
    }

    private static long number(Map<String, String> q, String name) throws PlatformStore.ApiError {
        String v = need(q, name);
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new PlatformStore.ApiError(PlatformStore.E_PARAM, "Parameter " + name + " is not a number: " + v);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.put(k, v);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- tiny JSON writer

    /** Object from name, already-JSON value pairs. */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(str(kv[i])).append(':').append(kv[i + 1]);
        }
        return sb.append('}').toString();
    }

    private static String num(String s) {
        return s == null || !s.matches("-?\\d+") ? "0" : s;
    }

    private static String str(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // ---------------------------------------------------------------- http

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
