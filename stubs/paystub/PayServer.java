/*
 * Stand-in for the pay server. The real pay backend is a billing service and is not rebuilt here:
 * this small HTTP server on 127.0.0.1 knows one app (appId, openKey, package name, sign) and
 * answers the SDK's two calls with HTTP 200 and a JSON body {"statusCode":..,"statusInfo":".."}.
 *   POST /init  statusCode 200 when all four values match, else 403 naming the first wrong value.
 *   POST /pay   for the registered app always 402 "unpaid", since it takes no money; for another
 *               app, the same answer as /init.
 * Start: java stubs/paystub/PayServer.java APPID OPENKEY PACKAGE SIGN [PORT]
 */
package paystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayServer {
    private final Map<String, String> app = new LinkedHashMap<>();
    private final HttpServer server;

    public PayServer(int port, String appId, String openKey, String packageName, String sign) throws IOException {
        app.put("appId", appId);
        app.put("openKey", openKey);
        app.put("packageName", packageName);
        app.put("sign", sign);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/init", exchange -> {
            String wrong = wrongValue(readForm(exchange), "appId", "openKey", "packageName", "sign");
            answer(exchange, wrong == null ? 200 : 403, wrong == null ? "success" : "wrong " + wrong);
        });
        server.createContext("/pay", exchange -> {
            String wrong = wrongValue(readForm(exchange), "appId", "openKey");
            answer(exchange, wrong == null ? 402 : 403, wrong == null ? "unpaid" : "wrong " + wrong);
        });
        server.start();
    }

    /** The address to give AppConfig.DEBUG_MODE_HOST. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String wrongValue(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (!app.get(key).equals(form.get(key))) {
                return key;
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int statusCode, String statusInfo) throws IOException {
        byte[] body = String.format("{\"statusCode\":%d,\"statusInfo\":\"%s\"}", statusCode, statusInfo)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PayServer server = new PayServer(args.length > 4 ? Integer.parseInt(args[4]) : 8080,
                args[0], args[1], args[2], args[3]);
        System.out.println("pay server stand-in for appId " + args[0] + " at " + server.host());
    }
}
