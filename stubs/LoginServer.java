// Stand-in for the app's PHP server (constant.prefix), which cannot be had here: it answers
// the one call the app makes, POST /login_mpin.php. JDK only; the accounts are its arguments.
// java stubs/LoginServer.java 9876543210=1234 [mobile=mpin ...]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {
    public static void main(String[] args) throws Exception {
        Map<String, String> accounts = new HashMap<>();
        for (String arg : args) {
            String[] account = arg.split("=", 2);
            accounts.put(account[0], account[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/login_mpin.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String mobile = form.get("mobile");
            String mpin = accounts.get(mobile);
            boolean ok = "POST".equals(exchange.getRequestMethod()) && mpin != null && mpin.equals(form.get("mpin"));
            byte[] answer = (ok ? "{\"success\":\"1\",\"user\":\"" + mobile + "\"}" : "{\"success\":\"0\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("login server on http://localhost:8080/ with " + accounts.keySet());
    }
}
