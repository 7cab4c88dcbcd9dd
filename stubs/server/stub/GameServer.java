package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the game SDK server (the https://api.gamesdk.example addresses in the app), which can't be
 * had here: a plain https server on 127.0.0.1 that keeps the bookkeeping in memory (accounts, access
 * tokens, orders, roles, CPS events). Its certificate (gameserver.p12, made by keytool for
 * api.gamesdk.example) is the one that the JVM's https connections trust; start() points the JVM's
 * https.proxyHost / https.proxyPort at a tunnel to it, so the app's requests reach it, routed by path.
 * It prints one line for each request it answers.
 */
public class GameServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    public final Map<String, String> roles = new HashMap<>();
    public final List<String> cpsEvents = new ArrayList<>();

    public static GameServer start() throws IOException, GeneralSecurityException {
        char[] password = "gameserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/gameserver.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        GameServer server = new GameServer();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server::handle);
        https.start();
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread tunnels = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, https.getAddress())).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "GameServer proxy");
        tunnels.setDaemon(true);
        tunnels.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        return server;
    }

    /** Answers the client's CONNECT, then passes bytes both ways between it and the https server. */
    private static void tunnel(Socket client, InetSocketAddress target) {
        try (client; Socket upstream = new Socket(target.getAddress(), target.getPort())) {
            InputStream in = client.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            OutputStream out = client.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> {
                try {
                    upstream.getInputStream().transferTo(out);
                } catch (IOException ignored) {
                    // the other side closed
                }
            });
            back.start();
            in.transferTo(upstream.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String route = path.equals("/index.php") ? query.getOrDefault("r", "") : path;
        String json = new Gson().toJson(answer(route, query));
        System.out.println("server: " + route + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Map<String, Object> answer(String route, Map<String, String> q) {
        switch (route) {
            case "user/getuserforandroid":
                boolean known = "qq".equals(q.get("logintype")) || "wx".equals(q.get("logintype"));
                return known && !empty(q.get("openid")) && !empty(q.get("openkey")) ? ok(null) : fail("login check refused");
            case "auth/Authorize": {
                String username = q.get("username");
                String password = q.get("password");
                if (empty(username) || empty(password)) {
                    return fail("username and password are required");
                }
                boolean isNew = !passwords.containsKey(username);
                if (isNew && !"true".equals(q.get("auto_register"))) {
                    return fail("no such user");
                }
                if (!isNew && !passwords.get(username).equals(password)) {
                    return fail("wrong password");
                }
                passwords.put(username, password);
                String token = UUID.randomUUID().toString();
                tokens.put(username, token);
                return ok(Map.of("access_token", token, "is_new", isNew ? 1 : 0,
                        "gameuserkey", UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString()));
            }
            case "order/create": {
                if (user(q) == null) {
                    return fail("access_token is not valid");
                }
                if (!q.getOrDefault("money", "").matches("[1-9][0-9]*")) {
                    return fail("money must be above 0");
                }
                String orderNo = "JD" + (orders.size() + 1);
                orders.put(orderNo, false);
                return ok(Map.of("order_no", orderNo));
            }
            case "/notifys/yybnotify.php": {
                Boolean paid = orders.get(q.get("order_no"));
                if (paid == null || paid) {
                    return fail(paid == null ? "unknown order" : "order already paid");
                }
                orders.put(q.get("order_no"), true);
                return ok(null);
            }
            case "role/submit": {
                String username = user(q);
                if (username == null) {
                    return fail("access_token is not valid");
                }
                roles.put(username, q.get("role_id") + " " + q.get("role_name") + " level " + q.get("role_level"));
                return ok(null);
            }
            case "cps/report":
                cpsEvents.add(q.get("event"));
                return ok(null);
            default:
                return fail("unknown request");
        }
    }

    /** The user whose current access_token the request carries; an older one is stale. */
    private String user(Map<String, String> q) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(q.get("access_token"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 1);
        if (result != null) {
            answer.put("result", result);
        }
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("message", message);
        return answer;
    }
}
