// Answers of the market-data replacement for derivatives, currency, commodity and interest-rate derivatives, computed from the data set.
// Tables deriv_contracts (series ids 800001..1000000), deriv_currency (codes > 1000000), deriv_commodity and deriv_ird
// share one shape: code, name, underlying, instrument, expiry (yyyy-MM-dd), lot, open, high, low, price, prev, volume,
// oi, buy, buy_qty, sell, sell_qty. Watches list contracts most traded first; summaries sum each instrument's contracts
// and turnover (price x contracts x lot, in crore) and end with a TOTAL row. Session dates come from market.csv.
package stubs.market;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DerivativeRoutes {
    private DerivativeRoutes() {
    }

    static void register(final MarketDataServer server) {
        final DataSet data = server.data;
        // getDerivative.aspx?id=1: the watch, rows '#', fields '@': 0 name, 1 price, 2 contracts, 3 date, 4 %chg,
        // 5 prev, 6 chg, 7 open, 8 high, 9 low, 10 OI, 11 underlying, 12 expiry, 13 instrument, 14 series id,
        // 15 buy, 16 buy qty, 17 sell, 18 sell qty. id=3 (getderivative.aspx, the same path): "date@time".
        server.route("msource/getDerivative.aspx", request -> {
            Map<String, String> session = data.find("market", "segment", "derivative");
            if (request.get("id").equals("3")) {
                return session.get("date") + "@" + session.get("time");
            }
            if (!request.get("id").equals("1")) {
                return "";
            }
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : mostTraded(data.table("deriv_contracts"))) {
                rows.add(String.join("@", c.get("name"), c.get("price"), c.get("volume"), session.get("date"),
                        percent(c), c.get("prev"), change(c, "%.2f"), c.get("open"), c.get("high"), c.get("low"),
                        c.get("oi"), c.get("underlying"), c.get("expiry"), c.get("instrument"), c.get("code"),
                        c.get("buy"), c.get("buy_qty"), c.get("sell"), c.get("sell_qty")));
            }
            return String.join("#", rows);
        });
        // frmDerivatives.aspx?id=2: rows '#', fields '@': 0 instrument, 1 turnover (crore), 2 contracts,
        // 3 turnover again when contracts traded (the app shows field 1 only when field 3 is not blank).
        server.route("msource/frmDerivatives.aspx", request -> {
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, double[]> g : summary(data.table("deriv_contracts")).entrySet()) {
                String turnover = String.format(Locale.US, "%.2f", g.getValue()[1]);
                rows.add(g.getKey() + "@" + turnover + "@" + (long) g.getValue()[0] + "@"
                        + (g.getValue()[0] > 0 ? turnover : ""));
            }
            return String.join("#", rows);
        });
        // currencymostActive.aspx: the watch, rows '@', fields ',': 0 code, 1 underlying, 2 instrument,
        // 3 expiry (M/d/yyyy), 4 price, 5 %chg, 6 chg, 7 buy, 8 buy qty, 9 sell, 10 sell qty, 11 contracts, 12 name.
        // With flag=1: the session's "date@time".
        server.route("msource/currencymostActive.aspx", request -> {
            if (request.get("flag").equals("1")) {
                Map<String, String> session = data.find("market", "segment", "currency");
                return session.get("date") + "@" + session.get("time");
            }
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : mostTraded(data.table("deriv_currency"))) {
                rows.add(String.join(",", c.get("code"), c.get("underlying"), c.get("instrument"),
                        date(c.get("expiry"), "yyyy-MM-dd", "M/d/yyyy"), c.get("price"), percent(c),
                        change(c, "%.4f"), c.get("buy"), c.get("buy_qty"), c.get("sell"), c.get("sell_qty"),
                        c.get("volume"), c.get("name")));
            }
            return String.join("@", rows);
        });
        // currderivativewatch.aspx: flag=1 the currency summary, flag=3 the IRD summary (rows '@', fields ',':
        // 0 row number, 1 instrument, 2 contracts, 3 turnover in crore); flag=2 the IRD watch (rows '@', fields ',':
        // 0 code, 1 name, 2 expiry, 3 price, 4 %chg, 5 chg, 6 buy, 7 buy qty, 8 sell, 9 sell qty, 10 contracts,
        // 11 session date, 12 session time).
        server.route("msource/currderivativewatch.aspx", request -> {
            String flag = request.get("flag");
            List<String> rows = new ArrayList<>();
            if (flag.equals("2")) {
                Map<String, String> session = data.find("market", "segment", "currency");
                for (Map<String, String> c : mostTraded(data.table("deriv_ird"))) {
                    rows.add(String.join(",", c.get("code"), c.get("name"),
                            date(c.get("expiry"), "yyyy-MM-dd", "M/d/yyyy"), c.get("price"), percent(c),
                            change(c, "%.4f"), c.get("buy"), c.get("buy_qty"), c.get("sell"), c.get("sell_qty"),
                            c.get("volume"), session.get("date"), session.get("time")));
                }
            } else if (flag.equals("1") || flag.equals("3")) {
                for (Map.Entry<String, double[]> g : summary(data.table(flag.equals("1") ? "deriv_currency" : "deriv_ird")).entrySet()) {
                    rows.add((rows.size() + 1) + "," + g.getKey() + "," + (long) g.getValue()[0] + ","
                            + String.format(Locale.US, "%.2f", g.getValue()[1]));
                }
            }
            return String.join("@", rows);
        });
        // CommMarketWatch/m: a JSON array, most traded first; scripcode other than 0 picks one contract, Records caps
        // the count. datetime is the session's close as "MM/dd/yyyy hh:mm:ss aa".
        server.route("BseIndiaAPI/api/CommMarketWatch/m", request -> {
            Map<String, String> session = data.find("market", "segment", "commodity");
            String datetime = date(session.get("date") + " " + session.get("time"), "dd MMM yyyy HH:mm:ss",
                    "MM/dd/yyyy hh:mm:ss aa");
            String scrip = request.get("scripcode");
            int records = request.get("Records").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(request.get("Records"));
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : mostTraded(data.table("deriv_commodity"))) {
                if (rows.size() < records && (scrip.isEmpty() || scrip.equals("0") || scrip.equals(c.get("code")))) {
                    rows.add("{\"Contract\":\"" + c.get("name") + "\",\"LTP\":" + c.get("price") + ",\"SCRIPCODE\":"
                            + c.get("code") + ",\"EXPIRYDATE\":\"" + c.get("expiry") + "\",\"datetime\":\"" + datetime
                            + "\",\"CHANGE\":" + change(c, "%.2f") + ",\"ChangePerc\":" + percent(c)
                            + ",\"BuyPrice\":" + c.get("buy") + ",\"BuyQty\":" + c.get("buy_qty")
                            + ",\"sellPrice\":" + c.get("sell") + ",\"sellQty\":" + c.get("sell_qty")
                            + ",\"TrdContracts\":" + c.get("volume") + "}");
                }
            }
            return "[" + String.join(",", rows) + "]";
        });
        // CommMarketSummary/m: a JSON array of {Instrument, Volume (contracts), Turnover (crore)}, TOTAL last.
        server.route("BseIndiaAPI/api/CommMarketSummary/m", request -> {
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, double[]> g : summary(data.table("deriv_commodity")).entrySet()) {
                rows.add("{\"Instrument\":\"" + g.getKey() + "\",\"Volume\":" + (long) g.getValue()[0]
                        + ",\"Turnover\":" + String.format(Locale.US, "%.2f", g.getValue()[1]) + "}");
            }
            return "[" + String.join(",", rows) + "]";
        });
        // COMMMarketSTATUS/m: [{Date, Status}] of the commodity session.
        server.route("BseIndiaAPI/api/COMMMarketSTATUS/m", request -> {
            Map<String, String> session = data.find("market", "segment", "commodity");
            return "[{\"Date\":\"" + session.get("date") + " " + session.get("time") + "\",\"Status\":\""
                    + session.get("status") + "\"}]";
        });
    }

    /** The contracts, most contracts traded first. */
    private static List<Map<String, String>> mostTraded(List<Map<String, String>> contracts) {
        List<Map<String, String>> sorted = new ArrayList<>(contracts);
        sorted.sort((a, b) -> Long.compare(Long.parseLong(b.get("volume")), Long.parseLong(a.get("volume"))));
        return sorted;
    }

    /** Contracts and turnover (crore) per instrument in the table's order, then the TOTAL of all. */
    private static Map<String, double[]> summary(List<Map<String, String>> contracts) {
        Map<String, double[]> groups = new LinkedHashMap<>();
        double[] total = new double[2];
        for (Map<String, String> c : contracts) {
            double[] g = groups.computeIfAbsent(c.get("instrument"), k -> new double[2]);
            double volume = Double.parseDouble(c.get("volume"));
            double turnover = Double.parseDouble(c.get("price")) * volume * Double.parseDouble(c.get("lot")) / 1e7;
            g[0] += volume;
            g[1] += turnover;
            total[0] += volume;
            total[1] += turnover;
        }
        groups.put("TOTAL", total);
        return groups;
    }

    private static String change(Map<String, String> c, String format) {
        return String.format(Locale.US, format, Double.parseDouble(c.get("price")) - Double.parseDouble(c.get("prev")));
    }

    private static String percent(Map<String, String> c) {
        double prev = Double.parseDouble(c.get("prev"));
        return String.format(Locale.US, "%.2f", (Double.parseDouble(c.get("price")) - prev) / prev * 100);
    }

    static String date(String value, String from, String to) throws Exception {
        return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(value));
    }
}
