// Replacement of the market-data server that the app's Fetch calls (AppConstants.domainurl and the
// version-info address). Runs on loopback; every answer is computed from the data set in
// stubs/server/data, in the format the app's parsers read. Areas register their routes in Routes.
package stubs.market;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
    private ServerSocket server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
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

    /**
     * A plain HTTP/1.1 listener: the app sends JSON unencoded in its query strings, which a strict
     * URI parser refuses, so the request line is taken as it comes.
     */
    public void listen(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        this.port = port;
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> handle(socket));
                } catch (IOException e) {
                    return;
                }
            }
        }, "market-data-replacement");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** How many times a path was asked for since the start. */
    public synchronized int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            // The target is all between the method and the version: the app leaves spaces unencoded.
            String requestLine = readLine(in);
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] bodyBytes = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(bodyBytes, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).substring(1);
            String query = q < 0 ? "" : target.substring(q + 1);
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
                    Object answer = handler.answer(new Request(path, query,
                            new String(bodyBytes, StandardCharsets.UTF_8), "http://127.0.0.1:" + port + "/"));
                    out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = 500;
                out = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: " + out.length
                    + "\r\nContent-Type: text/plain; charset=utf-8\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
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
