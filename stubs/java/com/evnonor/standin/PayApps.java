package com.evnonor.standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in, not the real apps: the Alipay and QQ wallet apps that the com.sdk.aiqu pay channels
 * hand an order to (no package of theirs is served). They take no money: each opens the order's
 * pay page on the stand-in server (AiquServer) and answers whether the order is paid, which only a
 * test's own AiquServer.markPaid(orderId) makes so. Any failure answers unpaid. Call them off the
 * main thread.
 */
public final class PayApps {

    private PayApps() {
    }

    /** Alipay: orderInfo is the pay page the server gave for the charge. True when paid. */
    public static boolean alipay(String orderInfo) {
        return paid(orderInfo);
    }

    /** QQ wallet: the token id the server gave for the charge. True when paid. */
    public static boolean qqWallet(String tokenId) {
        try {
            return paid("https://" + AiquServer.HOST + "/sdk/pay?orderid=" + URLEncoder.encode(tokenId, "UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean paid(String page) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                JSONObject answer = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
                return answer.getInt("code") == 1 && answer.getJSONObject("data").optBoolean("paid");
            }
        } catch (Exception e) {
            return false;
        }
    }
}
