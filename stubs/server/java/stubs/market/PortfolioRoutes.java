// Answers of the market-data replacement for watchlist and portfolio, computed from the data set.
package stubs.market;

import java.util.Locale;
import java.util.Map;

final class PortfolioRoutes {
    private PortfolioRoutes() {
    }

    static void register(final MarketDataServer server) {
        // msource/watchlistandroid.aspx: flag=1 quotes the one code in scripsid; flag=2 (no caller in
        // the app) quotes every code listed in strParam. One '#'-ended record per known code:
        // [0] code @ [1] symbol @ [2] group @ [3] last @ [4] change @ [5] % change @ [6] volume
        // @ [7] buy @ [8] buy qty @ [9] sell @ [10] sell qty @ [11] name @ [12] prev close @ [13] date.
        server.route("msource/watchlistandroid.aspx", request -> {
            String codes = "2".equals(request.get("flag")) ? request.get("strParam") : request.get("scripsid");
            StringBuilder out = new StringBuilder();
            for (String code : codes.split("[,|#]")) {
                Map<String, String> row = server.data.find("securities", "code", code.trim());
                if (row != null) {
                    out.append(record(server, row));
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
        Map<String, String> market = server.data.find("market", "segment", "equity");
        // The best bid and offer sit one tick (0.05) either side of the last price; their
        // quantities are shares of the day's volume.
        return String.join("@", row.get("code"), row.get("symbol"), row.get("group"), money(price), money(change),
                money(change / prev * 100), String.valueOf(volume), money(price - 0.05), String.valueOf(volume / 200),
                money(price + 0.05), String.valueOf(volume / 300), row.get("name"), money(prev),
                market == null ? "" : market.get("date") + " " + market.get("time")) + "#";
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
