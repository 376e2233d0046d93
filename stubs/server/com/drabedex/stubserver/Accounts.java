// Stands in for the backend's sign-in service: SMS codes, register, login, password reset, profile and avatar,
// and QR-code login, with users kept in memory. Nothing is sent anywhere: a test reads the SMS code back.
package com.drabedex.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * POST app/user/send_code {mobile} → sends (stores) a 6-digit code.
 * POST app/user/check_mobile {mobile} → "0" when not registered, refused "手机号已注册" when it is.
 * POST app/user/register|reset {mobile, code, password}, app/user/login {mobile, password} → data {user}.
 * POST app/user/update {uid, password, baby_nikename, baby_birth, baby_sex, extra, vip} (empty = unchanged; the VIP
 * level only changes while the user has paid VIP time)
 * → data {user}. POST app/user/avatar?uid=&amp;password= with the picture as body → data {user}.
 * POST app/saoyisao/login_by_code {data} where data = Base64(DES(JSON {mobile, code, password}, KEY)):
 * replies Base64(DES(JSON {msg}, KEY)), msg "登录成功" when the user and the QR code are good.
 */
class Accounts {
    static final String QR_KEY = "http://www.vendor.example";

    /** A user; times in seconds. */
    static final class User {
        String uid;
        String mobile;
        String password;
        String nickname = "";
        String birth = "";
        String sex = "";
        String avatar = "";
        String extra = "";
        String vip = "0";
        long vipEnd;
        int point;
        final List<JsonObject> points = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
    }

    private final StubServer server;
    private final AtomicInteger nextUid = new AtomicInteger(1000);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** QR code → phone that confirmed it ("" while open). */
    final Map<String, String> qr = new ConcurrentHashMap<>();
    private final Random random = new Random();

    Accounts(StubServer server) {
        this.server = server;
    }

    User byMobile(String mobile) {
        return users.get(mobile);
    }

    synchronized User create(String mobile, String password) {
        User u = new User();
        u.uid = String.valueOf(nextUid.incrementAndGet());
        u.mobile = mobile;
        u.password = password;
        users.put(mobile, u);
        return u;
    }

    /** The user the request's uid and password name, or null. */
    User auth(StubServer.Req r) {
        for (User u : users.values()) {
            if (u.uid.equals(r.p("uid")) && u.password.equals(r.p("password"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject json(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("mobile", u.mobile);
        o.addProperty("password", u.password);
        o.addProperty("baby_nikename", u.nickname);
        o.addProperty("baby_birth", u.birth);
        o.addProperty("baby_sex", u.sex);
        o.addProperty("avater", u.avatar);
        o.addProperty("point", String.valueOf(u.point));
        o.addProperty("vip", u.vip);
        o.addProperty("vip_time", String.valueOf(u.vipEnd));
        o.addProperty("vip_time2", String.valueOf(u.vipEnd));
        o.addProperty("vipTime", String.valueOf(u.vipEnd));
        return o;
    }

    StubServer.Res userReply(User u, String msg) {
        JsonObject data = new JsonObject();
        data.add("user", json(u));
        return StubServer.ok(data, msg);
    }

    StubServer.Res sendCode(StubServer.Req r) {
        codes.put(r.p("mobile"), String.format("%06d", random.nextInt(1000000)));
        return StubServer.ok(new JsonObject(), "验证码已发送");
    }

    StubServer.Res checkMobile(StubServer.Req r) {
        return users.containsKey(r.p("mobile")) ? StubServer.refuse("手机号已注册", null)
                : StubServer.ok(new JsonObject(), "手机号未注册");
    }

    private boolean codeOk(StubServer.Req r) {
        return !r.p("code").isEmpty() && r.p("code").equals(codes.get(r.p("mobile")));
    }

    StubServer.Res register(StubServer.Req r) {
        if (!codeOk(r)) {
            return StubServer.refuse("验证码错误", null);
        }
        if (users.containsKey(r.p("mobile"))) {
            return StubServer.refuse("手机号已注册", null);
        }
        codes.remove(r.p("mobile"));
        return userReply(create(r.p("mobile"), r.p("password")), "注册成功");
    }

    StubServer.Res login(StubServer.Req r) {
        User u = users.get(r.p("mobile"));
        if (u == null || !u.password.equals(r.p("password"))) {
            return StubServer.refuse("手机号或密码错误", null);
        }
        return userReply(u, "登录成功");
    }

    StubServer.Res reset(StubServer.Req r) {
        User u = users.get(r.p("mobile"));
        if (u == null) {
            return StubServer.refuse("手机号码不存在", null);
        }
        if (!codeOk(r)) {
            return StubServer.refuse("验证码错误", null);
        }
        codes.remove(r.p("mobile"));
        u.password = r.p("password");
        return userReply(u, "密码已重置");
    }

    StubServer.Res update(StubServer.Req r) {
        User u = auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        if (!r.p("baby_nikename").isEmpty()) u.nickname = r.p("baby_nikename");
        if (!r.p("baby_birth").isEmpty()) u.birth = r.p("baby_birth");
        if (!r.p("baby_sex").isEmpty()) u.sex = r.p("baby_sex");
        if (!r.p("extra").isEmpty()) u.extra = r.p("extra");
        if (!r.p("vip").isEmpty() && u.vipEnd > System.currentTimeMillis() / 1000) u.vip = r.p("vip"); // paid time only
        return userReply(u, "修改成功");
    }

    StubServer.Res avatar(StubServer.Req r) {
        User u = auth(r);
        if (u == null) {
            return StubServer.refuse("请先登录", null);
        }
        if (r.body.length == 0) {
            return StubServer.refuse("图片为空", null);
        }
        String path = "avatar/" + u.uid + ".png";
        server.catalogue.uploads.put(path, r.body);
        u.avatar = server.baseUrl() + "media/" + path;
        return userReply(u, "上传成功");
    }

    String newQrCode() {
        String code = "qr" + Long.toHexString(random.nextLong());
        qr.put(code, "");
        return code;
    }

    StubServer.Res qrLogin(StubServer.Req r) {
        String msg = "登录失败";
        try {
            JsonObject in = JsonParser.parseString(new String(des(Cipher.DECRYPT_MODE,
                    Base64.getMimeDecoder().decode(r.p("data"))), StandardCharsets.UTF_8)).getAsJsonObject();
            User u = users.get(in.get("mobile").getAsString());
            String code = in.get("code").getAsString();
            if (u != null && u.password.equals(in.get("password").getAsString()) && "".equals(qr.get(code))) {
                qr.put(code, u.mobile);
                msg = "登录成功";
            }
        } catch (RuntimeException e) {
            msg = "登录失败,数据有误";
        }
        JsonObject out = new JsonObject();
        out.addProperty("msg", msg);
        byte[] reply = des(Cipher.ENCRYPT_MODE, out.toString().getBytes(StandardCharsets.UTF_8));
        return StubServer.Res.text("text/plain; charset=utf-8", Base64.getEncoder().encodeToString(reply));
    }

    /** DES (ECB, PKCS5 padding) with the first 8 bytes of QR_KEY. */
    static byte[] des(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(QR_KEY.getBytes(StandardCharsets.UTF_8))));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
