// Answers of the market-data replacement for equity, SME, indices and charts, computed from the data set.
package stubs.market;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleFunction;

final class EquityRoutes {
    private EquityRoutes() {
    }

    static void register(final MarketDataServer server) {
        final DataSet data = server.data;

        // Sensex line: code$short name$ then (BeaconService reads this third part) '@' fields name,
        // value, change, % change, previous close, date-time text and session status.
        server.route("msource/SensexData.aspx", request -> {
            Map<String, String> sensex = data.find("indices", "code", "16");
            Map<String, String> market = data.find("market", "segment", "equity");
            double value = num(sensex, "value");
            double prev = num(sensex, "prev");
            String name = sensex.get("name");
            return sensex.get("code") + "$" + name.substring(name.lastIndexOf(' ') + 1) + "$" + name + "@" + f2(value) + "@" + f2(value - prev) + "@"
                    + f2((value - prev) / prev * 100) + "@" + f2(prev) + "@" + market.get("date") + " "
                    + market.get("time").substring(0, 5) + "@" + market.get("status");
        });

        // Index list: name,value,change,% change,previous close,code per index.
        server.route("msource/indexmoversAndroid.aspx", request -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> index : data.table("indices")) {
                double value = num(index, "value");
                double prev = num(index, "prev");
                out.append(index.get("name")).append(',').append(f2(value)).append(',').append(f2(value - prev))
                        .append(',').append(f2((value - prev) / prev * 100)).append(',').append(f2(prev)).append(',')
                        .append(index.get("code")).append('#');
            }
            return out.toString();
        });

        // Top gainers and losers: code,price,change,% change,name of the ten EQ scrips that rose
        // (fell) most in percent.
        server.route("msource/gainersAndroid.aspx", request -> movers(data, 1));
        server.route("msource/losersAndroid.aspx", request -> movers(data, -1));

        // Top turnover: code,price,change,% change,volume,turnover (Rs. crore),name, highest first.
        server.route("msource/turnoverAndroid.aspx", request -> {
            List<Map<String, String>> rows = segment(data, "EQ");
            rows.sort(Comparator.comparingDouble(EquityRoutes::turnover).reversed());
            StringBuilder out = new StringBuilder();
            for (Map<String, String> row : rows.subList(0, Math.min(10, rows.size()))) {
                out.append(row.get("code")).append(',').append(f2(num(row, "price"))).append(',')
                        .append(f2(change(row))).append(',').append(f2(pct(row))).append(',').append(row.get("volume"))
                        .append(',').append(f2(turnover(row))).append(',').append(plain(row.get("name"))).append('#');
            }
            return out.toString();
        });

        // 52-week high (flag 0) or low (flag 1): code@name@52-week extreme@price for the EQ scrips
        // whose day's high (low) reached it, nearest to the extreme first.
        server.route("msource/get52highlow.aspx", request -> {
            final boolean high = !"1".equals(request.get("flag"));
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> row : segment(data, "EQ")) {
                if (high ? num(row, "high") >= num(row, "wk52_high") : num(row, "low") <= num(row, "wk52_low")) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingDouble(row -> high ? num(row, "wk52_high") / num(row, "price")
                    : num(row, "price") / num(row, "wk52_low")));
            StringBuilder out = new StringBuilder();
            for (Map<String, String> row : rows) {
                out.append(row.get("code")).append('@').append(row.get("name")).append('@')
                        .append(f2(num(row, high ? "wk52_high" : "wk52_low"))).append('@').append(f2(num(row, "price")))
                        .append('#');
            }
            return out.toString();
        });

        // SME market watch (flag 2): code@name@price@previous close@open@change@% change@volume,
        // by name; market statistics (flag 3): label@value rows.
        server.route("msource/SMEMarketWatch.aspx", request -> {
            List<Map<String, String>> rows = segment(data, "SME");
            StringBuilder out = new StringBuilder();
            if ("3".equals(request.get("flag"))) {
                int up = 0;
                int down = 0;
                long volume = 0;
                double turnover = 0;
                for (Map<String, String> row : rows) {
                    up += change(row) > 0 ? 1 : 0;
                    down += change(row) < 0 ? 1 : 0;
                    volume += Long.parseLong(row.get("volume"));
                    turnover += turnover(row);
                }
                out.append("Scrips Traded@").append(rows.size()).append("#Advances@").append(up).append("#Declines@")
                        .append(down).append("#Unchanged@").append(rows.size() - up - down).append("#Volume@")
                        .append(volume).append("#Turnover (Rs. Cr.)@").append(f2(turnover)).append('#');
                return out.toString();
            }
            rows.sort(Comparator.comparing(row -> row.get("name")));
            for (Map<String, String> row : rows) {
                out.append(row.get("code")).append('@').append(row.get("name")).append('@').append(f2(num(row, "price")))
                        .append('@').append(f2(num(row, "prev"))).append('@').append(f2(num(row, "open"))).append('@')
                        .append(f2(change(row))).append('@').append(f2(pct(row))).append('@').append(row.get("volume"))
                        .append('#');
            }
            return out.toString();
        });

        // Heat map: code,price,previous close,name of the Sensex scrips, best first.
        server.route("msource/GetSensexscrips.aspx", request -> {
            List<Map<String, String>> rows = members(data, "16");
            rows.sort(Comparator.comparingDouble(EquityRoutes::pct).reversed());
            StringBuilder out = new StringBuilder();
            for (Map<String, String> row : rows) {
                out.append(row.get("code")).append(',').append(f2(num(row, "price"))).append(',')
                        .append(f2(num(row, "prev"))).append(',').append(plain(row.get("name"))).append('#');
            }
            return out.toString();
        });

        // One index: value,previous close.
        server.route("msource/Index.aspx", request -> {
            Map<String, String> index = data.find("indices", "code", request.get("code"));
            return index == null ? "" : f2(num(index, "value")) + "," + f2(num(index, "prev")) + "#";
        });

        // Constituents: code,name,price,change,% change,buy price,buy qty,sell price,sell qty,volume
        // per scrip, '@'-separated, by name.
        server.route("msource/Indicesscriplist.aspx", request -> {
            List<Map<String, String>> rows = members(data, request.get("scripcd"));
            rows.sort(Comparator.comparing(row -> row.get("name")));
            StringBuilder out = new StringBuilder();
            for (Map<String, String> row : rows) {
                double price = num(row, "price");
                long volume = Long.parseLong(row.get("volume"));
                out.append(row.get("code")).append(',').append(plain(row.get("name"))).append(',').append(f2(price))
                        .append(',').append(f2(change(row))).append(',').append(f2(pct(row))).append(',')
                        .append(f2(price - 0.05)).append(',').append(volume / 1000).append(',').append(f2(price + 0.05))
                        .append(',').append(volume / 800).append(',').append(volume).append('@');
            }
            return out.toString();
        });

        // Index overview (flag 0), turnover (2), advances and declines (3), contribution (4).
        server.route("msource/Indicesscripfilter.aspx", request -> {
            String code = request.get("scripcd");
            Map<String, String> index = data.find("indices", "code", code);
            List<Map<String, String>> rows = members(data, code);
            if (index == null) {
                return "";
            }
            switch (request.get("flag")) {
                case "0":
                    return overview(data, index);
                case "2":
                    return indexTurnover(rows);
                case "3":
                    return upDown(rows);
                case "4":
                    return contribution(index, rows);
                default:
                    return "";
            }
        });

        // Index charts: the day (GetSensexData) or a period / date range (GetSensexViewData1).
        server.route("msource/GetSensexData.aspx", request -> {
            Map<String, String> index = data.find("indices", "code", request.get("index"));
            return index == null ? "" : intraday(data, index, "value", index.get("name"), false);
        });
        server.route("msource/GetSensexViewData1.aspx", request -> {
            Map<String, String> index = data.find("indices", "code", request.get("index"));
            return index == null ? "" : period(data, index, "value", index.get("name"), request.get("flag"),
                    request.get("fd"), request.get("tod"), false);
        });
        // Scrip charts: the day, newest first (GetStockReachVolPriceDatav1) or a period / range.
        server.route("msource/GetStockReachVolPriceDatav1.aspx", request -> {
            Map<String, String> row = data.find("securities", "code", request.get("index"));
            return row == null ? "" : intraday(data, row, "price", row.get("name"), true);
        });
        server.route("msource/GetStockReachVolPriceData.aspx", request -> {
            Map<String, String> row = data.find("securities", "code", request.get("index"));
            return row == null ? "" : period(data, row, "price", row.get("name"), request.get("Flag"),
                    request.get("fromdate"), request.get("todate"), true);
        });

        // Commodity and currency intraday charts (JSON).
        server.route("BseIndiaAPI/api/CommGraphVal/m", request -> contractChart(data, "comm", request.get("scripcode")));
        server.route("BseIndiaAPI/api/CurrGraphVal/m", request -> contractChart(data, "curr", request.get("scripcode")));
    }

    private static String movers(DataSet data, int sign) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : segment(data, "EQ")) {
            if (Math.signum(change(row)) == sign) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingDouble(row -> -sign * pct(row)));
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows.subList(0, Math.min(10, rows.size()))) {
            out.append(row.get("code")).append(',').append(f2(num(row, "price"))).append(',').append(f2(change(row)))
                    .append(',').append(f2(pct(row))).append(',').append(plain(row.get("name"))).append('#');
        }
        return out.toString();
    }

    /** 30 '@' fields: label and value pairs; the 52-week and all-time values carry their dates. */
    private static String overview(DataSet data, Map<String, String> index) {
        Map<String, String> dates = data.find("equity_index_dates", "code", index.get("code"));
        String[] cells = {"Prev. Close", f2(num(index, "prev")), "Open", f2(num(index, "open")), "High",
                f2(num(index, "high")), "Low", f2(num(index, "low")), "Full Mcap (Rs. Cr.)", index.get("mcap_full"),
                "Free Float Mcap (Rs. Cr.)", index.get("mcap_ff"), "52 Wk High", f2(num(index, "wk52_high")),
                "(" + dates.get("wk52_high_date") + ")", "52 Wk Low", f2(num(index, "wk52_low")),
                "(" + dates.get("wk52_low_date") + ")", "All Time High", f2(num(index, "alltime_high")),
                "(" + dates.get("alltime_high_date") + ")", "All Time Low", f2(num(index, "alltime_low")),
                "(" + dates.get("alltime_low_date") + ")", "P/E", index.get("pe"), "P/B", index.get("pb"),
                "Div. Yield", index.get("dy")};
        return String.join("@", cells) + "#";
    }

    /** code@name@volume@turnover@change per constituent, highest turnover first, then the total (change "-"). */
    private static String indexTurnover(List<Map<String, String>> rows) {
        rows.sort(Comparator.comparingDouble(EquityRoutes::turnover).reversed());
        StringBuilder out = new StringBuilder();
        long volume = 0;
        double turnover = 0;
        for (Map<String, String> row : rows) {
            out.append(row.get("code")).append('@').append(row.get("name")).append('@').append(row.get("volume"))
                    .append('@').append(f2(turnover(row))).append('@').append(f2(change(row))).append('#');
            volume += Long.parseLong(row.get("volume"));
            turnover += turnover(row);
        }
        return out.append("@Total@").append(volume).append('@').append(f2(turnover)).append("@-#").toString();
    }

    /** label@scrips@turnover for advances, declines, unchanged and the total. */
    private static String upDown(List<Map<String, String>> rows) {
        int[] count = new int[3];
        double[] turnover = new double[3];
        for (Map<String, String> row : rows) {
            int group = change(row) > 0 ? 0 : change(row) < 0 ? 1 : 2;
            count[group]++;
            turnover[group] += turnover(row);
        }
        return "Advances@" + count[0] + "@" + f2(turnover[0]) + "#Declines@" + count[1] + "@" + f2(turnover[1])
                + "#Unchanged@" + count[2] + "@" + f2(turnover[2]) + "#Total@" + rows.size() + "@"
                + f2(turnover[0] + turnover[1] + turnover[2]) + "#";
    }

    /**
     * name@symbol@code@price@change@% change@points, largest contribution first: each scrip adds its
     * market-cap share of the index's previous close times its own change in percent.
     */
    private static String contribution(Map<String, String> index, List<Map<String, String>> rows) {
        double mcap = 0;
        for (Map<String, String> row : rows) {
            mcap += num(row, "mcap_cr");
        }
        final double total = mcap;
        final double prev = num(index, "prev");
        rows.sort(Comparator.comparingDouble(row -> -points(row, total, prev)));
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            out.append(row.get("name")).append('@').append(row.get("symbol")).append('@').append(row.get("code"))
                    .append('@').append(f2(num(row, "price"))).append('@').append(f2(change(row))).append('@')
                    .append(f2(pct(row))).append('@').append(f2(points(row, total, prev))).append('#');
        }
        return out.toString();
    }

    private static double points(Map<String, String> row, double mcap, double indexPrev) {
        return indexPrev * num(row, "mcap_cr") / mcap * pct(row) / 100;
    }

    /**
     * The day's chart: a header (code, previous close, axis minimum and maximum, title), a column
     * row, then one row per 5 minutes from 09:15 to 15:30 going from the open through the day's
     * low and high to the last value. An index has its pre-open rows (09:00-09:07, value in field 1)
     * first and session rows with field 1 empty; a scrip's rows come newest first.
     */
    private static String intraday(DataSet data, Map<String, String> row, String valueColumn, String title, boolean scrip) {
        double open = num(row, "open");
        double last = num(row, valueColumn);
        double prev = num(row, "prev");
        boolean up = last >= prev;
        double[][] anchors = {{0, open}, {20, up ? num(row, "low") : num(row, "high")},
                {50, up ? num(row, "high") : num(row, "low")}, {75, last}};
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(today(data));
        List<String> rows = new ArrayList<>();
        double min = prev;
        double max = prev;
        if (!scrip) {
            for (int minute = 0; minute < 8; minute++) {
                rows.add(day + " 09:0" + minute + ":00," + f2(open) + ",");
            }
        }
        for (int step = 0; step <= 75; step++) {
            double value = along(anchors, step);
            min = Math.min(min, value);
            max = Math.max(max, value);
            int minutes = 9 * 60 + 15 + step * 5;
            String time = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
            rows.add(scrip ? day + " " + time + "," + (Long.parseLong(row.get("volume")) / 76) + "," + f2(value)
                    : day + " " + time + ":00,," + f2(value));
        }
        if (scrip) {
            Collections.reverse(rows);
        }
        return row.get("code") + "," + f2(prev) + "," + f2(Math.floor(min)) + "," + f2(Math.ceil(max)) + ","
                + plain(title) + (scrip ? "#Date,Volume,Value#" : "#Date,Pre-Open,Value#") + String.join("#", rows) + "#";
    }

    /**
     * Daily closes for a period (1M, 3M, 6M, 12M trading days back from the market date) or for the
     * trading days between two yyyyMMdd dates: header, column row, then "yyyy/MM/dd,previous,close"
     * rows, oldest first (a scrip's date carries the close time). An index's answer ends in two rows
     * after the closes, the number of closes and the market's time (HH:mm), each short enough (at
     * most five characters) for the chart to skip: it shows the close at res.length-3 as the last.
     */
    private static String period(DataSet data, Map<String, String> row, String valueColumn, String title,
                                 String flag, String from, String to, boolean scrip) throws Exception {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date today = today(data);
        Calendar day = Calendar.getInstance();
        day.setTime(today);
        List<Date> days = new ArrayList<>();
        if (!from.isEmpty() && !to.isEmpty()) {
            Date start = ymd.parse(from);
            Date end = ymd.parse(to);
            for (; !day.getTime().before(start); day.add(Calendar.DATE, -1)) {
                if (!day.getTime().after(end) && tradingDay(day)) {
                    days.add(0, day.getTime());
                }
            }
        } else {
            int count = flag.equals("1M") ? 22 : flag.equals("3M") ? 63 : flag.equals("6M") ? 125 : 250;
            for (; days.size() < count; day.add(Calendar.DATE, -1)) {
                if (tradingDay(day)) {
                    days.add(0, day.getTime());
                }
            }
        }
        SimpleDateFormat slash = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        StringBuilder out = new StringBuilder();
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Date date : days) {
            int back = tradingDaysBetween(date, today);
            double close = close(row, valueColumn, back);
            min = Math.min(min, close);
            max = Math.max(max, close);
            out.append(slash.format(date)).append(scrip ? " 15:30:00" : "").append(',')
                    .append(f2(close(row, valueColumn, back + 1))).append(',').append(f2(close)).append('#');
        }
        if (days.isEmpty()) {
            min = max = num(row, valueColumn);
        }
        return row.get("code") + "," + f2(num(row, "prev")) + "," + f2(Math.floor(min)) + "," + f2(Math.ceil(max))
                + "," + plain(title) + "#Date,Previous,Close#" + out
                + (scrip ? "" : days.size() + "#" + data.find("market", "segment", "equity").get("time").substring(0, 5)
                + "#");
    }

    /**
     * The close n trading days before the market date: today's value, then the previous close, and
     * further back a path through the 52-week high (about 80 days back) and low (about 170 days
     * back), starting midway between them a year back.
     */
    private static double close(Map<String, String> row, String valueColumn, int back) {
        if (back == 0) {
            return num(row, valueColumn);
        }
        double high = num(row, "wk52_high");
        double low = num(row, "wk52_low");
        double[][] anchors = {{1, num(row, "prev")}, {80, high}, {170, low}, {250, (high + low) / 2}};
        double value = along(anchors, Math.min(back, 250));
        return back == 1 ? value : Math.max(low, Math.min(high, value + (high - low) * 0.02 * Math.sin(back)));
    }

    /** The value at x on the line through the anchors (x ascending). */
    private static double along(double[][] anchors, double x) {
        for (int i = 1; i < anchors.length; i++) {
            if (x <= anchors[i][0]) {
                double share = (x - anchors[i - 1][0]) / (anchors[i][0] - anchors[i - 1][0]);
                return anchors[i - 1][1] + (anchors[i][1] - anchors[i - 1][1]) * share;
            }
        }
        return anchors[anchors.length - 1][1];
    }

    /**
     * A contract's day (deriv_commodity or deriv_currency, the contracts the market watches list): previous close, low, high, last time and value (currency
     * to 4 decimals), and its ticks every 30 minutes from the open, through the low and high, to
     * the last value, as the JSON text of a {dttm, LTP} array.
     */
    private static String contractChart(DataSet data, String segment, String code) {
        for (Map<String, String> row : data.table(segment.equals("curr") ? "deriv_currency" : "deriv_commodity")) {
            if (row.get("code").equals(code)) {
                String digits = segment.equals("curr") ? "%.4f" : "%.2f";
                DoubleFunction<String> fmt = value -> String.format(Locale.US, digits, value);
                double last = num(row, "price");
                boolean up = last >= num(row, "prev");
                int steps = segment.equals("curr") ? 16 : 29;
                double[][] anchors = {{0, num(row, "open")}, {steps / 3, up ? num(row, "low") : num(row, "high")},
                        {steps * 2 / 3, up ? num(row, "high") : num(row, "low")}, {steps, last}};
                SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa", Locale.US);
                Calendar time = Calendar.getInstance();
                time.setTime(today(data));
                time.set(Calendar.HOUR_OF_DAY, 9);
                StringBuilder ticks = new StringBuilder("[");
                for (int step = 0; step <= steps; step++) {
                    ticks.append(step == 0 ? "" : ",").append("{\"dttm\":\"").append(stamp.format(time.getTime()))
                            .append("\",\"LTP\":\"").append(fmt.apply(along(anchors, step))).append("\"}");
                    time.add(Calendar.MINUTE, step == steps ? 0 : 30);
                }
                String graph = ticks.append("]").toString().replace("\"", "\\\"");
                return "{\"PrevClose\":\"" + fmt.apply(num(row, "prev")) + "\",\"LowVal\":\"" + fmt.apply(num(row, "low"))
                        + "\",\"HighVal\":\"" + fmt.apply(num(row, "high")) + "\",\"CurrTime\":\""
                        + stamp.format(time.getTime()) + "\",\"CurrVal\":\"" + fmt.apply(last)
                        + "\",\"CommGraphData\":\"" + graph + "\"}";
            }
        }
        return "";
    }

    /** The equity market's date (market.csv). */
    private static Date today(DataSet data) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(data.find("market", "segment", "equity").get("date"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean tradingDay(Calendar day) {
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY;
    }

    private static int tradingDaysBetween(Date from, Date to) {
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        int count = 0;
        while (day.getTime().before(to)) {
            day.add(Calendar.DATE, 1);
            count += tradingDay(day) ? 1 : 0;
        }
        return count;
    }

    private static List<Map<String, String>> segment(DataSet data, String type) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : data.table("securities")) {
            if (row.get("type").equals(type)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<Map<String, String>> members(DataSet data, String index) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> member : data.table("index_members")) {
            if (member.get("index_code").equals(index)) {
                rows.add(data.find("securities", "code", member.get("scrip_code")));
            }
        }
        return rows;
    }

    private static double num(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    private static double change(Map<String, String> row) {
        return num(row, "price") - num(row, "prev");
    }

    private static double pct(Map<String, String> row) {
        return change(row) / num(row, "prev") * 100;
    }

    /** Price times volume in Rs. crore. */
    private static double turnover(Map<String, String> row) {
        return num(row, "price") * num(row, "volume") / 1e7;
    }

    private static String f2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** A name for ','-separated answers. */
    private static String plain(String name) {
        return name.replace(',', ' ');
    }
}
