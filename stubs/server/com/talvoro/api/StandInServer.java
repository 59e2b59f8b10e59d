package com.talvoro.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the Talvoro API and its logo host, for the tests and the README's start. It answers
 * on this machine from the coins in stubs/server/coins.json, computing each answer from the request:
 * GET /api/ticker/?id=N, /api/tickers/?start=S&limit=L, /ajax/hdatav5/?coin=N&time=1d and
 * /img/<nameid>.png. The app reaches it through the talvoro.server system property.
 */
public final class StandInServer {
    private final HttpServer server;
    private final List<Map<String, String>> coins;
    private volatile boolean failing;

    private StandInServer(HttpServer server, List<Map<String, String>> coins) {
        this.server = server;
        this.coins = coins;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/coins.json"))) {
            StandInServer standIn = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0),
                    new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() { }.getType()));
            standIn.server.createContext("/", standIn::handle);
            standIn.server.start();
            return standIn;
        }
    }

    /** Scheme, host and port: the value for the talvoro.server property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While set, every request gets a 500, as from a server in trouble. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        Object json;
        try {
            if (failing) {
                send(exchange, 500, "text/plain", new byte[0]);
                return;
            } else if (path.equals("/api/ticker/")) {
                Map<String, String> coin = findCoin("id", query.get("id"));
                json = coin == null ? List.of() : List.of(coin);
            } else if (path.equals("/api/tickers/")) {
                int start = Math.min(Integer.parseInt(query.getOrDefault("start", "0")), coins.size());
                int end = Math.min(coins.size(), start + Integer.parseInt(query.getOrDefault("limit", "100")));
                json = Map.of("data", coins.subList(start, end));
            } else if (path.equals("/ajax/hdatav5/")) {
                Map<String, String> coin = findCoin("id", query.get("coin"));
                json = Map.of("price", coin == null ? List.of() : daySeries(coin));
            } else if (path.startsWith("/img/") && path.endsWith(".png")
                    && findCoin("nameid", path.substring(5, path.length() - 4)) != null) {
                send(exchange, 200, "image/png", logo(path.substring(5, path.length() - 4)));
                return;
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, String> findCoin(String key, String value) {
        for (Map<String, String> coin : coins) {
            if (coin.get(key).equals(value)) {
                return coin;
            }
        }
        return null;
    }

    /**
     * Hourly [timeMillis, price] pairs over the last day, from the price the 24h change implies to
     * the coin's price, with a gentle wave between them.
     */
    private static List<double[]> daySeries(Map<String, String> coin) {
        double end = Double.parseDouble(coin.get("price_usd"));
        double begin = end / (1 + Double.parseDouble(coin.get("percent_change_24h")) / 100);
        long now = System.currentTimeMillis();
        List<double[]> series = new ArrayList<>();
        // These prices are computed from the current price and 24h change, not past quotes, so the
        // curve between its two ends carries no market data.
        for (int hour = 0; hour <= 24; hour++) {
            double f = hour / 24.0;
            series.add(new double[]{now - (24 - hour) * 3_600_000L,
                    begin + (end - begin) * f + end * 0.004 * Math.sin(2 * Math.PI * f)});
        }
        return series;
    }

    /** A solid disc in a colour of the coin's own, taken from its nameid. */
    private static byte[] logo(String nameid) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((nameid.hashCode() & 0xffff) / 65536f, 0.7f, 0.8f));
        graphics.fillOval(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
