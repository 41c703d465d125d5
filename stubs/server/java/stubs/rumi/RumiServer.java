// Replacement of the RumiTrade API server (the app's retrofit service rumitrade.api.RumiTrade) on
// loopback: baskets, users' preferences, the news feed, the pulse and the RoboTalk chat, each answer
// computed from the rumi_*.csv tables (and the shared securities and indices) of stubs/server/data.
package stubs.rumi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import stubs.market.DataSet;

/**
 * Serves baskets, users, feed and pulse events, basket pictures and chat on a loopback HTTP
 * server, building each answer from the rumi tables and securities of a DataSet loaded once per
 * JVM by start(). Every request adds one to a hit count for its path and raw query, and POST
 * bodies are read as JSON. The call is then dispatched on method and path while the instance lock
 * is held, and the reply is written as JSON, or as PNG for images. User preferences live only in
 * memory, and a POST replaces them. A Failure replies with its status and a {status, message}
 * body, and any other exception gives 500 with plain text.
 */
public class RumiServer {
    /** Events per page of the feed and the pulse. */
    static final int PAGE = 5;

    private static RumiServer running;

    final ObjectMapper json = new ObjectMapper();
    final DataSet data;
    private final Map<String, ObjectNode> users = new HashMap<>();
    private final RumiChat chat;
    private final Map<String, Integer> hits = new HashMap<>();
    private HttpServer server;
    private String base;

    RumiServer(DataSet data) {
        this.data = data;
        for (Map<String, String> row : data.table("rumi_users")) {
            ObjectNode user = json.createObjectNode();
            user.put("userID", row.get("userID"));
            user.put("firstName", row.get("firstName"));
            user.put("userName", row.get("userName"));
            user.set("favorites", words(row.get("favorites")));
            if (!row.get("baskets").trim().isEmpty()) {
                user.set("baskets", words(row.get("baskets")));
            }
            users.put(row.get("userID"), user);
        }
        chat = new RumiChat(this);
    }

    /** Starts one server for this JVM on the port of the system property rumi.port (default 18766). */
    public static synchronized RumiServer start() throws IOException {
        if (running == null) {
            RumiServer server = new RumiServer(DataSet.load(System.getProperty("stub.data", "stubs/server/data")));
            server.listen(Integer.parseInt(System.getProperty("rumi.port", "18766")));
            running = server;
        }
        return running;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + System.getProperty("rumi.port", "18766") + "/";
    }

    void listen(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.createContext("/", this::handle);
        // Started from a daemon thread, so the server's dispatcher is one too and lets the JVM end.
        Thread starter = new Thread(server::start, "rumitrade-replacement");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** How many times a path (with its query, as sent) was asked for since the start. */
    public synchronized int hits(String pathAndQuery) {
        Integer n = hits.get(pathAndQuery);
        return n == null ? 0 : n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            hits.merge(path + (rawQuery == null ? "" : "?" + rawQuery), 1, Integer::sum);
        }
        Map<String, String> query = parse(rawQuery);
        String method = exchange.getRequestMethod();
        int status = 200;
        byte[] out;
        String type = "application/json";
        try (InputStream in = exchange.getRequestBody()) {
            JsonNode body = null;
            if (method.equals("POST")) {
                body = json.readTree(in);
            }
            Object answer;
            synchronized (this) {
                answer = answer(method + " " + path, query, body);
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "image/png";
            } else {
                out = json.writeValueAsBytes(answer);
            }
        } catch (Failure f) {
            status = f.status;
            ObjectNode error = json.createObjectNode();
            error.put("status", f.status);
            error.put("message", f.getMessage());
            out = json.writeValueAsBytes(error);
        } catch (Exception e) {
            status = 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String call, Map<String, String> query, JsonNode body) throws Exception {
        switch (call) {
            case "GET baskets":
                return baskets(null);
            case "GET baskets/detail":
                ArrayNode one = baskets(query.get("basketID"));
                if (one.size() == 0) {
                    throw new Failure(404, "no basket " + query.get("basketID"));
                }
                return one;
            case "GET baskets/image":
                return image(query.get("basketID"));
            case "GET users":
                return user(query.get("userID"));
            case "POST users":
                return saveUser(body);
            case "GET feed":
                return events(false, query.get("lastEventID"), query.get("userID"));
            case "GET pulse":
                return events(true, query.get("lastEventID"), query.get("userID"));
            case "GET chat/history":
                user(query.get("userID"));
                String since = query.get("since");
                return chat.history(query.get("userID"), since == null ? 0L : Long.parseLong(since));
            case "POST chat/message":
                return chat.answer(user(query.get("userID")), body, System.currentTimeMillis());
            default:
                throw new Failure(404, "no call " + call);
        }
    }

    /** All baskets without their items, or the one asked for with its items. */
    private ArrayNode baskets(String basketID) {
        ArrayNode out = json.createArrayNode();
        for (Map<String, String> row : data.table("rumi_baskets")) {
            if (basketID != null && !basketID.equals(row.get("basketID"))) {
                continue;
            }
            ObjectNode basket = out.addObject();
            basket.put("basketID", row.get("basketID"));
            basket.put("basketName", row.get("name"));
            basket.put("basketCategory", row.get("category"));
            basket.put("basketDescription", row.get("description"));
            if (!row.get("color").isEmpty()) {
                basket.put("basketImageURL", base + "baskets/image?basketID=" + row.get("basketID"));
            }
            if (basketID != null) {
                ObjectNode items = basket.putObject("items");
                for (Map<String, String> item : data.table("rumi_basket_items")) {
                    if (item.get("basketID").equals(basketID)) {
                        Map<String, String> security = security(item.get("symbol"));
                        ObjectNode entry = items.putObject("XBOM-" + security.get("code"));
                        entry.put("instrumentID", "XBOM-" + security.get("code"));
                        entry.put("symbol", security.get("symbol"));
                        entry.put("entryMillis", millis(item.get("entryTime")));
                        entry.put("entryPrice", Double.parseDouble(item.get("entryPrice")));
                        entry.put("lastTradedPrice", Double.parseDouble(security.get("price")));
                        entry.put("eventDescription", item.get("note"));
                    }
                }
            }
        }
        return out;
    }

    /** A basket's picture: a square in the basket's colour. */
    private byte[] image(String basketID) throws Exception {
        Map<String, String> row = data.find("rumi_baskets", "basketID", String.valueOf(basketID));
        if (row == null || row.get("color").isEmpty()) {
            throw new Failure(404, "no image for basket " + basketID);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.decode("#" + row.get("color")));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    ObjectNode user(String userID) throws Failure {
        if (userID == null) {
            throw new Failure(400, "userID is required");
        }
        ObjectNode user = users.get(userID);
        if (user == null) {
            throw new Failure(404, "no user " + userID);
        }
        return user;
    }

    /** Replaces the stored preferences of a known user with those sent. */
    private ObjectNode saveUser(JsonNode body) throws Failure {
        String userID = body == null || !body.hasNonNull("userID") ? null : body.get("userID").asText();
        user(userID);
        users.put(userID, (ObjectNode) body);
        ObjectNode saved = json.createObjectNode();
        saved.put("userID", userID);
        saved.set("baskets", body.has("baskets") ? body.get("baskets") : json.createArrayNode());
        return saved;
    }

    /**
     * News (every category but QUANT) or pulse (QUANT) events, newest first. With a user, only
     * events of the stocks the user follows (favorites and followed baskets' items). A page starts
     * at lastEventID, which the app has shown already, or at the newest event.
     */
    private ArrayNode events(boolean pulse, String lastEventID, String userID) throws Failure {
        Set<String> own = userID == null ? null : ownSymbols(user(userID));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : data.table("rumi_events")) {
            if (row.get("category").equals("QUANT") == pulse && (own == null || own.contains(row.get("symbol")))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((Map<String, String> row) -> millis(row.get("time"))).reversed());
        int start = 0;
        if (lastEventID != null) {
            while (start < rows.size() && !rows.get(start).get("eventID").equals(lastEventID)) {
                start++;
            }
        }
        ArrayNode out = json.createArrayNode();
        for (Map<String, String> row : rows.subList(start, Math.min(rows.size(), start + PAGE))) {
            Map<String, String> security = security(row.get("symbol"));
            ObjectNode event = out.addObject();
            event.put("eventID", row.get("eventID"));
            event.put("eventCategory", row.get("category"));
            event.put("eventType", row.get("type"));
            event.put("eventDescription", row.get("description"));
            event.put("symbol", row.get("symbol"));
            event.put("instrumentID", "XBOM-" + security.get("code"));
            event.put("eventTimestamp", millis(row.get("time")));
            if (!row.get("close").isEmpty()) {
                event.put("modelClose", Double.parseDouble(row.get("close")));
            }
        }
        return out;
    }

    private Set<String> ownSymbols(ObjectNode user) {
        Set<String> own = new HashSet<>();
        for (JsonNode symbol : user.path("favorites")) {
            own.add(symbol.asText());
        }
        for (JsonNode basket : user.path("baskets")) {
            for (Map<String, String> item : data.table("rumi_basket_items")) {
                if (item.get("basketID").equals(basket.asText())) {
                    own.add(item.get("symbol"));
                }
            }
        }
        return own;
    }

    Map<String, String> security(String symbol) {
        return data.find("securities", "symbol", symbol);
    }

    ArrayNode words(String text) {
        ArrayNode out = json.createArrayNode();
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                out.add(word);
            }
        }
        return out;
    }

    static long millis(String time) {
        return OffsetDateTime.parse(time).toInstant().toEpochMilli();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    // left out
                }
            }
        }
        return out;
    }

    /** An answer with an error status and a JSON body {status, message}. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("RumiTrade replacement on " + baseUrl());
    }
}
