// Answers of the market-data replacement for the home screen's panels, computed from the data set:
// the Sensex header, the indices pages, the Sensex heat map, a scrip's short quote, and the
// currency and commodity pages (the contracts of deriv_currency and deriv_commodity).
package stubs.market;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the home-screen routes on the server; each answer is JSON text built by concatenation
 * from the data set's indices, index_members, securities, market and deriv_* tables, paged locally
 * over each table's row order, and the routes that take a field list include only the keys asked
 * for.
 */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(final MarketDataServer server) {
        final DataSet data = server.data;

        // [{ltp, chg, perchg, dttm, F (2 close, 1 pre-open, 0 open), istream}] of the Sensex (index 16).
        server.route("bseindia/api/Sensex/getSensexData", request -> {
            Map<String, String> sensex = data.find("indices", "code", "16");
            Map<String, String> market = data.find("market", "segment", "equity");
            double ltp = num(sensex.get("value"));
            double chg = ltp - num(sensex.get("prev"));
            String status = market.get("status");
            return "[{" + pair("ltp", String.format(Locale.US, "%,.2f", ltp)) + "," + pair("chg", fixed(chg, 2)) + ","
                    + pair("perchg", fixed(chg / num(sensex.get("prev")) * 100, 2)) + ","
                    + pair("dttm", market.get("date") + " " + market.get("time").substring(0, 5)) + ","
                    + pair("F", status) + "," + pair("istream", "0") + "}]";
        });

        // The indices, a page of cnt at a time; fields 1 indxnm, 2 ltp, 3 chg, 4 perchg, 5 code, 8 pgcnt.
        server.route("bseindia/api/Indexmasternew/GetData", request -> {
            String json = request.get("json");
            List<Map<String, String>> rows = data.table("indices");
            int cnt = Integer.parseInt(value(json, "cnt"));
            List<String> fields = Arrays.asList(value(json, "fields").split(","));
            List<String> out = new ArrayList<>();
            for (Map<String, String> row : page(rows, value(json, "pg"), cnt)) {
                double ltp = num(row.get("value"));
                double chg = ltp - num(row.get("prev"));
                List<String> pairs = new ArrayList<>();
                add(pairs, fields, "1", "indxnm", row.get("name"));
                add(pairs, fields, "2", "ltp", fixed(ltp, 2));
                add(pairs, fields, "3", "chg", fixed(chg, 2));
                add(pairs, fields, "4", "perchg", fixed(chg / num(row.get("prev")) * 100, 2));
                add(pairs, fields, "5", "code", row.get("code"));
                add(pairs, fields, "8", "pgcnt", String.valueOf(pages(rows.size(), cnt)));
                out.add("{" + String.join(",", pairs) + "}");
            }
            return "[" + String.join(",", out) + "]";
        });

        // One object for a page of the index's constituents: 1 scode (codes '|'-joined), 2 pgcnt.
        server.route("bseindia/api/IndexConstituentsnew/GetData", request -> {
            String json = request.get("json");
            List<Map<String, String>> members = new ArrayList<>();
            for (Map<String, String> row : data.table("index_members")) {
                if (row.get("index_code").equals(value(json, "icode"))) {
                    members.add(row);
                }
            }
            int cnt = Integer.parseInt(value(json, "cnt"));
            List<String> fields = Arrays.asList(value(json, "fields").split(","));
            List<String> codes = new ArrayList<>();
            for (Map<String, String> row : page(members, value(json, "pg"), cnt)) {
                codes.add(row.get("scrip_code"));
            }
            List<String> pairs = new ArrayList<>();
            add(pairs, fields, "1", "scode", String.join("|", codes));
            add(pairs, fields, "2", "pgcnt", String.valueOf(pages(members.size(), cnt)));
            return "[{" + String.join(",", pairs) + "}]";
        });

        // [{sname, ltp, scode, chgval, chgper}] of one security; [] for an unknown code.
        server.route("bseindia/api/GetQuotescripnew/GetData", request -> {
            Map<String, String> row = data.find("securities", "code", value(request.get("json"), "scode"));
            if (row == null) {
                return "[]";
            }
            double ltp = num(row.get("price"));
            double chg = ltp - num(row.get("prev"));
            return "[{" + pair("sname", row.get("symbol")) + "," + pair("ltp", fixed(ltp, 2)) + ","
                    + pair("scode", row.get("code")) + "," + pair("chgval", fixed(chg, 2)) + ","
                    + pair("chgper", fixed(chg / num(row.get("prev")) * 100, 2)) + "}]";
        });

        server.route("BseIndiaAPI/api/CurrHeatMap/m", request -> contracts(data, "currency", request, 4));
        server.route("BseIndiaAPI/api/CommHeatMap/m", request -> contracts(data, "commodity", request, 2));
    }

    /**
     * A page of the segment's contracts (deriv_currency or deriv_commodity, in the table's order) with the
     * fields asked (column names of the answer: CHANGE, CHANGEPERC, INSTRUMENTNAME, LASTTRADERATE, SCRIPCODE,
     * EXPIRYDATE as dd-MMM-yyyy, DT_TM the segment's session as yyyy-MM-ddTHH:mm:ss; 8 = PageCount).
     */
    private static String contracts(DataSet data, String segment, MarketDataServer.Request request, int decimals)
            throws Exception {
        List<Map<String, String>> rows = data.table("deriv_" + segment);
        Map<String, String> session = data.find("market", "segment", segment);
        String dtTm = DerivativeRoutes.date(session.get("date") + " " + session.get("time"), "dd MMM yyyy HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss");
        int cnt = Integer.parseInt(request.get("cnt"));
        List<String> fields = Arrays.asList(request.get("field").split(","));
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : page(rows, request.get("pg"), cnt)) {
            double ltp = num(row.get("price"));
            double chg = ltp - num(row.get("prev"));
            List<String> pairs = new ArrayList<>();
            add(pairs, fields, "CHANGE", "CHANGE", fixed(chg, decimals));
            add(pairs, fields, "CHANGEPERC", "CHANGEPERC", fixed(chg / num(row.get("prev")) * 100, 2));
            add(pairs, fields, "INSTRUMENTNAME", "INSTRUMENTNAME", row.get("name"));
            add(pairs, fields, "LASTTRADERATE", "LASTTRADERATE", fixed(ltp, decimals));
            add(pairs, fields, "SCRIPCODE", "SCRIPCODE", row.get("code"));
            add(pairs, fields, "EXPIRYDATE", "EXPIRYDATE",
                    DerivativeRoutes.date(row.get("expiry"), "yyyy-MM-dd", "dd-MMM-yyyy"));
            add(pairs, fields, "DT_TM", "DT_TM", dtTm);
            add(pairs, fields, "8", "PageCount", String.valueOf(pages(rows.size(), cnt)));
            out.add("{" + String.join(",", pairs) + "}");
        }
        if (out.isEmpty() && fields.contains("8")) {
            out.add("{" + pair("PageCount", "0") + "}");
        }
        return "[" + String.join(",", out) + "]";
    }

    /** Rows of page pg (from 1), cnt a page. */
    private static List<Map<String, String>> page(List<Map<String, String>> rows, String pg, int cnt) {
        int from = Math.min(rows.size(), (Integer.parseInt(pg) - 1) * cnt);
        return rows.subList(from, Math.min(rows.size(), from + cnt));
    }

    private static int pages(int rows, int cnt) {
        return (rows + cnt - 1) / cnt;
    }

    private static void add(List<String> pairs, List<String> fields, String field, String key, String value) {
        if (fields.contains(field)) {
            pairs.add(pair(key, value));
        }
    }

    private static String pair(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A string value of the app's unencoded ?json={...} parameter. */
    private static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static String fixed(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
