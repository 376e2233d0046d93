// Stands in for the app's backend server (which cannot be had): one in-memory HTTP server on 127.0.0.1 that
// routes every path the app requests to Catalogue, Accounts, PointsShop and Billing.
package com.drabedex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replies are JSON {"retcode": "0" ok / other refused, "msg": text, "data": {...}}; times are seconds.
 * Run with {@code main [port [catalogue.json]]} (port 8080 by default).
 */
public class StubServer {
    static final Gson GSON = new Gson();

    private HttpServer http;
    private String baseUrl;
    final Catalogue catalogue = new Catalogue(this);
    final Accounts accounts = new Accounts(this);
    final PointsShop shop = new PointsShop(this);
    final Billing billing = new Billing(this);

    public static void main(String[] args) {
        StubServer server = new StubServer();
        if (args.length > 1) {
            System.setProperty(Catalogue.FILE_PROPERTY, args[1]);
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + server.baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        catalogue.load();
        shop.seed();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, ending with "/". */
    public String baseUrl() {
        return baseUrl;
    }

    // ---- test-control methods (a test's own calls) ----

    /** Registers a user directly; returns the user as the server sends it (JSON of the app's UserEntity). */
    public String addUser(String mobile, String password) {
        return GSON.toJson(accounts.json(accounts.create(mobile, password)));
    }

    /** The user's current point total (-1 when unknown). */
    public int pointsOf(String mobile) {
        Accounts.User u = accounts.byMobile(mobile);
        return u == null ? -1 : u.point;
    }

    /** The last SMS code sent to a phone (null when none). */
    public String smsCode(String mobile) {
        return accounts.codes.get(mobile);
    }

    /** A new unused redeem code worth the given VIP days. */
    public String newRedeemCode(int days) {
        return shop.newRedeemCode(days);
    }

    /** The user's VIP end (seconds, 0 when none). */
    public long vipEnd(String mobile) {
        Accounts.User u = accounts.byMobile(mobile);
        return u == null ? 0 : u.vipEnd;
    }

    /** Billing: the user's orders of this goods count as paid, those made before and after this call. */
    public void markPaid(String mobile, String goodsId) {
        billing.markPaid(accounts.byMobile(mobile), goodsId);
    }

    /** A new QR-login code (what a web page would show for the app to scan). */
    public String newQrCode() {
        return accounts.newQrCode();
    }

    /** The phone that confirmed this QR-login code (null while none has). */
    public String qrLoginOf(String code) {
        return accounts.qr.get(code);
    }

    /** The number of songs the server lists for an id (songs with states or catid equal to it). */
    public int songCount(int id) {
        return catalogue.songs(id).size();
    }

    /** The bytes served under media/path (what a download of it must give). */
    public byte[] media(String path) {
        return catalogue.media(path);
    }

    // ---- plumbing ----

    /** One request: path without the leading "/", query and form fields, raw body. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> params = new HashMap<>();
        byte[] body;
        String range;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** A reply: status, content type and bytes. */
    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        String contentRange;

        static Res text(String type, String text) {
            Res r = new Res();
            r.type = type;
            r.bytes = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    static Res ok(Object data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "0");
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return Res.text("application/json; charset=utf-8", o.toString());
    }

    static Res refuse(String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "1");
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return Res.text("application/json; charset=utf-8", o.toString());
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(read(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.text("text/plain", String.valueOf(e));
            res.status = 500;
        }
        if (res == null) {
            res = Res.text("text/plain", "not found");
            res.status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.contentRange != null) {
            ex.getResponseHeaders().set("Content-Range", res.contentRange);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        }
        ex.sendResponseHeaders(res.status, res.bytes.length == 0 ? -1 : res.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.bytes);
        }
    }

    private Res route(Req r) {
        if (r.path.startsWith("media/")) {
            return catalogue.serveMedia(r);
        }
        switch (r.path) {
            case "app/catalog": return catalogue.catalog(r);
            case "app/user/send_code": return accounts.sendCode(r);
            case "app/user/check_mobile": return accounts.checkMobile(r);
            case "app/user/register": return accounts.register(r);
            case "app/user/login": return accounts.login(r);
            case "app/user/reset": return accounts.reset(r);
            case "app/user/update": return accounts.update(r);
            case "app/user/avatar": return accounts.avatar(r);
            case "app/saoyisao/login_by_code": return accounts.qrLogin(r);
            case "app/points/add": return shop.addPoints(r);
            case "app/points/list": return shop.pointsList(r);
            case "app/coupon/goods": return shop.goods(r);
            case "app/coupon/exchange": return shop.exchange(r);
            case "app/coupon/records": return shop.records(r);
            case "app/redeem": return shop.redeem(r);
            case "app/user/buy_list": return billing.buyList(r);
            case "app/pay/order": return billing.order(r);
            case "app/alipay/guliguli_code": return billing.alipayOrder(r);
            case "app/wechat_pay/app_code": return billing.wechatOrder(r);
            default: return null;
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().substring(1);
        r.range = ex.getRequestHeaders().getFirst("Range");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
        }
        r.body = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                r.params.put(e.getKey(), e.getValue().getAsString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, r.params);
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
