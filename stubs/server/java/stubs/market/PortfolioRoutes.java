// Answers of the market-data replacement for watchlist and portfolio, computed from the data set
// (securities and the contracts of the deriv_* tables).
package stubs.market;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

final class PortfolioRoutes {
    /** The tables a watched code is looked up in, in this order. */
    private static final String[] TABLES = {"securities", "deriv_contracts", "deriv_currency", "deriv_commodity", "deriv_ird"};

    private PortfolioRoutes() {
    }

    static void register(final MarketDataServer server) {
        // msource/watchlistandroid.aspx: flag=1 quotes the one code in scripsid; flag=2 (no caller in
        // the app) quotes every code listed in strParam. One '#'-ended record per known code, a security of
        // securities.csv or a contract of a deriv_* table: [0] code @ [1] symbol (a contract's name) @ [2] group
        // (its instrument) @ [3] last @ [4] change @ [5] % change @ [6] volume @ [7] buy @ [8] buy qty @ [9] sell
        // @ [10] sell qty @ [11] name @ [12] prev close @ [13] date.
        server.route("msource/watchlistandroid.aspx", request -> {
            String codes = "2".equals(request.get("flag")) ? request.get("strParam") : request.get("scripsid");
            StringBuilder out = new StringBuilder();
            for (String code : codes.split("[,|#]")) {
                for (String table : TABLES) {
                    Map<String, String> row = server.data.find(table, "code", code.trim());
                    if (row != null) {
                        out.append(record(server, row));
                        break;
                    }
                }
            }
            return out.toString();
        });
    }

    private static String record(MarketDataServer server, Map<String, String> row) {
        double price = Double.parseDouble(row.get("price"));
        double prev = Double.parseDouble(row.get("prev"));
        long volume = Long.parseLong(row.get("volume"));
        double change = price - prev;
        int digits = new BigDecimal(row.get("price")).scale();
        Map<String, String> market = server.data.find("market", "segment", "equity");
        // A security's best bid and offer sit one tick (0.05) either side of the last price; their
        // quantities are shares of the day's volume. A contract has its own (buy, sell).
        String[] book = row.containsKey("buy") ? new String[]{row.get("buy"), row.get("buy_qty"), row.get("sell"),
                row.get("sell_qty")} : new String[]{money(price - 0.05, 2), String.valueOf(volume / 200),
                money(price + 0.05, 2), String.valueOf(volume / 300)};
        return String.join("@", row.get("code"), row.getOrDefault("symbol", row.get("name")),
                row.getOrDefault("group", row.get("instrument")), money(price, digits), money(change, digits),
                money(change / prev * 100, 2), String.valueOf(volume), book[0], book[1], book[2], book[3],
                row.get("name"), money(prev, digits), market == null ? "" : market.get("date") + " " + market.get("time")) + "#";
    }

    private static String money(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
