// Replacement of the streaming servers (socket.io) that twelve screens listen to. Runs on loopback
// (netty-socketio); takes joinChannel ({"channel": name} or {"scripcodes": [...]}) and leaveChannel,
// and sends each channel's event with prices that move from the market-data replacement's data set.
package stubs.stream;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.market.DataSet;
import stubs.market.MarketDataServer;

public class StreamServer {
    private static StreamServer running;

    private final SocketIOServer server;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stream-replacement");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random(11);
    /** Instruments by their stream key: last price and previous close, as they move. */
    private final Map<String, double[]> prices = new ConcurrentHashMap<>();
    /** Each channel's members, event and the scale its screens multiply tick prices by. */
    private final Map<String, List<String>> channelMembers = new LinkedHashMap<>();
    private final Map<String, String> channelEvents = new LinkedHashMap<>();
    private final Map<String, Integer> channelScales = new LinkedHashMap<>();
    private final Map<SocketIOClient, List<String>> scripcodes = new ConcurrentHashMap<>();
    private double sensex;
    private double sensexClose;

    /** Starts one server for this JVM on the port of the system property stream.port (default 18767). */
    public static synchronized StreamServer start() throws Exception {
        if (running == null) {
            MarketDataServer market = MarketDataServer.start();
            running = new StreamServer(market.data, Integer.parseInt(System.getProperty("stream.port", "18767")));
        }
        return running;
    }

    private StreamServer(DataSet data, int port) {
        load(data);
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A run right after another (or after another test class stopped its server) finds the
        // port's closed connections still waiting; binding is allowed all the same.
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("joinChannel", Map.class, (client, payload, ack) -> join(client, payload));
        server.addEventListener("leaveChannel", Object.class, (client, payload, ack) -> {
            for (String room : new ArrayList<>(client.getAllRooms())) {
                client.leaveRoom(room);
            }
            scripcodes.remove(client);
        });
        server.addDisconnectListener(scripcodes::remove);
        server.start();
        ticker.scheduleAtFixedRate(this::tick, 500, Long.getLong("stream.interval", 1000), TimeUnit.MILLISECONDS);
    }

    private void load(DataSet data) {
        Map<String, String> index = data.find("indices", "code", "16");
        sensex = Double.parseDouble(index.get("value"));
        sensexClose = Double.parseDouble(index.get("prev"));
        List<String> sensexMembers = new ArrayList<>();
        for (Map<String, String> member : data.table("index_members")) {
            if (member.get("index_code").equals("16")) {
                sensexMembers.add(member.get("scrip_code"));
            }
        }
        for (Map<String, String> row : data.table("securities")) {
            prices.put(row.get("code"), new double[]{num(row.get("price")), num(row.get("prev"))});
        }
        channel("EQ30SCM", "Equity30SCM", 100, sensexMembers);
        channel("DRM", "DRM", 1, contracts(data, "deriv_contracts"));
        channel("CUM", "CUM", 1, contracts(data, "deriv_currency"));
        channel("COMMM", "COMMM", 100, contracts(data, "deriv_commodity"));
        contracts(data, "deriv_ird");
    }

    private void channel(String room, String event, int scale, List<String> members) {
        channelMembers.put(room, members);
        channelEvents.put(room, event);
        channelScales.put(room, scale);
    }

    private List<String> contracts(DataSet data, String table) {
        List<String> codes = new ArrayList<>();
        for (Map<String, String> row : data.table(table)) {
            prices.put(row.get("code"), new double[]{num(row.get("price")), num(row.get("prev"))});
            codes.add(row.get("code"));
        }
        return codes;
    }

    private static double num(String text) {
        return Double.parseDouble(text.replace(",", ""));
    }

    @SuppressWarnings("unchecked")
    private void join(SocketIOClient client, Map<String, Object> payload) {
        if (payload.get("channel") != null) {
            client.joinRoom(payload.get("channel").toString());
        }
        if (payload.get("scripcodes") instanceof Collection) {
            List<String> codes = new ArrayList<>();
            for (Object code : (Collection<Object>) payload.get("scripcodes")) {
                codes.add(code.toString());
            }
            scripcodes.put(client, codes);
        }
    }

    /** Stops the server (tests that read fixed prices run after those that stream). */
    public static synchronized void stop() {
        if (running != null) {
            running.ticker.shutdownNow();
            running.server.stop();
            running = null;
        }
    }

    /** Whether a screen has joined the room (or, for "scripcodes", asked for codes). */
    public boolean joined(String room) {
        return room.equals("scripcodes") ? !scripcodes.isEmpty()
                : !server.getRoomOperations(room).getClients().isEmpty();
    }

    /** Moves every price a little and sends each channel its ticks (every stream.interval ms). */
    public void tick() {
        try {
            for (double[] p : prices.values()) {
                p[0] = Math.max(0.05, Math.round(p[0] * (1 + (random.nextDouble() - 0.5) * 0.004) * 100) / 100.0);
            }
            sensexTick("3");
            for (Map.Entry<String, List<String>> channel : channelMembers.entrySet()) {
                for (String code : channel.getValue()) {
                    server.getRoomOperations(channel.getKey()).sendEvent(channelEvents.get(channel.getKey()),
                            tickOf(code, channelScales.get(channel.getKey())));
                }
            }
            for (Map.Entry<SocketIOClient, List<String>> entry : scripcodes.entrySet()) {
                for (String code : entry.getValue()) {
                    if (prices.containsKey(code)) {
                        entry.getKey().sendEvent("streamingCodeM", tickOf(code, 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Moves the Sensex and sends it to its room with this session code (1 pre-open, 3 open, 4 closed). */
    public void sensexTick(String session) {
        sensex = Math.round(sensex * (1 + (random.nextDouble() - 0.5) * 0.002) * 100) / 100.0;
        Map<String, Object> sensexTick = new LinkedHashMap<>();
        sensexTick.put("session", session);
        sensexTick.put("IndexValue", String.format(Locale.US, "%,.2f", sensex));
        sensexTick.put("close", String.format(Locale.US, "%.2f", sensexClose));
        sensexTick.put("TimeHHMM", new java.text.SimpleDateFormat("HH:mm", Locale.US).format(new java.util.Date()));
        server.getRoomOperations("SenSexValue").sendEvent("Sensex", sensexTick);
    }

    /** Sends a channel's room one tick of these '|' fields, as the feed does ("-" = no new value). */
    public void send(String room, String... fields) {
        server.getRoomOperations(room).sendEvent(channelEvents.get(room), String.join("|", fields));
    }

    /** Disconnects every client (screens left open by earlier tests, whose sockets reconnect here). */
    public void dropClients() {
        for (SocketIOClient client : server.getAllClients()) {
            client.disconnect();
        }
    }

    /**
     * '|' fields: key, buy price, sell price, buy qty, sell qty, volume, last price, type (3 = in
     * session), previous close. Prices are divided by the scale the channel's screens multiply by.
     */
    String tickOf(String key, int scale) {
        double[] p = prices.get(key);
        double last = p[0] / scale;
        return key + "|" + fmt(last * 0.999) + "|" + fmt(last * 1.001) + "|" + (100 + random.nextInt(900)) + "|"
                + (100 + random.nextInt(900)) + "|" + (10000 + random.nextInt(90000)) + "|" + fmt(last) + "|3|"
                + fmt(p[1] / scale);
    }

    private static String fmt(double value) {
        return String.format(Locale.US, "%.4f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** The last price now streamed for an instrument. */
    public double price(String key) {
        return prices.get(key)[0];
    }

    public double sensex() {
        return sensex;
    }
}
