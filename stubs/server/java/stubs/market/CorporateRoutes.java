// Answers of the market-data replacement for corporates, investor services, notices, statistics, turnover and listings, computed from the data set.
package stubs.market;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Registers the replacement server's answers for corporate data, each computed on request from the
 * DataSet tables and returned as '#'-joined '@' rows, JSON text or PNG bytes. Where an answer
 * depends on the day, it measures against the equity session's date read from the market table,
 * not the clock, so answers stay the same for a given data set. The private helpers do the shared
 * work: turning ISO dates into the shown form, looking up company names by code, ordering copies
 * of tables and formatting numbers for the app.
 */
final class CorporateRoutes {
    private CorporateRoutes() {
    }

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.BASIC_ISO_DATE;

    /** The segments whose rows the app shows as headers (MarketTurnoverAdapter), in the order shown. */
    private static final String[] SEGMENTS = {"Derivatives", "Currency Derivatives", "Commodity Derivatives", "Debt",
            "IRD", "India INX", "BSE Star MF"};

    static void register(final MarketDataServer server) {
        final DataSet data = server.data;

        // flag 3: the latest announcements, "company|date time|text@newsid", newest first.
        // flag 0: coming corporate actions, "code@name@ex-date@purpose", soonest first.
        // flag 1: coming results, "code@name@date"; flag 2: coming board meetings, "code@name@purpose@date".
        server.route("msource/getAnnAp.aspx", request -> {
            List<String> rows = new ArrayList<>();
            // Rows dated on this day still count as coming, since the tests below keep any date
            // that is not before it.
            LocalDate today = today(data);
            switch (request.get("flag")) {
                case "3":
                    // Sorting descending on date, then time, puts the newest first; both keys
                    // compare as text, so the order follows the calendar only while dates are ISO
                    // and times are zero-padded.
                    for (Map<String, String> row : sorted(data.table("corp_announcements"), "date", "time", true)) {
                        rows.add(name(data, row) + "|" + shown(row.get("date")) + " " + row.get("time") + "|"
                                + row.get("text") + "@" + row.get("newsid"));
                    }
                    break;
                case "0":
                    // Ascending on ex-date with ties broken by code, so the soonest action comes
                    // first; past ones are dropped below.
                    for (Map<String, String> row : sorted(data.table("corp_actions"), "ex_date", "code", false)) {
                        if (!LocalDate.parse(row.get("ex_date")).isBefore(today)) {
                            rows.add(row.get("code") + "@" + name(data, row) + "@" + shown(row.get("ex_date")) + "@"
                                    + purpose(row));
                        }
                    }
                    break;
                case "1":
                    for (Map<String, String> row : sorted(data.table("corp_results"), "date", "code", false)) {
                        if (!LocalDate.parse(row.get("date")).isBefore(today)) {
                            rows.add(row.get("code") + "@" + name(data, row) + "@" + shown(row.get("date")));
                        }
                    }
                    break;
                case "2":
                    for (Map<String, String> row : sorted(data.table("corp_board_meetings"), "date", "code", false)) {
                        if (!LocalDate.parse(row.get("date")).isBefore(today)) {
                            rows.add(row.get("code") + "@" + name(data, row) + "@" + row.get("purpose") + "@"
                                    + shown(row.get("date")));
                        }
                    }
                    break;
                default:
                    break;
            }
            // An unknown flag leaves rows empty, and the answer is an empty body.
            return String.join("#", rows);
        });

        // json={"sc":code,"ln":..}: [{"LDiv":[{pnm,am,dt}],"LBonus":[{typ,am,dt}]}]. For one scrip, all its
        // dividends and bonuses, latest first; for none (sc empty), the coming ones of every company, soonest
        // first, each purpose led by the company's name.
        server.route("bseindia/api/DivBonus", request -> {
            // Pulls the sc value out of the json parameter by pattern rather than parsing the
            // JSON; for {"sc":"123456","ln":"en"} scrip is 123456, and a missing or empty sc
            // selects every company.
            Matcher m = Pattern.compile("\"sc\"\\s*:\\s*\"([^\"]*)\"").matcher(request.get("json"));
            String scrip = m.find() ? m.group(1) : "";
            boolean all = scrip.isEmpty();
            StringBuilder div = new StringBuilder();
            StringBuilder bonus = new StringBuilder();
            // The same flag chooses the order: one scrip sorts descending (latest first), all
            // companies ascending (soonest first).
            for (Map<String, String> row : sorted(data.table("corp_actions"), "ex_date", "code", !all)) {
                // With all companies only actions on or after today count; for one scrip every
                // action of that code counts, past or coming.
                boolean wanted = all ? !LocalDate.parse(row.get("ex_date")).isBefore(today(data))
                        : row.get("code").equals(scrip);
                if (!wanted) {
                    continue;
                }
                String what = (all ? name(data, row) + " " : "") + row.get("purpose");
                if (row.get("kind").equals("DIV")) {
                    // Dividend amounts are reformatted to two decimals, so 12.5 becomes "Rs.
                    // 12.50"; bonus amounts pass through as written, and rows of any other kind
                    // join neither list.
                    div.append(div.length() == 0 ? "" : ",").append(String.format(Locale.US,
                            "{\"pnm\":\"%s\",\"am\":\"Rs. %.2f\",\"dt\":\"%s\"}", json(what),
                            Double.parseDouble(row.get("amount")), shown(row.get("ex_date"))));
                } else if (row.get("kind").equals("BONUS")) {
                    bonus.append(bonus.length() == 0 ? "" : ",").append(String.format(Locale.US,
                            "{\"typ\":\"%s\",\"am\":\"%s\",\"dt\":\"%s\"}", json(what), row.get("amount"),
                            shown(row.get("ex_date"))));
                }
            }
            // With nothing matched, the answer is still one object holding two empty arrays.
            return "[{\"LDiv\":[" + div + "],\"LBonus\":[" + bonus + "]}]";
        });

        // flag 1..6: the category's entries, [{SubCategory, SubCat_URL, SubCat_Image}].
        server.route("BseIndiaAPI/api/IPFInvestorSubCategory/w", request -> {
            StringBuilder out = new StringBuilder();
            // n is the row's 1-based position in the whole table, counted before the flag test, so
            // the icon link can find the row again though only matching rows are listed; the third
            // row gets icon?n=3.
            int n = 0;
            for (Map<String, String> row : data.table("corp_investor_services")) {
                n++;
                if (row.get("flag").equals(request.get("flag"))) {
                    out.append(out.length() == 0 ? "" : ",").append("{\"SubCategory\":\"").append(json(row.get("name")))
                            .append("\",\"SubCat_URL\":\"").append(row.get("url"))
                            .append("\",\"SubCat_Image\":\"").append(request.base)
                            .append("BseIndiaAPI/api/IPFInvestorSubCategory/icon?n=").append(n).append("\"}");
                }
            }
            return "[" + out + "]";
        });
        // An entry's icon: a PNG in the entry's colour.
        server.route("BseIndiaAPI/api/IPFInvestorSubCategory/icon", request -> {
            // Reads row n-1 for the n put in a link above; n must lie between 1 and the table's
            // row count.
            Map<String, String> row = data.table("corp_investor_services").get(Integer.parseInt(request.get("n")) - 1);
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            // The color cell holds hex digits without the leading # that decode needs, so a cell
            // of 1E88E5 fills the square with that colour.
            g.setColor(Color.decode("#" + row.get("color")));
            g.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });

        // POST with the form field BseIndiaApp=NoticesData: "number@subject", newest first; date (yyyyMMdd)
        // and noticeno, when given, narrow the list (the number is matched in part).
        server.route("msource/noticesandroid.aspx", request -> {
            // Any other value of BseIndiaApp gets an empty body.
            if (!request.get("BseIndiaApp").equals("NoticesData")) {
                return "";
            }
            List<String> rows = new ArrayList<>();
            // Notice numbers compare as text, highest first; the number is its own tie-breaker.
            for (Map<String, String> row : sorted(data.table("corp_notices"), "number", "number", true)) {
                // Turns the row's ISO date into yyyyMMdd so it can be compared as text with the
                // request's date field.
                String date = LocalDate.parse(row.get("date")).format(COMPACT);
                // The date filter applies only when the field is given, and noticeno matches
                // anywhere inside the notice number.
                if ((request.get("date").isEmpty() || request.get("date").equals(date))
                        && row.get("number").contains(request.get("noticeno"))) {
                    rows.add(row.get("number") + "@" + row.get("subject"));
                }
            }
            return String.join("#", rows);
        });

        // "name@value" rows over the day's equity, SME and ETF securities (52-week marks touched by the day's high or low).
        server.route("msource/getMarketStatAP.aspx", request -> {
            int traded = 0, up = 0, down = 0, same = 0, high = 0, low = 0;
            double turnover = 0, mcap = 0;
            for (Map<String, String> row : data.table("securities")) {
                // Only EQ, SME and ETF rows are counted; other security types are skipped
                // entirely.
                if (!row.get("type").matches("EQ|SME|ETF")) {
                    continue;
                }
                double price = num(row, "price"), prev = num(row, "prev");
                traded++;
                up += price > prev ? 1 : 0;
                down += price < prev ? 1 : 0;
                same += price == prev ? 1 : 0;
                // A security counts toward the 52-week high when the day's high reaches or passes
                // the recorded mark, and likewise for lows.
                high += num(row, "high") >= num(row, "wk52_high") ? 1 : 0;
                low += num(row, "low") <= num(row, "wk52_low") ? 1 : 0;
                // Dividing by 1e7 turns rupees into crores: a price of 250 and a volume of 400000
                // add 10.00.
                turnover += price * num(row, "volume") / 1e7;
                mcap += num(row, "mcap_cr");
            }
            // The ratio is advances over declines, 30 and 12 giving 2.50; with no declines it
            // reports 0.00 instead of dividing by zero.
            return "Scrips Traded@" + traded + "#Advances@" + up + "#Declines@" + down + "#Unchanged@" + same
                    + "#Advance / Decline Ratio@" + String.format(Locale.US, "%.2f", down == 0 ? 0 : (double) up / down)
                    + "#Touched 52 Week High@" + high + "#Touched 52 Week Low@" + low
                    + "#Turnover (Rs. Cr.)@" + String.format(Locale.US, "%.2f", turnover)
                    + "#Market Capitalisation (Rs. Cr.)@" + String.format(Locale.US, "%.2f", mcap);
        });

        // flag 1: the equity session's "date@time". flag 3: segment headers ("segment@-@-@turnover"), their rows
        // "name@contracts@OI@turnover" ("-" = none), a Total row, then the footnote and one closing character.
        server.route("msource/WSMarketTurnover.aspx", request -> {
            Map<String, String> equity = data.find("market", "segment", "equity");
            // Any flag other than 1 gets the full turnover list.
            if (request.get("flag").equals("1")) {
                return equity.get("date") + "@" + equity.get("time") + "#";
            }
            StringBuilder items = new StringBuilder();
            double segment = 0;
            // The equity segment is built from the securities table: each of the three cash kinds
            // sums volume and price times volume, its contracts column carries shares and its OI
            // column is -.
            String[][] cash = {{"EQ", "Equity Cash"}, {"SME", "SME"}, {"ETF", "ETF"}};
            for (String[] kind : cash) {
                long volume = 0;
                double value = 0;
                for (Map<String, String> row : data.table("securities")) {
                    if (row.get("type").equals(kind[0])) {
                        // Each row's volume is truncated to a whole number before it is added.
                        volume += (long) num(row, "volume");
                        value += num(row, "price") * num(row, "volume") / 1e7;
                    }
                }
                items.append(kind[1]).append('@').append(volume).append("@-@").append(money(value)).append('#');
                segment += value;
            }
            // The Equity header goes ahead of its item rows but can be written only now, since its
            // turnover is the sum the loop above produced.
            StringBuilder out = new StringBuilder("Equity@-@-@" + money(segment) + "#" + items);
            double total = segment;
            // Every listed segment gets a header, showing 0.00 when corp_turnover has no rows for
            // it; rows of segments not named in SEGMENTS are left out, and contracts and OI are
            // copied as stored.
            for (String name : SEGMENTS) {
                items = new StringBuilder();
                segment = 0;
                for (Map<String, String> row : data.table("corp_turnover")) {
                    if (row.get("segment").equals(name)) {
                        items.append(row.get("name")).append('@').append(row.get("contracts")).append('@')
                                .append(row.get("oi")).append('@').append(money(num(row, "turnover"))).append('#');
                        segment += num(row, "turnover");
                    }
                }
                out.append(name).append("@-@-@").append(money(segment)).append('#').append(items);
                // The grand total adds the equity sum and each segment's sum.
                total += segment;
            }
            return out + "Total@-@-@" + money(total) + "@-#"
                    + "Turnover in Rs. Crore, equity volume in shares, derivatives in contracts@" + equity.get("date") + "#";
        });

        // flag OFSIPO: an "IPO" header, then each issue ("comp@company@kind" and "label@value" rows, the
        // latest first), then the same under "OFS". Status and subscription follow the equity session's date.
        // flag list: "name@ltp@issue price@listing date@code", the latest listing first.
        server.route("msource/IOP_OFC_Listing_Json.aspx", request -> {
            List<String> rows = new ArrayList<>();
            // The flag is matched ignoring case; any value other than list gets the IPO and OFS
            // listing.
            if (request.get("flag").equalsIgnoreCase("list")) {
                for (Map<String, String> row : sorted(data.table("corp_listings"), "listing_date", "code", true)) {
                    // The last traded price comes from the security with the listing's code.
                    Map<String, String> security = data.find("securities", "code", row.get("code"));
                    rows.add(security.get("name") + "@" + money(num(security, "price")) + "@"
                            + money(num(row, "issue_price")) + "@" + shown(row.get("listing_date")) + "@" + row.get("code"));
                }
                return String.join("#", rows);
            }
            LocalDate today = today(data);
            for (String kind : new String[] {"IPO", "OFS"}) {
                rows.add(kind);
                // Latest opening first, ties ordered by company name, also descending.
                for (Map<String, String> row : sorted(data.table("corp_ipo"), "open", "company", true)) {
                    if (!row.get("kind").equals(kind)) {
                        continue;
                    }
                    LocalDate open = LocalDate.parse(row.get("open"));
                    LocalDate close = LocalDate.parse(row.get("close"));
                    // Open includes both the opening and closing days: an issue open from the 3rd
                    // to the 5th reads Upcoming on the 2nd, Open from the 3rd to the 5th and
                    // Closed on the 6th.
                    String status = today.isBefore(open) ? "Upcoming" : today.isAfter(close) ? "Closed" : "Open";
                    rows.add("comp@" + row.get("company") + "@" + kind);
                    // An IPO shows its price band from low to high; an OFS has only a floor price,
                    // taken from price_low.
                    rows.add((kind.equals("IPO") ? "Price Band (Rs.)@" + row.get("price_low") + " - " + row.get("price_high")
                            : "Floor Price (Rs.)@" + row.get("price_low")));
                    rows.add("Issue Period@" + shown(row.get("open")) + " to " + shown(row.get("close")));
                    rows.add("Status@" + status);
                    rows.add("Market Lot@" + row.get("lot"));
                    rows.add("Shares Offered@" + row.get("offered"));
                    // Subscription is bids over shares offered, so 3000000 bids on 1200000 offered
                    // reads 2.50 times; an issue not yet open shows -.
                    rows.add("Subscribed@" + (status.equals("Upcoming") ? "-"
                            : String.format(Locale.US, "%.2f times", num(row, "bids") / num(row, "offered"))));
                }
            }
            return String.join("#", rows);
        });
    }

    /** The day of the equity session in market.csv. */
    private static LocalDate today(DataSet data) {
        // Market dates are stored in the shown form, dd MMM yyyy, unlike the ISO dates of the
        // corporate tables, and are parsed with US month names.
        return LocalDate.parse(data.find("market", "segment", "equity").get("date"), SHOWN);
    }

    private static String name(DataSet data, Map<String, String> row) {
        // Looks the company name up in the securities table by the row's code.
        return data.find("securities", "code", row.get("code")).get("name");
    }

    /**
     * Turns an ISO yyyy-MM-dd date into the dd MMM yyyy form the app shows.
     */
    private static String shown(String isoDate) {
        return LocalDate.parse(isoDate).format(SHOWN);
    }

    /**
     * Builds a corporate action's text for flag 0: dividends append the amount to two decimals,
     * bonuses append the amount as written, and other kinds give the purpose alone.
     */
    private static String purpose(Map<String, String> row) {
        switch (row.get("kind")) {
            case "DIV":
                return String.format(Locale.US, "%s - Rs. %.2f", row.get("purpose"), Double.parseDouble(row.get("amount")));
            case "BONUS":
                return row.get("purpose") + " " + row.get("amount");
            default:
                return row.get("purpose");
        }
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> rows, String first, String second,
                                                    boolean descending) {
        // Sorts a copy, so the loaded table keeps its own order for other routes, such as the icon
        // lookup by position.
        List<Map<String, String>> out = new ArrayList<>(rows);
        // Both keys compare as text, so ISO dates order correctly but numbers order by digits,
        // putting 9 after 10; reversed flips both keys.
        Comparator<Map<String, String>> order = Comparator.comparing((Map<String, String> r) -> r.get(first))
                .thenComparing(r -> r.get(second));
        out.sort(descending ? order.reversed() : order);
        return out;
    }

    private static double num(Map<String, String> row, String column) {
        String cell = row.get(column);
        // A missing cell, an empty one or a lone - reads as 0, so placeholder cells add nothing to
        // sums.
        return cell == null || cell.isEmpty() || cell.equals("-") ? 0 : Double.parseDouble(cell);
    }

    private static String money(double value) {
        // Two decimals with US formatting, so the decimal separator is a dot whatever the host's
        // locale.
        return String.format(Locale.US, "%.2f", value);
    }

    private static String json(String text) {
        // Backslashes are doubled first so that the backslash added before each quote is not
        // doubled again; a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
