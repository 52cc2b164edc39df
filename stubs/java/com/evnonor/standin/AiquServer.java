package com.evnonor.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in, not the real service: a plain in-memory stand-in of the com.sdk.aiqu SDK's account
 * server (https://api.gamebox.example/sdk/, the host GetDataImpl calls), on StandInServer. It
 * keeps accounts, small accounts, play-time records, SMS codes, notices read, device data and
 * charges and role data while the JVM runs. Answers are {"code":1, ...} on success; a failure has another code
 * and a readable "msg". SMS codes are never sent: each is printed, and smsCode(phone) reads it.
 * Charges stay unpaid until a test's own markPaid(orderId). Start it with AiquServer.start().
 */
public final class AiquServer {

    public static final String HOST = "api.gamebox.example";

    private static final String BASE_URL = "https://" + HOST + "/sdk/";
    private static final String APP_KEY = "stand-in-app-key";
    /** play seconds a day outside holidays */
    private static final int PLAY_SECONDS = 90 * 60;

    private static final class Account {
        String username;
        String password;
        String phone = "";
        String nickname = "";
        String idNumber;
        int age = -1;
        /** logged in through the box app, or registered by phone: may log in without a password */
        boolean authorised;
        int uid;
        final List<String[]> smalls = new ArrayList<>();
        final List<JSONObject> records = new ArrayList<>();
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Set<String> noticesRead = new HashSet<>();
    private static final List<Map<String, String>> devices = new ArrayList<>();
    private static final Map<String, Map<String, String>> charges = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final Map<String, Map<String, String>> roles = new HashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 10000;
    /** the version the update check offers; the app's own is 0 */
    private static int version = 0;

    private AiquServer() {
    }

    /** Starts StandInServer if needed and (again) registers this server's paths on it. */
    public static synchronized void start() {
        StandInServer server = StandInServer.start();
        String[] paths = {"register", "login", "insertLogin", "getIdentifyCode", "mobileRegister", "getUserInfo",
                "getBoxSetting", "getVersionCode", "getNoticeBoard", "getNoticeBoardMsgChange", "identify",
                "saveLoginOutTime", "addTrumpet", "gettrumpet", "simulatorSwitch", "huoqu_ptb_paytype", "insertCharge",
                "pay", "sendSMS", "changeBindPhone", "changeNickName", "setRoleData", "changePwd", "getOrderList",
                "download/game.apk"};
        for (final String path : paths) {
            server.route(HOST, "/sdk/" + path, request -> answer(path, request));
        }
    }

    /** The last SMS code sent to a phone and not yet used, or null. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks a charge paid, as the pay provider's notice would; an order not placed yet is paid once it is. */
    public static synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
        Map<String, String> charge = charges.get(orderId);
        if (charge != null) {
            charge.put("paid", "true");
        }
    }

    /** The charges an account placed (their parameters, and "paid"), in no order. */
    public static synchronized List<Map<String, String>> charges(String username) {
        List<Map<String, String>> placed = new ArrayList<>();
        for (Map<String, String> charge : charges.values()) {
            if (username.equals(charge.get("username"))) {
                placed.add(new HashMap<>(charge));
            }
        }
        return placed;
    }

    /** Makes the update check offer this version (a test's own call). */
    public static synchronized void setVersion(int offered) {
        version = offered;
    }

    /** The role data last sent for an account, or null. */
    public static synchronized Map<String, String> role(String username) {
        return roles.get(username);
    }

    private static synchronized String answer(String path, StandInServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        switch (path) {
            case "register":
                return register(p);
            case "login":
                return login(p, false);
            case "insertLogin":
                return login(p, true);
            case "getIdentifyCode":
                if (accounts.containsKey(value(p, "phone"))) {
                    return fail("该手机号已注册");
                }
                return sendCode(value(p, "phone"));
            case "mobileRegister":
                return mobileRegister(p);
            case "getUserInfo":
                return userInfo(p);
            case "getBoxSetting":
                devices.add(p);
                return ok().toString();
            case "getVersionCode":
                return ok().put("data", new JSONObject().put("version", version)
                        .put("download_url", BASE_URL + "download/game.apk").put("text", "有新版本，请更新")).toString();
            case "getNoticeBoard":
                return ok().put("data", new JSONObject().put("id", "1").put("content", "欢迎来到游戏，祝您游戏愉快！")
                        .put("status", noticesRead.contains(value(p, "z") + "/1") ? 0 : 1)).toString();
            case "getNoticeBoardMsgChange":
                noticesRead.add(value(p, "z") + "/" + value(p, "tt"));
                return ok().toString();
            case "identify":
                return identify(p);
            case "changePwd":
                return changePwd(p);
            case "getOrderList":
                return orders(p);
            case "saveLoginOutTime":
                return saveLoginOutTime(p);
            case "addTrumpet":
            case "gettrumpet":
                return trumpets(p, "addTrumpet".equals(path));
            case "simulatorSwitch":
                // "1" would let emulators in; the check stays on
                return ok().put("data", "0").toString();
            case "huoqu_ptb_paytype":
                return payTypes(p);
            case "insertCharge":
                return insertCharge(p);
            case "pay":
                Map<String, String> charge = charges.get(value(p, "orderid"));
                return charge == null ? fail("订单不存在") : ok().put("data", new JSONObject(charge)).toString();
            case "sendSMS":
                if (account(value(p, "i")) == null) {
                    return fail("账号不存在");
                }
                return sendCode(value(p, "p"));
            case "changeBindPhone":
                return bindPhone(p);
            case "changeNickName":
                return changeNickName(p);
            case "setRoleData":
                if (account(value(p, "username")) == null) {
                    return fail("账号不存在");
                }
                roles.put(value(p, "username"), p);
                return ok().toString();
            case "download/game.apk":
                // the update package's bytes: any content does for a download
                return "PK".repeat(20000);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private static String register(Map<String, String> p) throws JSONException {
        String username = value(p, "username");
        String password = value(p, "password");
        if (!username.matches("[A-Za-z][A-Za-z0-9]{5,11}")) {
            return fail("账号只能由6到12位英文或数字组成，且开头为字母");
        }
        if (!password.matches("[A-Za-z0-9]{6,12}")) {
            return fail("密码只能由6到12位英文或数字组成");
        }
        if (accounts.containsKey(username)) {
            return fail("该账号已被注册");
        }
        return loggedIn(create(username, password));
    }

    /** insertLogin: an account the box app authorised logs in without a password (code -4 if not) */
    private static String login(Map<String, String> p, boolean box) throws JSONException {
        Account account = account(value(p, "username"));
        String password = value(p, "password");
        if (account == null) {
            return fail("账号不存在");
        }
        if (box && password.isEmpty()) {
            return account.authorised ? loggedIn(account) : fail(-4, "请在盒子中重新授权登录");
        }
        if (!account.password.equals(password)) {
            return fail("账号或密码错误");
        }
        account.authorised |= box;
        return loggedIn(account);
    }

    private static String mobileRegister(Map<String, String> p) throws JSONException {
        String phone = value(p, "username");
        if (accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (!useCode(phone, value(p, "yzm"))) {
            return fail("验证码错误");
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        Account account = create(phone, password.toString());
        account.phone = phone;
        account.authorised = true;
        return loggedIn(account);
    }

    private static String userInfo(Map<String, String> p) throws JSONException {
        Account account = account(value(p, "username"));
        if (account == null && !value(p, "username").isEmpty()) {
            return fail("账号不存在");
        }
        // before a login only the platform's part means anything
        JSONObject data = new JSONObject().put("plat_logo", "").put("plat_name", "乐游").put("cmtime", PLAY_SECONDS)
                .put("ttb", 0).put("djq", 0).put("flb", 0).put("avatar", "").put("show_tel", "1").put("weidu", 0)
                .put("username", account == null ? "" : account.username)
                .put("user_nicename", account == null ? "" : account.nickname)
                .put("is_real", account != null && account.idNumber != null ? "1" : "0")
                .put("bind_phone", account == null ? "" : account.phone)
                .put("uid", account == null ? "" : String.valueOf(account.uid));
        return ok().put("data", data).toString();
    }

    /** Real name: the age comes from the birth date inside the 18-character id number. */
    private static String identify(Map<String, String> p) throws JSONException {
        Account account = account(value(p, "i"));
        String id = value(p, "id").toUpperCase();
        if (account == null) {
            return fail("账号不存在");
        }
        if (value(p, "r").trim().length() < 2) {
            return fail("请填写真实姓名");
        }
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dX]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14),
                        DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            } catch (DateTimeParseException e) {
                birth = null;
            }
        }
        if (birth == null || birth.isAfter(LocalDate.now())) {
            return fail("身份证号码格式错误");
        }
        account.idNumber = id;
        account.age = Period.between(birth, LocalDate.now()).getYears();
        return ok().put("age", String.valueOf(account.age)).put("data", "实名认证成功").toString();
    }

    /** One page of an account's charges, newest first; type "1" only paid ones, "0" only unpaid ones. */
    private static String orders(Map<String, String> p) throws JSONException {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> charge : charges.values()) {
            if (charge.get("username").equals(value(p, "username"))
                    && (value(p, "type").isEmpty() || charge.get("paid").equals(value(p, "type").equals("1") ? "true" : "false"))) {
                mine.add(charge);
            }
        }
        mine.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        int size = Integer.parseInt(value(p, "size"));
        JSONArray page = new JSONArray();
        for (int i = (Integer.parseInt(value(p, "page")) - 1) * size; i >= 0 && i < mine.size() && page.length() < size; i++) {
            page.put(new JSONObject().put("orderid", mine.get(i).get("orderid")).put("money", mine.get(i).get("buy_number"))
                    .put("date", mine.get(i).get("date")).put("paid", mine.get(i).get("paid")));
        }
        return ok().put("data", page).toString();
    }

    private static String changePwd(Map<String, String> p) throws JSONException {
        Account account = account(value(p, "i"));
        if (account == null) {
            return fail("账号不存在");
        }
        if (!account.password.equals(value(p, "p"))) {
            return fail("原密码错误");
        }
        if (!value(p, "np").matches("[A-Za-z0-9]{6,12}")) {
            return fail("密码只能由6到12位英文或数字组成");
        }
        account.password = value(p, "np");
        return ok().put("data", "密码修改成功").toString();
    }

    private static String saveLoginOutTime(Map<String, String> p) throws JSONException {
        Account account = account(value(p, "username"));
        if (account == null) {
            return fail("账号不存在");
        }
        long timestamp = Long.parseLong(value(p, "timestamp"));
        for (JSONObject record : account.records) {
            if (record.getLong("timestamp") == timestamp && record.getString("type").equals(value(p, "type"))) {
                record.put("is_out_time", value(p, "is_out_time"));
                return ok().toString();
            }
        }
        account.records.add(new JSONObject().put("username", account.username).put("type", value(p, "type"))
                .put("is_out_time", value(p, "is_out_time")).put("timestamp", timestamp));
        return ok().toString();
    }

    /** Small accounts: the list (an account gets its first on the first ask) or the one just added. */
    private static String trumpets(Map<String, String> p, boolean add) throws Exception {
        Account account = account(value(p, "z"));
        if (account == null) {
            return fail("账号不存在");
        }
        if (add || account.smalls.isEmpty()) {
            int n = account.smalls.size() + 1;
            String nickname = value(p, "d").isEmpty() ? "小号" + n : value(p, "d");
            account.smalls.add(new String[] {nickname, account.username + "_" + n, String.valueOf(nextUid++)});
        }
        long now = System.currentTimeMillis() / 1000;
        JSONArray list = new JSONArray();
        for (String[] small : add ? account.smalls.subList(account.smalls.size() - 1, account.smalls.size()) : account.smalls) {
            list.put(new JSONObject().put("nickname", small[0]).put("username", small[1]).put("uid", small[2])
                    .put("login_time", String.valueOf(now))
                    .put("sign", md5("username=" + small[1] + "&appkey=" + APP_KEY + "&logintime=" + now)));
        }
        return ok(add ? "添加小号成功" : "").put("data", new JSONObject().put("list", list)
                .put("record", new JSONArray(account.records))).toString();
    }

    private static String payTypes(Map<String, String> p) throws JSONException {
        if (account(value(p, "username")) == null) {
            return fail("账号不存在");
        }
        JSONArray types = new JSONArray();
        String[][] channels = {{"2", "微信支付"}, {"5", "支付宝"}, {"7", "QQ钱包"}, {"6", "微信扫码"}};
        for (String[] channel : channels) {
            types.put(new JSONObject().put("id", Integer.parseInt(channel[0])).put("gameid", 0).put("remark", "")
                    .put("paymentkey", "pay" + channel[0]).put("paymenttitle", channel[1]).put("paymentname", channel[1])
                    .put("pic", "").put("con", new JSONObject().put("key_v", "").put("mch_id", "")));
        }
        return ok("获取成功").put("data", new JSONObject().put("display_youxibi", 0).put("paytype", types)).toString();
    }

    /** A charge is kept unpaid; the answer carries what its channel needs to start paying. */
    private static String insertCharge(Map<String, String> p) throws JSONException {
        String orderid = value(p, "orderid");
        String type = value(p, "ptb_buy_type");
        double money;
        try {
            money = Double.parseDouble(value(p, "buy_number"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (account(value(p, "username")) == null) {
            return fail("账号不存在");
        }
        if (money <= 0) {
            return fail("充值金额错误");
        }
        if (orderid.isEmpty() || charges.containsKey(orderid)) {
            return fail("订单号错误");
        }
        if (!type.matches("2|5|6|7|10")) {
            return fail("不支持的支付方式");
        }
        Map<String, String> charge = new HashMap<>(p);
        charge.put("paid", String.valueOf(paidOrders.contains(orderid)));
        charge.put("date", LocalDateTime.now().toString());
        charges.put(orderid, charge);
        JSONObject answer = ok("下单成功");
        if (type.equals("5") || type.equals("10")) {
            answer.put("url", BASE_URL + "pay?orderid=" + orderid);
        } else if (type.equals("7")) {
            answer.put("data", new JSONObject().put("token_id", orderid));
        } else {
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            answer.put("data", new JSONObject().put("appid", "stand-in-wx-app").put("partnerid", "stand-in")
                    .put("prepayid", orderid).put("noncestr", Long.toHexString(random.nextLong())).put("timestamp", now)
                    .put("packageValue", "Sign=WXPay").put("sign", md5(orderid + now + APP_KEY)));
        }
        return answer.toString();
    }

    private static String bindPhone(Map<String, String> p) throws JSONException {
        Account account = account(value(p, "i"));
        if (account == null) {
            return fail("账号不存在");
        }
        if (!useCode(value(p, "p"), value(p, "pv"))) {
            return fail("验证码错误");
        }
        account.phone = value(p, "p");
        return ok().put("data", "手机绑定成功").toString();
    }

    private static String changeNickName(Map<String, String> p) throws JSONException {
        Account account = account(value(p, "u"));
        if (account == null) {
            return fail("账号不存在");
        }
        if (value(p, "nick").trim().isEmpty()) {
            return fail("昵称不能为空");
        }
        account.nickname = value(p, "nick").trim();
        return ok().put("data", "昵称修改成功").toString();
    }

    private static String sendCode(String phone) throws JSONException {
        if (!phone.matches("1[3-9]\\d{9}")) {
            return fail("手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[aiqu stand-in] SMS code for " + phone + ": " + code);
        return ok("验证码已发送").put("data", "验证码已发送").toString();
    }

    private static boolean useCode(String phone, String code) {
        boolean right = !code.isEmpty() && code.equals(smsCodes.get(phone));
        if (right) {
            smsCodes.remove(phone);
        }
        return right;
    }

    private static Account create(String username, String password) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.uid = nextUid++;
        accounts.put(username, account);
        return account;
    }

    private static String loggedIn(Account account) throws JSONException {
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        return ok("登录成功").put("username", account.username).put("password", account.password)
                .put("age", account.age < 0 ? "" : String.valueOf(account.age)).put("image_url", "")
                .put("holiday", day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? "1" : "0")
                .put("rz", account.idNumber == null ? "1" : "0").toString();
    }

    private static Account account(String username) {
        return accounts.get(username);
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject ok() throws JSONException {
        return ok("");
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static String fail(String msg) throws JSONException {
        return fail(0, msg);
    }

    private static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
