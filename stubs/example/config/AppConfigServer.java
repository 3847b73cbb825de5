package example.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app-config server (https://config.example): a JDK HttpServer on 127.0.0.1 that
 * answers GET /v1/bravaTor/appConfig?appid=..&zt=.. from a properties file whose keys are
 * "appid.zt" and whose values are game addresses: {"code":0,"data":{"game_url":...}} for a known
 * pair, {"code":-1,"msg":...} without data for an unknown one.
 */
public final class AppConfigServer {
    /** The data file, relative to the project's folder. */
    public static final String DATA_FILE = "stubs/example/config/app-config.properties";

    private AppConfigServer() {
    }

    /** Starts the server on a free port of 127.0.0.1; its address tells the port. */
    public static HttpServer start(String dataFile) throws IOException {
        Properties gameUrls = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            gameUrls.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/bravaTor/appConfig", exchange -> answer(exchange, gameUrls));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Properties gameUrls) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String gameUrl = gameUrls.getProperty(query.get("appid") + "." + query.get("zt"));
        JSONObject body = new JSONObject();
        try {
            if (gameUrl == null) {
                body.put("code", -1).put("msg", "no config for this appid and zt");
            } else {
                body.put("code", 0).put("data", new JSONObject().put("game_url", gameUrl));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
