// Answers of the market-data replacement for Get Quote, computed from the data set: the scrip search,
// the equity quote and its tabs (securities.csv with the quote_* tables), and the derivative,
// currency and commodity quotes (the contracts of deriv_contracts, deriv_currency and deriv_commodity,
// with quote_contracts and quote_depth).
package stubs.market;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the Get Quote routes, each computing its answer from tables of the loaded data set and
 * joining fields with commas, '@', '#' or '|', or building JSON by hand through obj. Side-table
 * rows of a scrip are picked by code through rowsOf, dates are rewritten through reformat, which
 * hands back any value it cannot parse unchanged, and price limits and depth levels are rounded to
 * a tick.
 */
final class QuoteRoutes {
    private QuoteRoutes() {
    }

    static void register(final MarketDataServer server) {
        final DataSet data = server.data;

        // Search by tab: rows '#', fields code,symbol,name (derivatives: symbol,kind,name of each
        // underlying of deriv_contracts). Matches the code's start, or the symbol or name anywhere,
        // ignoring case.
        server.route("msource/1D/getQouteSearch.aspx", request -> {
            String q = request.get("s").trim().toLowerCase(Locale.US);
            String t = request.get("t");
            List<String> rows = new ArrayList<>();
            if (t.equalsIgnoreCase("deri")) {
                List<String> seen = new ArrayList<>();
                for (Map<String, String> d : data.table("deriv_contracts")) {
                    String symbol = d.get("underlying");
                    String name = underlyingName(data, d);
                    if (!seen.contains(symbol) && (symbol.toLowerCase(Locale.US).contains(q)
                            || name.toLowerCase(Locale.US).contains(q))) {
                        seen.add(symbol);
                        rows.add(symbol + "," + (isIndex(d) ? "Index" : "Stock") + "," + name);
                    }
                }
            } else {
                List<String> types = t.equalsIgnoreCase("mf") ? list("ETF", "MF")
                        : t.equalsIgnoreCase("debt") ? list("DEBT") : list("EQ", "SME");
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> s : data.table("securities")) {
                    if (types.contains(s.get("type")) && (s.get("code").startsWith(q)
                            || s.get("symbol").toLowerCase(Locale.US).contains(q)
                            || s.get("name").toLowerCase(Locale.US).contains(q))) {
                        found.add(s);
                    }
                }
                found.sort(Comparator.comparing(s -> s.get("name")));
                for (Map<String, String> s : found) {
                    rows.add(s.get("code") + "," + s.get("symbol") + "," + s.get("name"));
                }
            }
            return String.join("#", rows);
        });

        // The contracts of one underlying, most traded first: rows '@', fields code,name,price,expiry.
        server.route("msource/DerivativeMostActive.aspx", request -> {
            List<Map<String, String>> series = new ArrayList<>();
            for (Map<String, String> d : data.table("deriv_contracts")) {
                if (d.get("underlying").equalsIgnoreCase(request.get("scripcode").trim())) {
                    series.add(d);
                }
            }
            series.sort(Comparator.comparing((Map<String, String> d) -> num(d.get("volume"))).reversed());
            List<String> rows = new ArrayList<>();
            for (Map<String, String> d : series) {
                rows.add(d.get("code") + "," + d.get("name") + "," + d.get("price") + "," + expiry(d));
            }
            return String.join("@", rows);
        });

        // One record of 29 comma fields (see quoteRecord).
        server.route("msource/getquote.aspx", request -> {
            Map<String, String> s = data.find("securities", "code", request.get("scode"));
            return s == null ? "" : quoteRecord(data, s);
        });

        // Row 0 the scrip's last price, row 1 five levels "buyQty,buyPrice,sellPrice,sellQty" and the
        // totals of the levels shown, all '|'-separated.
        server.route("msource/getdepth.aspx", request -> {
            Map<String, String> s = data.find("securities", "code", request.get("scode"));
            if (s == null) {
                return "";
            }
            return s.get("code") + "," + s.get("price") + "," + session(data, "equity") + "#"
                    + depth(data, s.get("code"), num(s.get("price")), 0.05, 2);
        });

        // flag=1: the 52-week (adjusted, then unadjusted) and monthly highs and lows, each as
        // date@value@distance of the last price from it. Flag=ca: the scrip's corporate actions,
        // latest first, as purpose@name rows.
        server.route("msource/getGouteWeekhighlow.aspx", request -> {
            Map<String, String> s = data.find("securities", "code", request.get("scrip"));
            if (s == null) {
                return "";
            }
            if (request.get("flag").equalsIgnoreCase("ca")) {
                List<String[]> actions = new ArrayList<>();
                for (Map<String, String> a : rowsOf(data, "quote_corpactions", s.get("code"))) {
                    actions.add(new String[]{a.get("exdate"), purpose(a.get("kind"), a.get("detail"))});
                }
                for (Map<String, String> a : rowsOf(data, "corp_actions", s.get("code"))) {
                    actions.add(new String[]{a.get("ex_date"), a.get("kind").equals("DIV") ? purpose(a.get("purpose"), a.get("amount"))
                            : a.get("kind").equals("BONUS") ? "Bonus " + a.get("amount") : a.get("purpose")});
                }
                actions.sort(Comparator.comparing((String[] a) -> a[0]).reversed());
                List<String> rows = new ArrayList<>();
                for (String[] a : actions) {
                    rows.add(a[1] + " (Ex-date " + reformat(a[0], "yyyy-MM-dd", "dd MMM yyyy") + ")@" + s.get("name"));
                }
                return String.join("#", rows);
            }
            Map<String, String> f = data.find("quote_scrips", "code", s.get("code"));
            double price = num(s.get("price"));
            double factor = num(f.get("adj_factor"));
            return String.join("@",
                    f.get("wk52_high_date"), two(num(s.get("wk52_high"))), distance(price, num(s.get("wk52_high"))),
                    f.get("wk52_low_date"), two(num(s.get("wk52_low"))), distance(price, num(s.get("wk52_low"))),
                    f.get("wk52_high_date"), two(num(s.get("wk52_high")) * factor), distance(price, num(s.get("wk52_high")) * factor),
                    f.get("wk52_low_date"), two(num(s.get("wk52_low")) * factor), distance(price, num(s.get("wk52_low")) * factor),
                    f.get("month_high_date"), two(num(s.get("month_high"))), distance(price, num(s.get("month_high"))),
                    f.get("month_low_date"), two(num(s.get("month_low"))), distance(price, num(s.get("month_low"))));
        });

        // The scrip's announcements (quote_announcements and the Corporates section's
        // corp_announcements), latest first: "subject|date,category,newsid,code,link".
        server.route("msource/getann.aspx", request -> {
            List<Map<String, String>> anns = announcements(data, request.get("scode"));
            anns.sort(Comparator.comparing((Map<String, String> a) -> a.get("datetime")).reversed());
            List<String> rows = new ArrayList<>();
            for (Map<String, String> a : anns) {
                rows.add(a.get("subject").replace(',', ';') + "|"
                        + reformat(a.get("datetime"), "yyyy-MM-dd HH:mm", "dd MMM yyyy HH:mm") + "," + a.get("category")
                        + "," + a.get("newsid") + "," + a.get("code") + ","
                        + request.base + "msource/MAnnDet.aspx?newsid=" + a.get("newsid"));
            }
            return String.join("#", rows);
        });

        // The page an announcement opens.
        server.route("msource/MAnnDet.aspx", request -> {
            for (Map<String, String> s : data.table("securities")) {
                for (Map<String, String> a : announcements(data, s.get("code"))) {
                    if (a.get("newsid").equals(request.get("newsid"))) {
                        return "<html><body><h3>" + s.get("name") + "</h3><p>" + a.get("category") + " - "
                                + a.get("datetime") + "</p><p>" + a.get("subject") + "</p></body></html>";
                    }
                }
            }
            return "<html><body>Not found</body></html>";
        });

        // The last three quarters, latest first: a "(in Cr.)" header row, then revenue, net profit,
        // net margin and EPS, each '|'-separated.
        server.route("msource/StockreachResult.aspx", request -> {
            List<Map<String, String>> quarters = rowsOf(data, "quote_results", request.get("scrip"));
            quarters.sort(Comparator.comparing((Map<String, String> r) -> r.get("quarter")).reversed());
            quarters = quarters.subList(0, Math.min(3, quarters.size()));
            if (quarters.isEmpty()) {
                return "";
            }
            StringBuilder head = new StringBuilder("(in Cr.)");
            StringBuilder revenue = new StringBuilder("Revenue");
            StringBuilder profit = new StringBuilder("Net Profit");
            StringBuilder margin = new StringBuilder("Net Margin %");
            StringBuilder eps = new StringBuilder("EPS (Rs)");
            for (Map<String, String> r : quarters) {
                head.append('|').append(reformat(r.get("quarter"), "yyyy-MM", "MMM-yy"));
                revenue.append('|').append(two(num(r.get("revenue"))));
                profit.append('|').append(two(num(r.get("net_profit"))));
                margin.append('|').append(two(num(r.get("net_profit")) / num(r.get("revenue")) * 100));
                eps.append('|').append(r.get("eps"));
            }
            return head + "#" + revenue + "#" + profit + "#" + margin + "#" + eps;
        });

        // [{"LSHPRes":[three latest quarters {Col,Promoter,Public,Others,Total}],
        //   "LSHPPromoters":[{"promoterPledgeHoldr"}]}]; Total is the sum of the three holdings.
        server.route("bseindia/api/shp", request -> {
            List<Map<String, String>> quarters = rowsOf(data, "quote_shp", param(request.get("json"), "sc"));
            quarters.sort(Comparator.comparing((Map<String, String> r) -> r.get("quarter")).reversed());
            quarters = quarters.subList(0, Math.min(3, quarters.size()));
            List<String> res = new ArrayList<>();
            for (Map<String, String> r : quarters) {
                double total = num(r.get("promoter")) + num(r.get("public")) + num(r.get("others"));
                res.add(obj("Col", reformat(r.get("quarter"), "yyyy-MM", "MMM-yy"), "Promoter", r.get("promoter"),
                        "Public", r.get("public"), "Others", r.get("others"), "Total", two(total)));
            }
            String pledge = quarters.isEmpty() ? "" : quarters.get(0).get("pledge");
            return "[" + "{\"LSHPRes\":[" + String.join(",", res) + "],\"LSHPPromoters\":["
                    + obj("promoterPledgeHoldr", pledge) + "]}]";
        });

        // [{Mdt,Mtype,Rtype,Res}], latest meeting first. An ordinary resolution passes with more
        // than half of the votes cast, a special one with at least three quarters.
        server.route("bseindia/api/VotingRes", request -> {
            List<Map<String, String>> votes = rowsOf(data, "quote_voting", param(request.get("json"), "sc"));
            votes.sort(Comparator.comparing((Map<String, String> v) -> v.get("meeting_date")).reversed());
            List<String> rows = new ArrayList<>();
            for (Map<String, String> v : votes) {
                double share = num(v.get("votes_for")) / (num(v.get("votes_for")) + num(v.get("votes_against"))) * 100;
                boolean passed = v.get("resolution_type").equals("Special") ? share >= 75 : share > 50;
                rows.add(obj("Mdt", reformat(v.get("meeting_date"), "yyyy-MM-dd", "dd MMM yyyy"), "Mtype", v.get("meeting_type"),
                        "Rtype", v.get("resolution_type") + " - " + v.get("resolution"),
                        "Res", (passed ? "Passed" : "Not Passed") + " (" + two(share) + "% in favour)"));
            }
            return "[" + String.join(",", rows) + "]";
        });

        // [{DealDt,DealType,Price,Qty,Client}], latest first.
        server.route("bseindia/api/BulkBlock", request -> {
            List<Map<String, String>> deals = rowsOf(data, "quote_bulkdeals", param(request.get("json"), "sc"));
            deals.sort(Comparator.comparing((Map<String, String> d) -> d.get("date")).reversed());
            List<String> rows = new ArrayList<>();
            for (Map<String, String> d : deals) {
                rows.add(obj("DealDt", reformat(d.get("date"), "yyyy-MM-dd", "dd MMM yyyy"),
                        "DealType", d.get("deal") + " " + d.get("side"), "Price", d.get("price"),
                        "Qty", d.get("qty"), "Client", d.get("client")));
            }
            return "[" + String.join(",", rows) + "]";
        });

        // The band of the scrip: today's limits from the previous close and the next session's from
        // the last price; "[]" for scrips without a band.
        server.route("bseindia/api/ScripPriceBandGSM/GetData", request -> {
            Map<String, String> s = data.find("securities", "code", param(request.get("json"), "scode"));
            Map<String, String> f = s == null ? null : data.find("quote_scrips", "code", s.get("code"));
            if (f == null || f.get("band").isEmpty()) {
                return "[]";
            }
            double band = num(f.get("band")) / 100;
            String dttm = session(data, "equity");
            String perchg = f.get("band") + "%";
            return "[" + obj("dttm", dttm, "perchg", perchg, "name", "Today",
                    "upper", two(tick(num(s.get("prev")) * (1 + band), 0.05)),
                    "lower", two(tick(num(s.get("prev")) * (1 - band), 0.05))) + ","
                    + obj("dttm", dttm, "perchg", perchg, "name", "Next Session",
                    "upper", two(tick(num(s.get("price")) * (1 + band), 0.05)),
                    "lower", two(tick(num(s.get("price")) * (1 - band), 0.05))) + "]";
        });

        // One derivative contract of deriv_contracts: '@'-record of comma fields name, underlying,
        // code, LTP, date-time, change, % change, instrument, expiry, prev close, open, high, low, WAP,
        // turnover (Rs lakh), traded contracts, OI, change in OI, all-time high, all-time low,
        // underlying value.
        server.route("msource/DeriMktGetScripcode.aspx", request -> {
            Map<String, String> d = data.find("deriv_contracts", "code", request.get("seriesid"));
            if (d == null) {
                return "";
            }
            Map<String, String> x = data.find("quote_contracts", "code", d.get("code"));
            double ltp = num(d.get("price"));
            double prev = num(d.get("prev"));
            double wap = wap(d);
            return String.join(",", d.get("name"), d.get("underlying"), d.get("code"), two(ltp),
                    session(data, "derivative"), two(ltp - prev), two((ltp - prev) / prev * 100),
                    d.get("instrument"), expiry(d), two(prev), d.get("open"), d.get("high"), d.get("low"), two(wap),
                    two(num(d.get("volume")) * num(d.get("lot")) * wap / 100000), d.get("volume"), d.get("oi"),
                    String.valueOf((long) (num(d.get("oi")) - num(x.get("oi_prev")))), x.get("alltime_high"),
                    x.get("alltime_low"), underlyingValue(data, d)) + "@";
        });

        // The depth of a derivative contract, '|'-separated.
        server.route("msource/DeristockMktDepth.aspx", request -> {
            Map<String, String> d = data.find("deriv_contracts", "code", request.get("seriesid"));
            return d == null ? "" : contractDepth(data, d, 0.05, 2);
        });

        // t=d: one currency contract of deriv_currency as an '@'-record of comma fields name, code,
        // LTP, time, change, % change, instrument, expiry, prev close, open, high, low, WAP, turnover
        // (Rs lakh), traded contracts, OI, all-time high, all-time low, lot, RBI reference rate.
        // t=md: its depth.
        server.route("msource/CurrMktGetScripcodedepth.aspx", request -> {
            Map<String, String> c = data.find("deriv_currency", "code", request.get("scrip"));
            if (c == null) {
                return "";
            }
            if (request.get("t").equalsIgnoreCase("md")) {
                return contractDepth(data, c, 0.0025, 4);
            }
            Map<String, String> x = data.find("quote_contracts", "code", c.get("code"));
            double ltp = num(c.get("price"));
            double prev = num(c.get("prev"));
            double wap = wap(c);
            return String.join(",", c.get("name"), c.get("code"), four(ltp), session(data, "currency"),
                    four(ltp - prev), two((ltp - prev) / prev * 100), c.get("instrument"), expiry(c), four(prev),
                    c.get("open"), c.get("high"), c.get("low"), four(wap),
                    two(num(c.get("volume")) * num(c.get("lot")) * wap / 100000), c.get("volume"), c.get("oi"),
                    x.get("alltime_high"), x.get("alltime_low"), c.get("lot"), x.get("rbi_ref")) + "@";
        });

        // One commodity contract of deriv_commodity as a JSON array of one object, its depth in
        // mktDepth.
        server.route("BseIndiaAPI/api/CommGetQuo/m", request -> {
            Map<String, String> c = data.find("deriv_commodity", "code", request.get("scripcode"));
            if (c == null) {
                return "[]";
            }
            Map<String, String> x = data.find("quote_contracts", "code", c.get("code"));
            double ltp = num(c.get("price"));
            double prev = num(c.get("prev"));
            double wap = wap(c);
            List<String> levels = new ArrayList<>();
            long[] totals = new long[2];
            for (String[] l : levels(data, c, ltp > 1000 ? 1 : 0.05, 2, totals)) {
                levels.add(obj("TotalBidQty", l[0], "BidRate", l[1], "BestOfferRate", l[2], "TotalOfferQty", l[3]));
            }
            Map<String, String> m = data.find("market", "segment", "commodity");
            String when = reformat(m.get("date") + " " + m.get("time"), "dd MMM yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss aa");
            String object = obj("Cotract_Name", c.get("name"), "Category", x.get("category"),
                    "LastTradeRate", two(ltp), "datetime", when, "Change", two(ltp - prev),
                    "ChangePerc", two((ltp - prev) / prev * 100), "ScripCode", c.get("code"),
                    "PreviousCloseRate", two(prev), "OpenRate", c.get("open"), "HighRate", c.get("high"),
                    "LowRate", c.get("low"), "WeightedAverage", two(wap),
                    "value", two(num(c.get("volume")) * num(c.get("lot")) * wap), "OI", c.get("oi"),
                    "ChginOI", String.valueOf((long) (num(c.get("oi")) - num(x.get("oi_prev")))),
                    "Volume", c.get("volume"), "NoOfTrades", x.get("trades"), "Expiry", expiry(c),
                    "Underlying", x.get("underlying_name"), "allhigh", x.get("alltime_high"),
                    "alllow", x.get("alltime_low"), "TotalBidQty", String.valueOf(totals[0]),
                    "TotalOfferQty", String.valueOf(totals[1]));
            return "[" + object.substring(0, object.length() - 1) + ",\"mktDepth\":[" + String.join(",", levels) + "]}]";
        });

        // {"note"} of the segment: D derivatives, C currency.
        server.route("BseIndiaAPI/api/MKTOINote/w", request -> {
            Map<String, String> n = data.find("quote_notes", "flag", request.get("Flag"));
            return obj("note", n == null ? "" : n.get("note"));
        });
    }

    /**
     * The quote record: 0 code, 1 symbol, 2 name, 3 face value, 4 LTP, 5 change, 6 % change, 7 prev
     * close, 8 open, 9 high, 10 low, 11 WAP, 12 upper circuit, 13 lower circuit, 14 traded value (Rs
     * Cr), 15 traded quantity, 16 date-time, 17 two-week average quantity, 18 group, 19 free-float
     * market cap (Rs Cr), 20 full market cap (Rs Cr), 21 industry, 22 ISIN, 23 category, 24 status,
     * 25 type, 26 GSM note, 27 band %, 28 issue code (the title of debt quotes).
     */
    private static String quoteRecord(DataSet data, Map<String, String> s) {
        Map<String, String> f = data.find("quote_scrips", "code", s.get("code"));
        double price = num(s.get("price"));
        double prev = num(s.get("prev"));
        // The WAP here is the plain mean of open, high, low and last price, not a volume-weighted
        // average price, which is what a weighted average price normally means.
        double wap = (num(s.get("open")) + num(s.get("high")) + num(s.get("low")) + price) / 4;
        boolean banded = !f.get("band").isEmpty();
        double band = banded ? num(f.get("band")) / 100 : 0;
        double full = num(s.get("mcap_cr"));
        String freeFloat = f.get("ff_pct").isEmpty() ? "" : two(full * num(f.get("ff_pct")) / 100);
        return String.join(",", s.get("code"), s.get("symbol"), s.get("name"), s.get("face"), two(price),
                two(price - prev), two((price - prev) / prev * 100), two(prev), s.get("open"), s.get("high"),
                s.get("low"), two(wap), banded ? two(tick(prev * (1 + band), 0.05)) : "",
                banded ? two(tick(prev * (1 - band), 0.05)) : "", two(num(s.get("volume")) * wap / 10000000),
                s.get("volume"), session(data, "equity"), f.get("avg_qty_2w"), s.get("group"), freeFloat, two(full),
                s.get("industry"), s.get("isin"), s.get("type") + " - " + s.get("group") + " Group", f.get("status"),
                s.get("type"), f.get("gsm"), f.get("band"), s.get("symbol"));
    }

    /** Five levels around the price, one tick apart, with quantities from quote_depth, then totals. */
    private static String depth(DataSet data, String code, double price, double step, int digits) {
        List<String> levels = new ArrayList<>();
        long buy = 0;
        long sell = 0;
        for (Map<String, String> l : rowsOf(data, "quote_depth", code)) {
            int n = (int) num(l.get("level"));
            // Each level's prices sit exactly n steps from the last price, so this book is always
            // evenly spaced one tick apart, unlike a live order book, whose levels follow the
            // orders resting in it.
            levels.add(l.get("buy_qty") + "," + fixed(tick(price - n * step, step), digits) + ","
                    + fixed(tick(price + n * step, step), digits) + "," + l.get("sell_qty"));
            buy += (long) num(l.get("buy_qty"));
            sell += (long) num(l.get("sell_qty"));
        }
        if (levels.isEmpty()) {
            return "";
        }
        levels.add(buy + ",,," + sell);
        return String.join("|", levels);
    }

    /** "Interim Dividend - Rs 18.00 per share", "Interest Payment - Rs 4100.00 per bond", "Bonus 1:1". */
    private static String purpose(String kind, String detail) {
        return kind + (kind.endsWith("Dividend") ? " - Rs " + detail + " per share"
                : kind.equals("Interest Payment") ? " - Rs " + detail + " per bond" : " " + detail);
    }

    /** A scrip's announcements of both tables as datetime (yyyy-MM-dd HH:mm), subject, category, newsid, code. */
    private static List<Map<String, String>> announcements(DataSet data, String code) {
        List<Map<String, String>> out = new ArrayList<>(rowsOf(data, "quote_announcements", code));
        for (Map<String, String> a : rowsOf(data, "corp_announcements", code)) {
            Map<String, String> row = new HashMap<>();
            row.put("datetime", a.get("date") + " " + a.get("time"));
            row.put("subject", a.get("text"));
            row.put("category", "Announcement");
            row.put("newsid", a.get("newsid"));
            row.put("code", a.get("code"));
            out.add(row);
        }
        return out;
    }

    /**
     * The depth of a contract: level 1 its best bid and offer (deriv_* buy, sell), levels 2 to 5 one
     * step further each with quantities from quote_depth; then the totals of the levels.
     */
    private static String contractDepth(DataSet data, Map<String, String> c, double step, int digits) {
        List<String> out = new ArrayList<>();
        long[] totals = new long[2];
        for (String[] l : levels(data, c, step, digits, totals)) {
            out.add(String.join(",", l));
        }
        out.add(totals[0] + ",,," + totals[1]);
        return String.join("|", out);
    }

    private static List<String[]> levels(DataSet data, Map<String, String> c, double step, int digits, long[] totals) {
        List<String[]> out = new ArrayList<>();
        out.add(new String[]{c.get("buy_qty"), c.get("buy"), c.get("sell"), c.get("sell_qty")});
        for (Map<String, String> l : rowsOf(data, "quote_depth", c.get("code"))) {
            int n = (int) num(l.get("level")) - 1;
            // Levels after the first are placed n steps outside the contract's own buy and sell,
            // giving an evenly spaced book rather than one taken from resting orders.
            out.add(new String[]{l.get("buy_qty"), fixed(num(c.get("buy")) - n * step, digits),
                    fixed(num(c.get("sell")) + n * step, digits), l.get("sell_qty")});
        }
        for (String[] l : out) {
            totals[0] += (long) num(l[0]);
            totals[1] += (long) num(l[3]);
        }
        return out;
    }

    private static String expiry(Map<String, String> c) {
        return reformat(c.get("expiry"), "yyyy-MM-dd", "dd MMM yyyy");
    }

    /**
     * Same plain mean of open, high, low and last as in quoteRecord, not a volume-weighted
     * average.
     */
    private static double wap(Map<String, String> c) {
        return (num(c.get("open")) + num(c.get("high")) + num(c.get("low")) + num(c.get("price"))) / 4;
    }

    private static boolean isIndex(Map<String, String> d) {
        return d.get("instrument").startsWith("Index");
    }

    /** An index (indices.csv, the name ending in the symbol) or a stock (securities.csv by symbol). */
    private static Map<String, String> underlying(DataSet data, Map<String, String> d) {
        if (!isIndex(d)) {
            return data.find("securities", "symbol", d.get("underlying"));
        }
        for (Map<String, String> index : data.table("indices")) {
            if (index.get("name").endsWith(" " + d.get("underlying"))) {
                return index;
            }
        }
        return null;
    }

    private static String underlyingName(DataSet data, Map<String, String> d) {
        Map<String, String> u = underlying(data, d);
        return u == null ? d.get("underlying") : u.get("name");
    }

    private static String underlyingValue(DataSet data, Map<String, String> d) {
        Map<String, String> u = underlying(data, d);
        return u == null ? "0" : isIndex(d) ? u.get("value") : u.get("price");
    }

    /** The segment's session from market.csv, "17 Dec 2026 | 15:30". */
    private static String session(DataSet data, String segment) {
        Map<String, String> m = data.find("market", "segment", segment);
        return m.get("date") + " | " + m.get("time").substring(0, 5);
    }

    private static String distance(double price, double level) {
        double pct = (price - level) / level * 100;
        return (pct > 0 ? "+" : "") + two(pct) + "% from LTP";
    }

    private static List<Map<String, String>> rowsOf(DataSet data, String table, String code) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : data.table(table)) {
            if (row.get("code").equals(code.trim())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A value of the app's small JSON query, e.g. "sc" of {"sc":"500325","ln":""}. */
    private static String param(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    /** A JSON object of string values from key, value pairs. */
    private static String obj(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"")
                    .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return out.append('}').toString();
    }

    private static List<String> list(String... values) {
        List<String> out = new ArrayList<>();
        Collections.addAll(out, values);
        return out;
    }

    private static String reformat(String value, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    private static double tick(double value, double step) {
        return Math.round(value / step) * step;
    }

    private static double num(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static String two(double value) {
        return fixed(value, 2);
    }

    private static String four(double value) {
        return fixed(value, 4);
    }

    private static String fixed(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
