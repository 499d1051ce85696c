/*
 * Sign-in stand-in: a small local replacement for the authcenter server that the login screens
 * post to (POST /authcenter/login/check with account, password and projectCode). It checks the
 * pair against a users file, one "account password userId" per line, and answers
 * {"Code":"200","Message":"校验成功！","UserId":...} for a match, a failure Message otherwise.
 * It is the client's HTTPS proxy: it answers each CONNECT and relays the tunnel to its own HTTPS
 * server, whose certificate (for auth.example and admin.portal.example) is in KEYSTORE, a PKCS12
 * file with the password "authcenter".
 *
 * Run: java stubs/AuthCenter.java PORT USERS_FILE KEYSTORE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AuthCenter {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3) {
                users.put(fields[0], fields);
            }
        }
        char[] password = "authcenter".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/authcenter/login/check", exchange -> check(exchange, users));
        server.start();
        int target = server.getAddress().getPort();
        try (ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("authcenter stand-in on 127.0.0.1:" + port + " with " + users.size() + " users");
            while (true) {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client, target)).start();
            }
        }
    }

    /** Skips the CONNECT request up to its empty line, answers 200 and relays both ways. */
    private static void tunnel(Socket client, int target) {
        try (Socket tunnel = client; Socket server = new Socket("127.0.0.1", target)) {
            InputStream in = tunnel.getInputStream();
            String end = "\r\n\r\n";
            int matched = 0;
            while (matched < end.length()) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException closed) {
                    // the other direction ended the tunnel
                }
            }).start();
            server.getInputStream().transferTo(tunnel.getOutputStream());
        } catch (IOException e) {
            System.out.println("tunnel ended: " + e);
        }
    }

    private static void check(HttpExchange exchange, Map<String, String[]> users) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] user = users.get(form.get("account"));
        String json;
        if (!"POST".equals(exchange.getRequestMethod())) {
            json = "{\"Code\":\"405\",\"Message\":\"只接受 POST\"}";
        } else if (user != null && user[1].equals(form.get("password"))) {
            json = "{\"Code\":\"200\",\"Message\":\"校验成功！\",\"UserId\":\"" + user[2] + "\"}";
        } else {
            json = "{\"Code\":\"200\",\"Message\":\"用户名或密码错误！\"}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
