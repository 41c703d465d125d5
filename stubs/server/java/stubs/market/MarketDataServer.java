// Replacement of the market-data server that the app's Fetch calls (AppConstants.domainurl and the
// version-info address). Runs on loopback; every answer is computed from the data set in
// stubs/server/data, in the format the app's parsers read. Areas register their routes in Routes.
package stubs.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MarketDataServer {

    /** One request: its path, its query and form parameters (keys lower-cased), and its body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final String body;
        public final String base;

        Request(String path, String query, String body, String base) {
            this.path = path;
            this.body = body;
            this.base = base;
            parse(query);
            parse(body);
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(key, decode(value));
            }
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    public interface Handler {
        /** Returns the body, or a byte[] for binary answers. */
        Object answer(Request request) throws Exception;
    }

    private static MarketDataServer running;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Integer> hits = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final DataSet data;
    private HttpServer server;
    private int port;

    public MarketDataServer(DataSet data) {
        this.data = data;
        Routes.register(this);
    }

    /** Registers a path, compared without case (the app spells some paths two ways). */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    /** Starts one server for this JVM on the port of the system property stub.port (default 18765). */
    public static synchronized MarketDataServer start() throws IOException {
        if (running == null) {
            int port = Integer.parseInt(System.getProperty("stub.port", "18765"));
            String dir = System.getProperty("stub.data", "stubs/server/data");
            MarketDataServer server = new MarketDataServer(DataSet.load(dir));
            server.listen(port);
            running = server;
        }
        return running;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + System.getProperty("stub.port", "18765") + "/";
    }

    public void listen(int port) throws IOException {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            throw new IOException("port " + port + " is taken", e);
        }
        this.port = port;
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times a path was asked for since the start. */
    public synchronized int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            hits.merge(path, 1, Integer::sum);
        }
        Handler handler = routes.get(path.toLowerCase());
        int status = 200;
        byte[] out;
        try {
            if (handler == null) {
                status = 404;
                out = ("no route " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = handler.answer(new Request(path, query, body, "http://127.0.0.1:" + port + "/"));
                out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("market-data replacement on " + baseUrl());
    }
}
