// The RoboTalk part of the RumiTrade replacement: answers a user's message by its intent (a tapped
// reply) or its text (a stock's symbol or name, or a topic's keywords in rumi_chat.csv), fills the
// reply's template from the data, and keeps each user's history. rumi_chat_log.csv holds earlier
// messages, answered in the same way at the start.
package stubs.rumi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RumiChat {
    private static final int GET_STARTED = 0, MARKET_SNAPSHOT = 1, STOCK_QUOTE = 2, UNKNOWN = -1;
    private static final int ROBO_TEXT = 1, CLIENT_TEXT = 2, ROBO_CARD = 3, CLIENT_REPLY = 4;

    private final RumiServer server;
    /** Each user's messages, both ways, as the JSON the app reads back. */
    private final Map<String, List<ObjectNode>> histories = new HashMap<>();

    RumiChat(RumiServer server) {
        this.server = server;
        for (Map<String, String> row : server.data.table("rumi_chat_log")) {
            try {
                ObjectNode message = server.json.createObjectNode();
                long time = RumiServer.millis(row.get("time"));
                message.put("messageType", Integer.parseInt(row.get("messageType")));
                if (!row.get("intent").isEmpty()) {
                    message.put("intent", Integer.parseInt(row.get("intent")));
                }
                message.put("text", row.get("text"));
                message.put("displayText", row.get("text"));
                message.put("msgTime", time);
                message.put("sender", row.get("userID"));
                message.put("userID", row.get("userID"));
                answer(server.user(row.get("userID")), message, time + 1000);
            } catch (RumiServer.Failure e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user's messages since the given time, oldest first, each as a JSON string. */
    ArrayNode history(String userID, long since) {
        ArrayNode out = server.json.createArrayNode();
        for (ObjectNode message : histories.getOrDefault(userID, new ArrayList<>())) {
            if (message.get("msgTime").asLong() >= since) {
                out.add(message.toString());
            }
        }
        return out;
    }

    ObjectNode answer(ObjectNode user, JsonNode message, long now) {
        String userID = user.get("userID").asText();
        List<ObjectNode> history = histories.computeIfAbsent(userID, k -> new ArrayList<>());
        history.add(((ObjectNode) message).deepCopy());

        String text = message.path("text").asText(message.path("displayText").asText(""));
        List<Map<String, String>> stocks = new ArrayList<>();
        int intent;
        if (message.path("messageType").asInt() == CLIENT_REPLY && message.hasNonNull("intent")) {
            intent = message.get("intent").asInt();
            String symbol = message.path("payload").path("symbol").asText(message.path("context").path("symbol").asText(""));
            if (intent == STOCK_QUOTE && server.security(symbol) != null) {
                stocks.add(server.security(symbol));
            }
        } else {
            stocks = stocksIn(text);
            intent = stocks.isEmpty() ? topicOf(text) : STOCK_QUOTE;
        }
        if (intent == STOCK_QUOTE && stocks.isEmpty()) {
            intent = UNKNOWN;
        }

        ObjectNode answer = server.json.createObjectNode();
        answer.put("msgTime", now);
        answer.put("sender", "robo");
        ObjectNode context = server.json.createObjectNode();
        context.put("intent", intent);
        Map<String, String> values = new HashMap<>();
        values.put("name", user.path("firstName").asText());
        values.put("text", text);
        if (intent == MARKET_SNAPSHOT) {
            Map<String, String> index = server.data.table("indices").get(0);
            values.put("index", index.get("name"));
            putPrice(values, index.get("value"), index.get("prev"));
        }
        if (intent == STOCK_QUOTE) {
            answer.put("messageType", ROBO_CARD);
            ArrayNode cards = answer.putArray("cardItems");
            for (Map<String, String> stock : stocks) {
                cards.add(card(stock));
            }
            values.put("stock", stocks.get(0).get("name"));
            putPrice(values, stocks.get(0).get("price"), stocks.get(0).get("prev"));
            context.put("symbol", stocks.get(0).get("symbol"));
        } else {
            answer.put("messageType", ROBO_TEXT);
        }
        answer.put("longMessage", fill(row(intent).get("reply"), values));
        answer.put("clearContext", intent == GET_STARTED);
        answer.set("context", context);
        answer.set("quickReplies", quickReplies(user));
        history.add(answer);
        return answer;
    }

    /** Stocks named in the text: by a symbol among its words, else by a name containing the text. */
    private List<Map<String, String>> stocksIn(String text) {
        List<Map<String, String>> found = new ArrayList<>();
        for (String word : text.toUpperCase(Locale.ROOT).split("[^A-Z0-9&-]+")) {
            Map<String, String> stock = word.isEmpty() ? null : server.security(word);
            if (stock != null && !found.contains(stock)) {
                found.add(stock);
            }
        }
        if (found.isEmpty() && text.trim().length() >= 3) {
            for (Map<String, String> stock : server.data.table("securities")) {
                if (stock.get("name").toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                    found.add(stock);
                }
            }
        }
        return found;
    }

    /** The topic whose keywords the text holds, or UNKNOWN. */
    private int topicOf(String text) {
        List<String> words = java.util.Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+"));
        for (Map<String, String> row : server.data.table("rumi_chat")) {
            for (String keyword : row.get("keywords").split(" ")) {
                if (!keyword.isEmpty() && words.contains(keyword)) {
                    return Integer.parseInt(row.get("intent"));
                }
            }
        }
        return UNKNOWN;
    }

    private Map<String, String> row(int intent) {
        return server.data.find("rumi_chat", "intent", String.valueOf(intent));
    }

    /** The topics after Get Started, then a quote of each of the user's favourite stocks. */
    private ArrayNode quickReplies(ObjectNode user) {
        ArrayNode replies = server.json.createArrayNode();
        for (Map<String, String> row : server.data.table("rumi_chat")) {
            int intent = Integer.parseInt(row.get("intent"));
            if (intent != GET_STARTED && intent != STOCK_QUOTE && !row.get("title").isEmpty()) {
                ObjectNode reply = replies.addObject();
                reply.put("title", row.get("title"));
                reply.put("clientIntent", intent);
            }
        }
        for (JsonNode symbol : user.path("favorites")) {
            replies.add(stockReply(symbol.asText()));
        }
        return replies;
    }

    private ObjectNode stockReply(String symbol) {
        ObjectNode reply = server.json.createObjectNode();
        reply.put("title", symbol);
        reply.put("clientIntent", STOCK_QUOTE);
        reply.putObject("payload").put("symbol", symbol);
        return reply;
    }

    /** A stock's card: its price and change, its day's range, and its industry's other stocks. */
    private ObjectNode card(Map<String, String> stock) {
        Map<String, String> values = new HashMap<>();
        putPrice(values, stock.get("price"), stock.get("prev"));
        ObjectNode card = server.json.createObjectNode();
        card.put("title", stock.get("name"));
        card.put("subtitle", stock.get("symbol") + " | " + stock.get("industry"));
        card.put("html", "<b>" + values.get("price") + "</b> " + values.get("change") + " (" + values.get("percent")
                + "%)<br>" + stock.get("low") + " - " + stock.get("high"));
        ArrayNode buttons = card.putArray("buttons");
        for (Map<String, String> peer : server.data.table("securities")) {
            if (peer != stock && peer.get("type").equals(stock.get("type")) && peer.get("industry").equals(stock.get("industry"))
                    && buttons.size() < 3) {
                buttons.add(stockReply(peer.get("symbol")));
            }
        }
        return card;
    }

    private static void putPrice(Map<String, String> values, String price, String prev) {
        double now = Double.parseDouble(price), before = Double.parseDouble(prev);
        values.put("price", String.format(Locale.ROOT, "%.2f", now));
        values.put("change", String.format(Locale.ROOT, "%+.2f", now - before));
        values.put("percent", String.format(Locale.ROOT, "%+.2f", (now - before) / before * 100));
    }

    private static String fill(String template, Map<String, String> values) {
        for (Map.Entry<String, String> value : values.entrySet()) {
            template = template.replace("{" + value.getKey() + "}", value.getValue());
        }
        return template;
    }
}
