/*
 * Sign-in stand-in: a small local replacement for the authcenter server that the login screens
 * post to (POST /authcenter/login/check with account, password and projectCode). It checks the
 * pair against a users file, one "account password userId" per line, and answers
 * {"Code":"200","Message":"校验成功！","UserId":...} for a match, a failure Message otherwise.
 * Requests may come as absolute targets through an HTTP proxy setting.
 *
 * Run: java stubs/AuthCenter.java PORT USERS_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AuthCenter {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3) {
                users.put(fields[0], fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/authcenter/login/check", exchange -> check(exchange, users));
        server.start();
        System.out.println("authcenter stand-in on 127.0.0.1:" + port + " with " + users.size() + " users");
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
