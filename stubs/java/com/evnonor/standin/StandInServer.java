package com.evnonor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in, not the real service: one in-process HTTPS server on port 443 that answers for the
 * hosts the SDKs call. The JVM's hosts file (-Djdk.net.hosts.file=stubs/server/hosts) points those
 * hosts at this machine; the key store the build makes from the same list serves as trust store
 * too. Each stand-in service registers its routes by host and path; paths match case-insensitively,
 * and a path without a route is answered by the route of its nearest parent path.
 * It starts once per JVM, for the tests and for the start.
 */
public final class StandInServer {

    /** One request: its host, path, and the parameters of its query and urlencoded body. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String body;
        public final Map<String, String> params;

        Request(String host, String path, String body, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.body = body;
            this.params = params;
        }

        public String get(String key) {
            return params.get(key);
        }
    }

    /** Answers one request with the body to send back. */
    public interface Route {
        String answer(Request request) throws Exception;
    }

    private static StandInServer instance;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StandInServer() {
    }

    /** Starts the server the first time and returns it after that. */
    public static synchronized StandInServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetAddress address = InetAddress.getByName("api.gameservice.example");
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StandInServer standIn = new StandInServer();
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            instance = standIn;
            return standIn;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Registers the answer for a path on a host. */
    public void route(String host, String path, Route route) {
        routes.put(key(host, path), route);
    }

    private static String key(String host, String path) {
        return (host + "/" + path.replaceAll("^/+", "")).toLowerCase(Locale.ROOT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(body, params);
        Route route = routes.get(key(host, path));
        // a path with no route of its own goes to the route of its nearest parent (ids in paths)
        for (String p = path; route == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            route = routes.get(key(host, p));
        }
        int status = 200;
        String answer;
        if (route == null) {
            status = 404;
            answer = "{\"error\":\"no such path\"}";
        } else {
            try {
                answer = route.answer(new Request(host, path, body, params));
            } catch (Exception e) {
                status = 500;
                answer = "{\"error\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty() || form.trim().startsWith("{")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
