package com.evnonor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in, not the real service: a plain in-memory sign-in and billing service for the nordevik
 * SDK (com.nordevik), served by StandInServer on api.gameservice.example, with the two aggregator
 * paths the SDK reads on agg.mirror-one.example and agg.mirror-two.example. It keeps apps, accounts,
 * sign-in codes, tokens, SMS codes, orders and reports in memory, checks each request's sign the
 * way the SDK computes it, and answers a refusal with a readable "error". SMS codes are printed,
 * never sent. Orders stay unpaid (status 100) until a test's own call marks one paid (201).
 * Start it with NordevikServer.start(), once per JVM.
 */
public final class NordevikServer {

    public static final String API = "api.gameservice.example";
    public static final String AGG_ONE = "agg.mirror-one.example";
    public static final String AGG_TWO = "agg.mirror-two.example";
    /** The error of a wrong user name or password; the SDK looks for its own wording of it inside. */
    public static final String WRONG_PASSWORD = "用户名或密码错误";

    private static final int UNPAID = 100;
    private static final int PAID = 201;

    /** A game registered with the service: the manifest's GGOD_APPID, GGOD_APPKEY, GGOD_APPSECRET. */
    private static final class App {
        final String id;
        final String key;
        final String secret;

        App(String id, String key, String secret) {
            this.id = id;
            this.key = key;
            this.secret = secret;
        }
    }

    private static final class Account {
        final String id;
        String name;
        String phone = "";
        /** Plain password when the service was given one (phone register, WeChat), else null. */
        String plain;
        /** Upper-case MD5s of the passwords that sign in. */
        final Set<String> passwords = new HashSet<>();
        boolean identified;

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A refusal, answered as {"error": message}. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<App> apps = new ArrayList<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> wechat = new HashMap<>();
    private static final Map<String, Account> codes = new HashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, String> sms = new HashMap<>();
    private static final Map<String, Set<String>> history = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> reports = new HashMap<>();
    private static final Set<String> down = new HashSet<>();
    private static int nextId = 10001;
    private static int loginType = 2;
    private static boolean started;

    private NordevikServer() {
    }

    /** Starts StandInServer if needed and registers this service's routes, once per JVM. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        StandInServer server = StandInServer.start();
        apps.add(new App("app1001", "key1001", "secret1001"));
        for (String host : new String[] {API, AGG_ONE, AGG_TWO}) {
            on(server, host, "/", r -> "{}");
        }
        for (String path : new String[] {"data/install", "data/create_role", "data/login", "data/level", "data/heart"}) {
            on(server, API, path, r -> {
                app(r.get("app_id"));
                reports.computeIfAbsent(path, p -> new ArrayList<>()).add(new LinkedHashMap<>(r.params));
                return ok().toString();
            });
        }
        on(server, API, "interface/getTerms", r -> {
            app(r.get("app_id"));
            return new JSONObject().put("show_terms", "1").put("show_real", "1").toString();
        });
        on(server, API, "internal/checkDeviceLogin", r -> {
            sign(r, "channel", "client_id", "imei");
            return new JSONObject().put("devicelogin", "1").put("login_type", loginType).toString();
        });
        on(server, API, "internal/checkPhoneIsBind", r -> {
            sign(r, "channel", "client_id", "imei", "username");
            Account account = findPhone(r.get("username"));
            return new JSONObject().put("phone", (account == null || accounts.containsKey(r.get("username"))
                    ? byName(r.get("username")) : account).phone).toString();
        });
        on(server, API, "internal/sendSms", r -> {
            sign(r, "channel", "client_id", "imei", "phone");
            byPhone(r.get("phone"));
            return sendSms(r.get("phone"));
        });
        on(server, API, "internal/checkPhoneToken", r -> {
            sign(r, "channel", "client_id", "imei", "phone", "token");
            checkSms(r.get("phone"), r.get("token"));
            return ok().toString();
        });
        on(server, API, "user/getHistoryUserNameByImei", r -> {
            Set<String> names = history.getOrDefault(r.get("imei"), new HashSet<>());
            return new JSONObject().put("data", new JSONArray(names)).toString();
        });
        on(server, API, "oauth2/login", r -> {
            sign(r, "channel", "client_id", "imei", "password", "username");
            Account account = accounts.get(r.get("username"));
            return code(signIn(account, r.get("password")), r.get("imei"));
        });
        on(server, API, "oauth2/phonelogin", r -> {
            sign(r, "channel", "client_id", "imei", "password", "phone");
            return code(signIn(findPhone(r.get("phone")), r.get("password")), r.get("imei"));
        });
        on(server, API, "oauth2/fastPhoneLogin", r -> {
            sign(r, "channel", "client_id", "imei", "phone", "token");
            Account account = byPhone(r.get("phone"));
            checkSms(r.get("phone"), r.get("token"));
            // a password unknown to the service is "0", which the SDK keeps as "no stored password"
            JSONObject answer = new JSONObject(code(account, r.get("imei")));
            return answer.put("password", account.plain == null ? "0" : account.plain).toString();
        });
        on(server, API, "oauth2/weiXinLogin", r -> {
            String code = r.get("code");
            if (code == null || code.isEmpty()) {
                throw new Refused("微信授权失败");
            }
            Account account = wechat.get(code);
            String type = "0";
            if (account == null) {
                // a new WeChat user gets a placeholder account, which the SDK then binds
                account = newAccount("wx" + nextId, randomText(8));
                wechat.put(code, account);
                type = "1";
            }
            return new JSONObject().put("id", account.id).put("username", account.name)
                    .put("password", account.plain).put("type", type).toString();
        });
        on(server, API, "oauth2/bind_username", r -> {
            sign(r, "bind_password", "bind_username", "client_id", "username");
            Account account = byName(r.get("username"));
            String name = freeName(r.get("bind_username"));
            accounts.remove(account.name);
            account.name = name;
            account.passwords.add(r.get("bind_password"));
            accounts.put(name, account);
            return ok().toString();
        });
        on(server, API, "oauth2/token", r -> {
            App app = appByKey(r.get("client_id"));
            if (!"authorization_code".equals(r.get("grant_type")) || !app.secret.equals(r.get("client_secret"))) {
                throw new Refused("应用验证失败");
            }
            Account account = codes.remove(r.get("code"));
            if (account == null) {
                throw new Refused("授权码无效或已使用");
            }
            String token = randomText(32);
            tokens.put(token, account);
            return new JSONObject().put("access_token", token).toString();
        });
        on(server, API, "user/me", r -> {
            Account account = byToken(r.get("access_token"));
            return new JSONObject().put("id", account.id).put("name", account.name)
                    .put("isbindphone", account.phone.isEmpty() ? "0" : "1")
                    .put("isidentity", account.identified ? "1" : "0").toString();
        });
        on(server, API, "oauth2/checkphone", r -> isPhone(r.get("phone")) ? ok().toString()
                : new JSONObject().put("msg", "不是手机号码").toString());
        on(server, API, "oauth2/checkphoneregister", r -> findPhone(r.get("phone")) == null ? ok().toString()
                : new JSONObject().put("msg", "手机号码已注册").toString());
        on(server, API, "oauth2/fastregisterphone", r -> {
            app(r.get("app_id"));
            freePhone(r.get("phone"));
            return sendSms(r.get("phone"));
        });
        on(server, API, "oauth2/fastLoginToken", r -> {
            app(r.get("app_id"));
            byPhone(r.get("phone"));
            return sendSms(r.get("phone"));
        });
        on(server, API, "oauth2/phoneregister", r -> {
            sign(r, "channel", "client_id", "imei", "password", "phone", "token");
            String phone = freePhone(r.get("phone"));
            checkSms(phone, r.get("token"));
            Account account = newAccount(freeName(phone), r.get("password"));
            account.phone = phone;
            return ok().put("id", account.id).toString();
        });
        on(server, API, "Oauth2/randomMember", r -> {
            String name;
            do {
                name = "u" + randomText(7);
            } while (accounts.containsKey(name));
            return new JSONObject().put("userName", name).put("passWord", randomText(8)).toString();
        });
        on(server, API, "oauth2/register", r -> {
            sign(r, "channel", "client_id", "imei", "password", "username");
            String name = freeName(r.get("username"));
            Account account = newAccount(name, null);
            account.passwords.add(r.get("password"));
            return ok().put("id", account.id).toString();
        });
        on(server, API, "oauth2/logout", r -> {
            sign(r, "client_id", "username");
            // the SDK sends what the game passes: a user name or, from the container, a user id
            for (Account account : accounts.values()) {
                if (account.name.equals(r.get("username")) || account.id.equals(r.get("username"))) {
                    tokens.values().removeIf(account::equals);
                    return ok().toString();
                }
            }
            throw new Refused("账号不存在");
        });
        on(server, API, "pay/create_order_new", r -> {
            sign(r, "access_token", "account", "app_name", "app_order_id", "channel", "client_id", "extend?",
                    "extra", "gateway", "order_type", "product_id", "product_name", "user_id");
            if (!byToken(r.get("access_token")).id.equals(r.get("user_id"))) {
                throw new Refused("登录已失效，请重新登录");
            }
            try {
                if (Double.parseDouble(r.get("account")) <= 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException | NullPointerException e) {
                throw new Refused("订单金额不正确");
            }
            String id = "NO" + System.currentTimeMillis() + randomText(4);
            JSONObject order = new JSONObject(r.params).put("order_id", id).put("status", UNPAID);
            order.remove("access_token");
            order.remove("sign");
            orders.put(id, order);
            return new JSONObject().put("order_id", id).toString();
        });
        on(server, API, "nordevik/unifiedCheck", r -> {
            JSONObject order = orders.get(r.get("orderId"));
            if (order == null) {
                throw new Refused("订单不存在");
            }
            return order.toString();
        });
        on(server, API, "user/check_phone", r -> {
            Account account = byToken(r.get("access_token"));
            return account.phone.isEmpty() ? new JSONObject().put("phone", "").toString()
                    : ok().put("phone", account.phone).toString();
        });
        on(server, API, "user/identity", r -> {
            Account account = byToken(r.get("access_token"));
            String id = r.get("identity");
            LocalDate birth;
            try {
                if (r.get("name").trim().isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
                    throw new IllegalArgumentException();
                }
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                throw new Refused("姓名或身份证号码不正确");
            }
            account.identified = true;
            boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
            return ok().put("flag", adult).put("msg", adult ? "" : "您未满18周岁，游戏时间将受到限制").toString();
        });
        for (String host : new String[] {AGG_ONE, AGG_TWO}) {
            // the package id is the last part of the path
            on(server, host, "Api/Data/anti_addiction/package_id", r -> new JSONObject()
                    .put("data", true).put("data2", true).put("msg2", "根据国家规定，游戏用户需进行实名认证").toString());
            on(server, host, "api/security/uc_position", r -> new JSONObject().put("success", true)
                    .put("data", new JSONObject().put("default_uc_position", "1").put("default_uc_y", "0.3")).toString());
        }
        started = true;
    }

    /** Adds an account signing in with this user name and password; gives its id. */
    public static String addAccount(String name, String password) {
        synchronized (LOCK) {
            return newAccount(name, password).id;
        }
    }

    /** Binds a phone to an account, as the user centre would. */
    public static void bindPhone(String name, String phone) {
        synchronized (LOCK) {
            accounts.get(name).phone = phone;
        }
    }

    /** Sets the login_type the service gives: 1 WeChat, 2 account, 3 both. */
    public static void setLoginType(int type) {
        synchronized (LOCK) {
            loginType = type;
        }
    }

    /** The last SMS code sent to a phone, or null. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return sms.get(phone);
        }
    }

    /** Marks an order paid, as the payment provider's notice would. */
    public static void markPaid(String orderId) {
        synchronized (LOCK) {
            try {
                orders.get(orderId).put("status", PAID);
            } catch (Exception e) {
                throw new IllegalArgumentException("no order " + orderId, e);
            }
        }
    }

    /** The parameters of each report (data/install, data/login, ...) received on a path, oldest first. */
    public static List<Map<String, String>> reports(String path) {
        synchronized (LOCK) {
            return new ArrayList<>(reports.getOrDefault(path, new ArrayList<>()));
        }
    }

    /** Takes a host down (every request answers 500) or brings it back. */
    public static void setDown(String host, boolean isDown) {
        synchronized (LOCK) {
            if (isDown) {
                down.add(host);
            } else {
                down.remove(host);
            }
        }
    }

    private static void on(StandInServer server, String host, String path, StandInServer.Route route) {
        server.route(host, path, r -> {
            synchronized (LOCK) {
                if (down.contains(host)) {
                    throw new IllegalStateException(host + " is down");
                }
                try {
                    return route.answer(r);
                } catch (Refused e) {
                    return new JSONObject().put("error", e.getMessage()).toString();
                }
            }
        });
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ok", "1");
    }

    private static App app(String id) throws Refused {
        for (App app : apps) {
            if (app.id.equals(id)) {
                return app;
            }
        }
        throw new Refused("未知的应用");
    }

    private static App appByKey(String key) throws Refused {
        for (App app : apps) {
            if (app.key.equals(key)) {
                return app;
            }
        }
        throw new Refused("未知的应用");
    }

    /** Checks sign = MD5(lowerMD5(key#secret) + name1 + value1 + ...); a name ending in "?" counts only when set. */
    private static void sign(StandInServer.Request r, String... names) throws Refused {
        App app = appByKey(r.get("client_id"));
        StringBuilder text = new StringBuilder(md5(app.key + "#" + app.secret).toLowerCase());
        for (String name : names) {
            String value = r.get(name.replace("?", ""));
            if (!name.endsWith("?") || (value != null && !value.isEmpty())) {
                text.append(name.replace("?", "")).append(value);
            }
        }
        if (!md5(text.toString()).equals(r.get("sign"))) {
            throw new Refused("签名错误");
        }
    }

    private static Account signIn(Account account, String password) throws Refused {
        if (account == null || password == null || !account.passwords.contains(md5(password))) {
            throw new Refused(WRONG_PASSWORD);
        }
        return account;
    }

    private static String code(Account account, String imei) throws Exception {
        String code = randomText(16);
        codes.put(code, account);
        history.computeIfAbsent(imei, i -> new LinkedHashSet<>()).add(account.name);
        return new JSONObject().put("code", code).toString();
    }

    private static Account newAccount(String name, String password) {
        Account account = new Account(String.valueOf(nextId++), name);
        if (password != null) {
            account.plain = password;
            account.passwords.add(md5(password));
        }
        accounts.put(name, account);
        return account;
    }

    private static String freeName(String name) throws Refused {
        if (name == null || name.isEmpty()) {
            throw new Refused("用户名不能为空");
        }
        if (accounts.containsKey(name)) {
            throw new Refused("用户名已存在");
        }
        return name;
    }

    private static Account byName(String name) throws Refused {
        Account account = accounts.get(name);
        if (account == null) {
            throw new Refused("账号不存在");
        }
        return account;
    }

    private static Account byToken(String token) throws Refused {
        Account account = tokens.get(token);
        if (account == null) {
            throw new Refused("登录已失效，请重新登录");
        }
        return account;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static Account findPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!account.phone.isEmpty() && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) throws Refused {
        Account account = findPhone(phone);
        if (account == null) {
            throw new Refused("该手机号码未注册或未绑定账号");
        }
        return account;
    }

    private static String freePhone(String phone) throws Refused {
        if (!isPhone(phone)) {
            throw new Refused("手机号码格式不正确");
        }
        if (findPhone(phone) != null) {
            throw new Refused("该手机号码已注册");
        }
        return phone;
    }

    private static String sendSms(String phone) throws Exception {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("[nordevik stand-in] SMS code for " + phone + ": " + code);
        return ok().toString();
    }

    private static void checkSms(String phone, String code) throws Refused {
        if (code == null || !code.equals(sms.get(phone))) {
            throw new Refused("验证码错误");
        }
        sms.remove(phone);
    }

    private static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
