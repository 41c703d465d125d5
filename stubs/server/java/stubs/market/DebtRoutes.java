// Answers of the market-data replacement for debt and ETF, computed from the data set: the debt
// lists and bond details from debt_bonds, debt_gsec and their trades (debt_trades), the retail
// lists from the DEBT securities with debt_retail and with debt_retail_gov, EBP issues from
// debt_ebp, and the ETF lists from the ETF securities with debt_etf.
package stubs.market;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DebtRoutes {
    private DebtRoutes() {
    }

    /** The trades of one security on one market, summed. Values are in Rs lakhs. */
    static final class Trades {
        double value;
        double qty;
        double priceByValue;
        double yieldByValue;
        int count;
        Map<String, String> last;
        double lastValue;

        double avgPrice() {
            return priceByValue / value;
        }

        double avgYield() {
            return yieldByValue / value;
        }
    }

    static void register(final MarketDataServer server) {
        final DataSet data = server.data;

        // B1: one row per segment (turnover in Rs lakhs and the number of trades), then the total.
        server.route("BseIndiaAPI/api/DebtMarketSummary/w", request -> {
            JSONArray rows = new JSONArray();
            double turnover = 0;
            int trades = 0;
            String[][] segments = {{"OTC", "Corporate Bonds OTC"}, {"NDS-RST", "Corporate Bonds NDS-RST"},
                    {"GSEC", "G-Sec"}};
            for (String[] segment : segments) {
                double value = 0;
                int count = 0;
                for (Trades t : trades(data, segment[0]).values()) {
                    value += t.value;
                    count += t.count;
                }
                rows.put(segmentRow(segment[1], value, count));
                turnover += value;
                trades += count;
            }
            double value = 0;
            int count = 0;
            for (Map<String, String> row : data.table("debt_retail")) {
                value += retailTurnover(data, row.get("code"));
                count += Integer.parseInt(row.get("trades"));
            }
            rows.put(segmentRow("Retail Corporate Debt", value, count));
            turnover += value;
            trades += count;
            value = 0;
            count = 0;
            for (Map<String, String> row : data.table("debt_retail_gov")) {
                value += retailTurnover(data, row.get("code"));
                count += Integer.parseInt(row.get("trades"));
            }
            rows.put(segmentRow("Retail Govt. Bonds", value, count));
            rows.put(segmentRow("Total", turnover + value, trades + count));
            return header(data, "Date").put("_ObjMktSummary", rows.toString()).toString();
        });

        // B2: the bonds traded OTC, most traded value first, then a total row (the app hides it).
        server.route("BseIndiaAPI/api/CorpBonds/w", request -> {
            JSONArray rows = new JSONArray();
            double total = 0;
            for (Map.Entry<String, Trades> e : limit(sortByValue(trades(data, "OTC")), request)) {
                Map<String, String> bond = data.find("debt_bonds", "symbol", e.getKey());
                rows.put(new JSONObject().put("scrip_id", e.getKey()).put("Scripname", bond.get("name"))
                        .put("wtd_avg_Yield", f2(e.getValue().avgYield()))
                        .put("CMBPTotTradeValue", f2(e.getValue().value))
                        .put("coupon", bond.get("coupon")).put("maturity_date", dmy(bond.get("maturity"))));
                total += e.getValue().value;
            }
            rows.put(new JSONObject().put("scrip_id", "Total").put("Scripname", "").put("wtd_avg_Yield", "")
                    .put("CMBPTotTradeValue", f2(total)).put("coupon", "").put("maturity_date", ""));
            return header(data, "date").put("_CorporateBonds", rows.toString()).toString();
        });

        // B3: the DEBT securities traded by retail investors, largest turnover first.
        server.route("BseIndiaAPI/api/CorpEOD/w", request -> {
            List<Map<String, String>> bonds = new ArrayList<>(data.table("debt_retail"));
            bonds.sort((a, b) -> Double.compare(retailTurnover(data, b.get("code")), retailTurnover(data, a.get("code"))));
            JSONArray rows = new JSONArray();
            for (Map<String, String> bond : limit(bonds, request)) {
                Map<String, String> security = data.find("securities", "code", bond.get("code"));
                rows.put(new JSONObject().put("LONGNAME", bond.get("issuer")).put("scrip_cd", bond.get("code"))
                        .put("YTM", bond.get("ytm")).put("TURNOVER", f2(retailTurnover(data, bond.get("code"))))
                        .put("ScripName", security.get("symbol")).put("ISCouponRate", bond.get("coupon"))
                        .put("ISMaturityDate", dmy(bond.get("maturity"))));
            }
            return header(data, "Date").put("_ObjCorporateEODDataList", rows.toString()).toString();
        });

        // B4: the G-Secs traded wholesale, most traded value first, then a total row (hidden by the app).
        server.route("BseIndiaAPI/api/DebtWholeSale/w", request -> {
            JSONArray rows = new JSONArray();
            double total = 0;
            for (Map.Entry<String, Trades> e : limit(sortByValue(trades(data, "GSEC")), request)) {
                Map<String, String> gsec = data.find("debt_gsec", "code", e.getKey());
                rows.put(new JSONObject().put("ISDescription", gsec.get("description"))
                        .put("CMBPAvgYield", f4(e.getValue().avgYield())).put("ISBSEScriptCode", e.getKey())
                        .put("CMBPTotTradeValue", f2(e.getValue().value)).put("ISSecurityName", gsec.get("name"))
                        .put("ISCouponRate", gsec.get("coupon")).put("ISMaturityDate", dmy(gsec.get("maturity"))));
                total += e.getValue().value;
            }
            rows.put(new JSONObject().put("ISDescription", "Total").put("CMBPAvgYield", "").put("ISBSEScriptCode", "")
                    .put("CMBPTotTradeValue", f2(total)).put("ISSecurityName", "").put("ISCouponRate", "")
                    .put("ISMaturityDate", ""));
            return header(data, "Date").put("_objDebt_wholesale", rows.toString()).toString();
        });

        // B5: the DEBT securities of debt_retail_gov, largest turnover first; change from the previous close.
        server.route("BseIndiaAPI/api/DebtRetail/w", request -> {
            List<Map<String, String>> bonds = new ArrayList<>(data.table("debt_retail_gov"));
            bonds.sort((a, b) -> Double.compare(retailTurnover(data, b.get("code")), retailTurnover(data, a.get("code"))));
            JSONArray rows = new JSONArray();
            for (Map<String, String> bond : limit(bonds, request)) {
                Map<String, String> security = data.find("securities", "code", bond.get("code"));
                double price = num(security, "price");
                double change = price - num(security, "prev");
                rows.put(new JSONObject().put("issuername", security.get("name")).put("scrip_cd", bond.get("code"))
                        .put("close_rate", f2(price)).put("trd_val", f2(retailTurnover(data, bond.get("code"))))
                        .put("scrip_id", security.get("symbol"))
                        .put("change_val", f2(change)).put("change_percent", f2(change * 100 / num(security, "prev"))));
            }
            return header(data, "Date").put("lstDebtRetails", rows.toString()).toString();
        });

        // B6: the bonds traded on NDS-RST, most traded value first.
        server.route("BseIndiaAPI/api/CorpBondsNDS-RST/w", request -> {
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Trades> e : limit(sortByValue(trades(data, "NDS-RST")), request)) {
                Map<String, String> bond = data.find("debt_bonds", "symbol", e.getKey());
                rows.put(new JSONObject().put("scrip_id", e.getKey()).put("wtd_avg_Yield", f2(e.getValue().avgYield()))
                        .put("ISSebiIsin", bond.get("isin")).put("CMBPTotTradeValue", f2(e.getValue().value))
                        .put("OEID", bond.get("oeid")).put("Scripname", bond.get("name"))
                        .put("coupon", bond.get("coupon")).put("maturity_date", dmy(bond.get("maturity"))));
            }
            return header(data, "date").put("_CorporateBonds", rows.toString()).toString();
        });

        // B7: EBP issues, latest entry first; the tenor is the days from entry to maturity.
        server.route("BseIndiaAPI/api/EBPDebt/w", request -> {
            List<Map<String, String>> issues = new ArrayList<>(data.table("debt_ebp"));
            issues.sort((a, b) -> b.get("entry_date").compareTo(a.get("entry_date")));
            JSONArray rows = new JSONArray();
            for (Map<String, String> issue : limit(issues, request)) {
                long days = ChronoUnit.DAYS.between(LocalDate.parse(issue.get("entry_date")),
                        LocalDate.parse(issue.get("maturity")));
                rows.put(new JSONObject().put("COMPANY_NAME", issue.get("company")).put("COUPON_PRICE", issue.get("coupon"))
                        .put("AMOUNT_RAISED", issue.get("amount_cr")).put("ENTRY_DATE", dmy(issue.get("entry_date")))
                        .put("TENOR", days + " Days").put("CREDIT_RATING", issue.get("rating")));
            }
            String latest = issues.isEmpty() ? "null" : dmy(issues.get(0).get("entry_date"));
            return new JSONObject().put("Date", latest).put("Status", "-").put("_ObjEBP", rows.toString()).toString();
        });

        // B8: one OTC bond's trades summed (the app sends OEID empty, which matches any).
        server.route("BseIndiaAPI/api/CorpBondScriptWiseTradeReport/w", request -> {
            Map<String, String> bond = data.find("debt_bonds", "symbol", request.get("Scrip_ID"));
            Trades t = trades(data, "OTC").get(request.get("Scrip_ID"));
            JSONArray rows = new JSONArray();
            if (bond != null && t != null && (request.get("OEID").isEmpty() || request.get("OEID").equals(bond.get("oeid")))) {
                rows.put(new JSONObject().put("ISSebiIsin", bond.get("isin")).put("OESymbol", bond.get("name"))
                        .put("CMBPLastTradePrice", t.last.get("price")).put("Yield", t.last.get("yield"))
                        .put("CMBPAvgTradePrice", f4(t.avgPrice()))
                        .put("CMBPAvgYield", f4(t.avgYield())).put("OEIssueCouponRate", bond.get("coupon"))
                        .put("OEIssueMaturityDate", dmy(bond.get("maturity"))).put("ISCreditRating", bond.get("rating"))
                        .put("CMBPLastTradeValue", f2(t.lastValue)).put("ISFaceValue", bond.get("face"))
                        .put("CouponFrequency", bond.get("coupon_freq"))
                        .put("LastInterestPaymentDate", dmy(bond.get("last_interest"))));
            }
            return header(data, "Date").put("_objTradeDetails", rows.toString()).toString();
        });

        // B9: one G-Sec's trades summed, as a one-element array ("[]" for an unknown code).
        server.route("BseIndiaAPI/api/GSecTradeReport/w", request -> {
            Map<String, String> gsec = data.find("debt_gsec", "code", request.get("scripcode"));
            Trades t = trades(data, "GSEC").get(request.get("scripcode"));
            JSONArray out = new JSONArray();
            if (gsec != null && t != null) {
                out.put(header(data, "Date").put("ISSebiIsin", gsec.get("isin")).put("ISSecurityName", gsec.get("name"))
                        .put("CMBPLastTradePrice", t.last.get("price")).put("Yield", t.last.get("yield"))
                        .put("CMBPAvgTradePrice", f4(t.avgPrice())).put("CMBPAvgYield", f4(t.avgYield()))
                        .put("ISCouponRate", gsec.get("coupon")).put("ISMaturityDate", dmy(gsec.get("maturity")))
                        .put("ISCreditRating", gsec.get("rating")).put("CMBPTotTradeValue", f2(t.value))
                        .put("ISFaceValue", gsec.get("face")).put("lastinterestpaymentdate", dmy(gsec.get("last_interest"))));
            }
            return out.toString();
        });

        // B10: one NDS-RST bond (by symbol, ISIN and OEID) with its trades summed.
        server.route("BseIndiaAPI/api/ScriptTradeReportNDS-RST/w", request -> {
            Map<String, String> bond = data.find("debt_bonds", "symbol", request.get("Scrip_ID"));
            if (bond == null || !bond.get("isin").equals(request.get("isin_no")) || !bond.get("oeid").equals(request.get("cmpbid"))) {
                bond = new LinkedHashMap<>();
            }
            Trades t = trades(data, "NDS-RST").get(request.get("Scrip_ID"));
            JSONArray rows = new JSONArray();
            if (!bond.isEmpty() && t != null) {
                rows.put(new JSONObject().put("CMBPLastTradePrice", t.last.get("price"))
                        .put("CMBPAvgTradePrice", f4(t.avgPrice())).put("CMBPAvgYield", f4(t.avgYield()))
                        .put("CMBPTotTradeValue", f2(t.value)).put("Traded_Qty", String.valueOf((long) t.qty))
                        .put("Coupon_Frequency", bond.get("coupon_freq"))
                        .put("Last_InterestPay_Date", dmy(bond.get("last_interest"))));
            }
            return header(data, "date").put("ISSebiIsin", text(bond, "isin")).put("ISSecurityName", text(bond, "name"))
                    .put("ISCouponRate", text(bond, "coupon")).put("ISMaturityDate", bond.isEmpty() ? "null" : dmy(bond.get("maturity")))
                    .put("ISCreditRating", text(bond, "rating")).put("ISFaceValue", text(bond, "face"))
                    .put("_ScriptTradeData", rows.toString()).toString();
        });

        // The debt quote's other information (Q tab of a DEBT quote): a retail corporate or government bond's terms.
        server.route("BseIndiaAPI/api/RetailTradeGetQuoteInfo/w", request -> {
            Map<String, String> bond = data.find("debt_retail", "code", request.get("Scrip_ID"));
            bond = bond == null ? data.find("debt_retail_gov", "code", request.get("Scrip_ID")) : bond;
            JSONArray out = new JSONArray();
            if (bond != null) {
                Map<String, String> security = data.find("securities", "code", bond.get("code"));
                out.put(new JSONObject().put("ISCompanyName", bond.get("issuer")).put("YIELD", bond.get("ytm"))
                        .put("lastinterestpaymentdate", dmy(bond.get("last_interest")))
                        .put("ISCouponRate", bond.get("coupon")).put("ISMaturityDate", dmy(bond.get("maturity")))
                        .put("ISCreditRating", bond.get("rating")).put("GROUP_CODE", security.get("group"))
                        .put("VAR_MARGIN", bond.get("var_margin")).put("ELR", bond.get("elr"))
                        .put("INDUSTRY_NAME", bond.get("industry")));
            }
            return out.toString();
        });

        // T1: the ETF securities with their best bid and offer, largest volume first, at most cnt;
        // each row carries the equity session's time (M/d/yyyy hh:mm:ss a) and mflag 1 when open.
        server.route("bseindia/api/ETFmarketwatch", request -> {
            Map<String, String> market = data.find("market", "segment", "equity");
            LocalDate day = LocalDate.parse(market.get("date"), DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US));
            String dttm = day.format(DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US)) + " "
                    + LocalTime.parse(market.get("time")).format(DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US));
            List<Map<String, String>> etfs = etfs(data);
            etfs.sort((a, b) -> Long.compare(Long.parseLong(b.get("volume")), Long.parseLong(a.get("volume"))));
            JSONArray out = new JSONArray();
            int cnt = request.get("cnt").isEmpty() ? etfs.size() : Integer.parseInt(request.get("cnt"));
            for (Map<String, String> etf : etfs.subList(0, Math.min(cnt, etfs.size()))) {
                Map<String, String> book = data.find("debt_etf", "code", etf.get("code"));
                out.put(new JSONObject().put("scode", etf.get("code")).put("sname", etf.get("symbol"))
                        .put("ltp", etf.get("price")).put("bbuy", book.get("bbuy")).put("bqty", book.get("bqty"))
                        .put("bsell", book.get("bsell")).put("sqty", book.get("sqty")).put("totvol", etf.get("volume"))
                        .put("PrevClose", etf.get("prev")).put("dttm", dttm)
                        .put("mflag", market.get("status").equals("0") ? "1" : "0"));
            }
            return out.toString();
        });

        // T2: the ETFs summed by category (volume, turnover in Rs crore), then the total; at most cnt rows.
        server.route("bseindia/api/ETFsummary", request -> {
            Map<String, double[]> categories = new LinkedHashMap<>();
            double[] total = new double[2];
            for (Map<String, String> etf : etfs(data)) {
                String category = data.find("debt_etf", "code", etf.get("code")).get("category");
                double[] sum = categories.computeIfAbsent(category, k -> new double[2]);
                double volume = num(etf, "volume");
                double turnover = num(etf, "price") * volume / 1e7;
                sum[0] += volume;
                sum[1] += turnover;
                total[0] += volume;
                total[1] += turnover;
            }
            categories.put("TOTAL", total);
            JSONArray out = new JSONArray();
            int cnt = request.get("cnt").isEmpty() ? categories.size() : Integer.parseInt(request.get("cnt"));
            for (Map.Entry<String, double[]> e : new ArrayList<>(categories.entrySet()).subList(0, Math.min(cnt, categories.size()))) {
                out.put(new JSONObject().put("types", e.getKey()).put("totvol", String.valueOf((long) e.getValue()[0]))
                        .put("to", f2(e.getValue()[1])));
            }
            return out.toString();
        });
    }

    /** The ETF rows of securities.csv that have a book in debt_etf. */
    private static List<Map<String, String>> etfs(DataSet data) {
        List<Map<String, String>> etfs = new ArrayList<>();
        for (Map<String, String> row : data.table("securities")) {
            if (row.get("type").equals("ETF") && data.find("debt_etf", "code", row.get("code")) != null) {
                etfs.add(row);
            }
        }
        return etfs;
    }

    /** The market's trades summed per security, in the order first traded. */
    static Map<String, Trades> trades(DataSet data, String market) {
        Map<String, Trades> out = new LinkedHashMap<>();
        for (Map<String, String> row : data.table("debt_trades")) {
            if (!row.get("market").equals(market)) {
                continue;
            }
            Map<String, String> security = market.equals("GSEC") ? data.find("debt_gsec", "code", row.get("id"))
                    : data.find("debt_bonds", "symbol", row.get("id"));
            double value = num(row, "price") / 100 * num(security, "face") * num(row, "qty") / 1e5;
            Trades t = out.computeIfAbsent(row.get("id"), k -> new Trades());
            t.value += value;
            t.qty += num(row, "qty");
            t.priceByValue += num(row, "price") * value;
            t.yieldByValue += num(row, "yield") * value;
            t.count++;
            String when = row.get("date") + row.get("time");
            if (t.last == null || when.compareTo(t.last.get("date") + t.last.get("time")) >= 0) {
                t.last = row;
                t.lastValue = value;
            }
        }
        return out;
    }

    private static List<Map.Entry<String, Trades>> sortByValue(Map<String, Trades> trades) {
        List<Map.Entry<String, Trades>> list = new ArrayList<>(trades.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue().value, a.getValue().value));
        return list;
    }

    /** The first RCount rows (all when RCount is absent). */
    private static <T> List<T> limit(List<T> rows, MarketDataServer.Request request) {
        String count = request.get("RCount");
        return count.isEmpty() ? rows : rows.subList(0, Math.min(rows.size(), Integer.parseInt(count)));
    }

    /** A retail DEBT security's turnover in Rs lakhs: price times volume. */
    private static double retailTurnover(DataSet data, String code) {
        Map<String, String> security = data.find("securities", "code", code);
        return num(security, "price") * num(security, "volume") / 1e5;
    }

    /** The answer's date and status: the equity session's date and its state (2 close, 1 pre-open, 0 open). */
    private static JSONObject header(DataSet data, String dateKey) throws Exception {
        Map<String, String> market = data.find("market", "segment", "equity");
        String status = market.get("status").equals("0") ? "Open" : market.get("status").equals("1") ? "Pre-Open" : "Close";
        return new JSONObject().put(dateKey, market.get("date")).put("Status", status);
    }

    private static JSONObject segmentRow(String name, double turnover, int trades) throws Exception {
        return new JSONObject().put("Segment_Name", name).put("Turnover", f2(turnover)).put("Trades", String.valueOf(trades));
    }

    private static String text(Map<String, String> row, String key) {
        return row.containsKey(key) ? row.get(key) : "null";
    }

    private static double num(Map<String, String> row, String key) {
        return Double.parseDouble(row.get(key));
    }

    private static String f2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String f4(double value) {
        return String.format(Locale.US, "%.4f", value);
    }

    /** 2026-12-17 as 17 Dec 2026. */
    private static String dmy(String iso) {
        return LocalDate.parse(iso).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }
}
