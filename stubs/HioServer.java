/*
 * Stand-in for the HIO report server, which can't be had here. Run it on this machine with
 *   java stubs/HioServer.java PORT APP_ID TOKEN
 * POST /track checks hio_app_id and the token header (the SDK's HMAC-SHA256 encoding of TOKEN);
 * POST /log answers 200. It prints each event and log it receives on one line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HioServer {

    private static final Pattern APP_ID = Pattern.compile("\"hio_app_id\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String appId = args[1];
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("REPLACE_WITH_TOKEN_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String token = Base64.getEncoder().encodeToString(mac.doFinal(args[2].getBytes(StandardCharsets.UTF_8)));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/track", ex -> {
            String body = read(ex);
            System.out.println("event " + body);
            Matcher m = APP_ID.matcher(body);
            if (!m.find() || !m.group(1).equals(appId)) {
                answer(ex, 404, "{\"code\":404,\"message\":\"hio_app_id not found\"}");
            } else if (!token.equals(ex.getRequestHeaders().getFirst("token"))) {
                answer(ex, 401, "{\"code\":401,\"message\":\"Invalid Token\"}");
            } else {
                answer(ex, 200, "{\"code\":200,\"message\":\"success\"}");
            }
        });
        server.createContext("/log", ex -> {
            System.out.println("log " + read(ex));
            answer(ex, 200, "{\"code\":200,\"message\":\"success\"}");
        });
        server.start();
        System.out.println("HioServer on http://localhost:" + port + " for app id " + appId);
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.flush();
    }
}
