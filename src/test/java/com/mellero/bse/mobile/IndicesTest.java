/*
 * Drives the index screens of HomeActivity under Robolectric against a local market-data stub, and
 * checks that each screen shows the figures the stub serves and opens the right next screen. Each
 * test starts from a new home screen once the app's base URL matches the stub's. It then reaches a
 * screen through the drawer, a tab, a row tap or an icon, and compares row and label text. The
 * sensex helper is the common way into the Sensex detail. The chart helpers build the graph
 * activity from the intent the app started, wait until the chart layout holds a LineChart with
 * data, and then read its entries, labels and axis.
 */
package com.mellero.bse.mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;
import com.mellero.bse.mobile.fragments.GraphSensexHeatMap;
import com.mellero.bse.mobile.fragments.HeatmapAllFragment;
import com.mellero.bse.mobile.fragments.IndicesBseSensexFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoContributionFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoOverViewFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoScripsFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoTurnoverFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.EquityScreens.list;
import static stubs.host.EquityScreens.opened;
import static stubs.host.EquityScreens.page;
import static stubs.host.EquityScreens.row;
import static stubs.host.EquityScreens.tab;
import static stubs.host.EquityScreens.tapRow;

/** I1-I7 the index list and an index's detail with its four tabs, H1 the heat map, H2-H3 the charts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class IndicesTest {
    /**
     * Set again before each test by openHome; every helper that finds fragments or started intents
     * reads it.
     */
    private HomeActivity home;

    /**
     * The stub server is started once for the class, before any test runs; openHome then waits for
     * the app to point at it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        MarketDataServer.start();
    }

    @Before
    public void openHome() {
        // Without this wait the home screen could load its first data from another host; the test
        // fails if the URL never matches.
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        home = Host.home();
    }

    /**
     * Reads a label's current text; it throws if the id is absent from root or is not a TextView.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Sensex section (code 3) on the given tab, once the index header has come. */
    private View sensex(int tab) {
        Host.drawer(home, "Sensex");
        // Tab 0 is the page the Sensex section opens on, so nothing is tapped; the tests pass 1
        // for the overview, 2 for turnover and 3 for contribution.
        if (tab > 0) {
            tab(home, tab);
        }
        // The view is taken after any tab switch, so the caller gets the detail fragment's root,
        // whose header is polled next.
        final View detail = Host.current(home).getView();
        // Both the last price and the title must be non-empty, which shows the header's answer has
        // arrived before any value is compared.
        assertTrue(Host.settle(() -> text(detail, R.id.lblltp).length() > 0 && text(detail, R.id.istitle).length() > 0));
        return detail;
    }

    /**
     * Every row tap in these tests must open the quote screen with the scrip code and the type EQ.
     */
    private void assertQuoteOpened(String code) {
        Bundle args = opened(home, GetQuoteInnerFragment.class);
        assertEquals(code, args.getString("scrips"));
        assertEquals("EQ", args.getString("type"));
    }

    @Test
    public void indexListShowsEveryIndexAndRowOpensItsDetail() {
        Host.drawer(home, "Indices");
        TabLayout tabs = Host.current(home).getView().findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("S&P BSE Indices", tabs.getTabAt(0).getText().toString());
        IndicesBseSensexFragment page = page(home, IndicesBseSensexFragment.class);
        RecyclerView list = list(page);
        // The list row shows the change without grouping (+1387.47), while the Sensex detail
        // header shows +1,387.47.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("S&P BSE SENSEX\n83,887.47\n+1387.47\n+1.68%", row(list, 0));
        assertEquals("S&P BSE MidCap\n46,125.61\n-674.39\n-1.44%", row(list, 4));
        // The list's timestamp has a space before the bar; the Sensex detail header's has none.
        assertTrue(Host.settle(() -> text(page.getView(), R.id.lbldatetime).equals("17 Dec 2026 15:30 | Close")));

        // Row 6 is BANKEX. The tap opens IndicesInfoFragment with code 53 and flag S, and the
        // detail header then loads that index's own figures.
        tapRow(list, 6);
        Bundle args = opened(home, IndicesInfoFragment.class);
        assertEquals("53", args.getString("scrips"));
        assertEquals("S", args.getString("scripFlag"));
        View detail = Host.current(home).getView();
        assertTrue(Host.settle(() -> text(detail, R.id.istitle).equals("S&P BSE BANKEX")));
        assertTrue(Host.settle(() -> text(detail, R.id.lblltp).equals("62,934.58")));
        assertEquals("+834.58", text(detail, R.id.lblchange));
        assertEquals("+1.34%", text(detail, R.id.lblchange_per));
    }

    @Test
    public void sensexHeaderPickerAndGraphIcon() {
        View detail = sensex(0);
        assertEquals("S&P BSE SENSEX", text(detail, R.id.istitle));
        assertEquals("83,887.47", text(detail, R.id.lblltp));
        assertEquals("+1,387.47", text(detail, R.id.lblchange));
        assertEquals("+1.68%", text(detail, R.id.lblchange_per));
        assertTrue(Host.settle(() -> text(detail, R.id.lbldatetime).equals("17 Dec 2026 15:30| Close")));
        assertEquals(4, ((TabLayout) detail.findViewById(R.id.tabs)).getTabCount());

        // The default true passed to getBooleanExtra makes the check fail if the isScripCode extra
        // is missing, not only if it is true.
        detail.findViewById(R.id.img_graph).performClick();
        Intent graph = shadowOf(home).getNextStartedActivity();
        assertEquals(GraphSensexHeatMap.class.getName(), graph.getComponent().getClassName());
        assertEquals("16", graph.getStringExtra("strIndexScripCode"));
        assertEquals(false, graph.getBooleanExtra("isScripCode", true));

        // The picker offers every index but 47, 48 and 65, after its prompt.
        Spinner picker = detail.findViewById(R.id.isspinner);
        // 9 items: the Select prompt plus 8 indices, that is the 11 in the index list less the
        // three codes left out.
        assertEquals(9, picker.getAdapter().getCount());
        assertEquals("Select", picker.getAdapter().getItem(0));
        assertEquals("S&P BSE IT", picker.getAdapter().getItem(8));
        // The depth is recorded so the test can show that choosing from the picker replaces the
        // detail rather than pushing onto App.BackStack.
        int depth = App.BackStack.size();
        picker.setSelection(8);
        // Host.run(300) lets the selection listener and the fragment change take place before the
        // arguments are read.
        Host.run(300);
        Bundle args = opened(home, IndicesInfoFragment.class);
        assertEquals("42", args.getString("scrips"));
        assertEquals(0, args.getInt("tabPos"));
        assertEquals(depth, App.BackStack.size());
        View it = Host.current(home).getView();
        assertTrue(Host.settle(() -> text(it, R.id.lblltp).equals("40,843.87")));
        assertEquals("-356.13", text(it, R.id.lblchange));
        assertEquals("-0.86%", text(it, R.id.lblchange_per));
    }

    @Test
    public void constituentsTabListsTheIndexScripsAndRowOpensQuote() {
        sensex(0);
        RecyclerView list = list(page(home, IndicesInfoScripsFragment.class));
        // Row text joins six fields with newlines; the tap on row 1 must open the quote for that
        // row's scrip, 532215.
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("Asian Paints Ltd\n4214.14\n-115.18  -2.66%\n4214.09(3053)\n4214.19(3816)\n30,53,018", row(list, 0));
        assertEquals("Axis Bank Ltd\n3746.30\n+136.40  +3.78%\n3746.25(3725)\n3746.35(4656)\n37,25,180", row(list, 1));
        tapRow(list, 1);
        assertQuoteOpened("532215");
    }

    @Test
    public void overviewTabShowsIndexFiguresAndAdvancesDeclines() {
        sensex(1);
        View overview = page(home, IndicesInfoOverViewFragment.class).getView();
        // The overview fields fill in after an answer arrives; one non-empty label is taken as the
        // sign that all of them have come.
        assertTrue(Host.settle(() -> text(overview, R.id.lbl_ind_dbval).length() > 0));
        assertEquals("82500.00", text(overview, R.id.lblprvcloseval));
        assertEquals("84223.02", text(overview, R.id.lblhighval));
        assertEquals("453750000", text(overview, R.id.lbl_fullval));
        assertEquals("90960.86 (03 Oct 2026)", text(overview, R.id.lbl52_wk_Ih_highval));
        assertEquals("4105.80 (25 Jul 1979)", text(overview, R.id.lbl52_wk_alllowval));
        assertEquals("30.82", text(overview, R.id.lbl_ind_peval));
        RecyclerView upDown = list(page(home, IndicesInfoOverViewFragment.class));
        // Advances and declines are 13 each, adding to the total row's 26 scrips, the same count
        // as the constituents tab; row 2 is not checked.
        assertEquals("Advances\n13\n9045.62", row(upDown, 0));
        assertEquals("Declines\n13\n9302.80", row(upDown, 1));
        assertEquals("Total\n26\n18348.43", row(upDown, 3));
    }

    @Test
    public void turnoverTabRanksScripsAndEndsWithTotal() {
        sensex(2);
        RecyclerView list = list(page(home, IndicesInfoTurnoverFragment.class));
        // 27 rows: the 26 scrips plus a Total row at position 26, whose value 18348.43 matches the
        // overview's total.
        assertEquals(27, list.getAdapter().getItemCount());
        assertEquals("Wipro Ltd\n2680403\n2179.82", row(list, 0));
        assertEquals("HDFC Bank Ltd\n2331259\n1864.80", row(list, 1));
        assertEquals("Total\n45898272\n18348.43", row(list, 26));
        // Only the total row's name is checked for bold and the green colour resource.
        TextView total = list.findViewHolderForAdapterPosition(26).itemView.findViewById(R.id.scripname);
        assertEquals(Typeface.BOLD, total.getTypeface().getStyle());
        assertEquals(home.getResources().getColor(R.color.green_2_0), total.getCurrentTextColor());
        // Tapping the total opens nothing, so IndicesInfoFragment stays current; tapping a scrip
        // row still opens its quote.
        tapRow(list, 26);
        assertEquals(IndicesInfoFragment.class, Host.current(home).getClass());
        tapRow(list, 1);
        assertQuoteOpened("500180");
    }

    @Test
    public void contributionTabRanksScripsByIndexPoints() {
        sensex(3);
        RecyclerView list = list(page(home, IndicesInfoContributionFragment.class));
        assertEquals(26, list.getAdapter().getItemCount());
        // Rows are ranked by the last figure, from +303.56 at position 0 down to -135.82 at
        // position 25.
        assertEquals("Sun Pharmaceutical Industries Ltd\n+238.48  +3.27%\n7522.28\n+303.56", row(list, 0));
        assertEquals("Power Grid Corporation of India Ltd\n-114.43  -1.67%\n6745.14\n-135.82", row(list, 25));
        tapRow(list, 0);
        assertQuoteOpened("524715");
    }

    @Test
    public void heatMapFromHomePanelShowsSensexScripsBestFirst() {
        // The heat map is reached from the home panel's icon, not from the drawer.
        home.findViewById(R.id.img_heat_all).performClick();
        Host.run(300);
        HeatmapAllFragment heatMap = (HeatmapAllFragment) Host.current(home);
        RecyclerView grid = list(heatMap);
        assertEquals(26, grid.getAdapter().getItemCount());
        // Best first: the highest change, +4.87%, is at 0 and the lowest, -4.26%, is at 25.
        assertEquals("Bajaj Finance Ltd\n6,713.46\n+311.85  +4.87%", row(grid, 0));
        assertEquals("Tata Motors Ltd\n3,224.55\n-143.4  -4.26%", row(grid, 25));
        assertTrue(Host.settle(() -> text(heatMap.getView(), R.id.lbldatetime).equals("17 Dec 2026 15:30 | Close")));
        // The click goes to the mainCell child of the last cell rather than to the item view
        // itself.
        grid.findViewHolderForAdapterPosition(25).itemView.findViewById(R.id.mainCell).performClick();
        Host.run(200);
        assertQuoteOpened("500570");
    }

    /** The chart the activity shows, once its answer has come. */
    private static LineChart chart(Activity activity) {
        // The chart is read only once chartlayout's first child is a LineChart with data, so a
        // chart whose answer has not come is never inspected.
        final LinearLayout layout = activity.findViewById(R.id.chartlayout);
        assertTrue(Host.settle(() -> layout.getChildAt(0) instanceof LineChart
                && ((LineChart) layout.getChildAt(0)).getData() != null));
        return (LineChart) layout.getChildAt(0);
    }

    /**
     * After a button press the chart is looked up again through chart(), so the caller gets
     * whatever LineChart is first in the layout once it has data.
     */
    private static LineChart click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return chart(activity);
    }

    /**
     * Counts the points in one data set; on the index day chart, set 0 is the pre-open and set 1
     * is the session.
     */
    private static int entries(LineChart chart, int set) {
        return chart.getData().getDataSets().get(set).getYVals().size();
    }

    private static void assertAxis(LineChart chart, float min, float max) {
        assertEquals(min, chart.getAxisLeft().getAxisMinValue(), 0.001);
        assertEquals(max, chart.getAxisLeft().getAxisMaxValue(), 0.001);
    }

    private GraphSensexHeatMap sensexChart() {
        sensex(0).findViewById(R.id.img_graph).performClick();
        // Robolectric only records started activities, so the intent the icon sent is taken and
        // the activity is built and set up from it.
        return Robolectric.buildActivity(GraphSensexHeatMap.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void indexChartShowsTheDayThenEachPeriod() {
        GraphSensexHeatMap graph = sensexChart();
        LineChart day = chart(graph);
        assertEquals("S&P BSE SENSEX", text(graph.getWindow().getDecorView(), R.id.imtitle));
        // The limit line is the previous close, 82500, which the overview also shows; the axis top
        // of 84224 sits just above the day's high, 84223.02.
        assertEquals(82500f, day.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001);
        assertAxis(day, 82115f, 84224f);
        // Pre-open minutes 09:00-09:07, the labels 09:08-09:14 filled in, then the session from 09:15.
        assertEquals(8, entries(day, 0));
        // 8 pre-open points, 7 filled labels and 76 session points make 91 x labels, and 8 + 7 =
        // 15 is the x index of the session's first entry.
        assertEquals(76, entries(day, 1));
        assertEquals(91, day.getData().getXVals().size());
        assertEquals("09:08", day.getData().getXVals().get(8));
        assertEquals(15, day.getData().getDataSets().get(1).getYVals().get(0).getXIndex());
        // The readout shows the last point: the time of the close and the closing value.
        assertEquals("15:30", text(graph.getWindow().getDecorView(), R.id.xvalue));
        assertEquals("83887.47", text(graph.getWindow().getDecorView(), R.id.yvalue));

        // The 1M button gives 22 daily points with day/month labels, and there is no
        // previous-close limit line.
        LineChart month = click(graph, R.id.btn_1m);
        assertEquals(22, entries(month, 0));
        assertEquals("18/11", month.getData().getXVals().get(0));
        assertEquals("17/12", month.getData().getXVals().get(21));
        assertEquals(83887.47f, month.getData().getDataSets().get(0).getYVals().get(21).getVal(), 0.01);
        assertEquals("17/12 83887.47", text(graph.getWindow().getDecorView(), R.id.xvalue) + " "
                + text(graph.getWindow().getDecorView(), R.id.yvalue));
        assertTrue(month.getAxisLeft().getLimitLines().isEmpty());
        assertAxis(month, 82438f, 85065f);
        assertEquals(63, entries(click(graph, R.id.btn_3m), 0));
        // The 3M labels change form: the last of the 63 points reads 12/26, not a day/month pair
        // as on 1M.
        assertEquals("12/26", chart(graph).getData().getXVals().get(62));
        assertEquals(125, entries(click(graph, R.id.btn_6m), 0));
        assertEquals(250, entries(click(graph, R.id.btn_1yr), 0));
    }

    /** Picks a date in the picker that the start or end field opens. */
    private static void pick(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the Calendar constant.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
    }

    private static String submit(Activity activity) {
        activity.findViewById(R.id.btn_submit).performClick();
        // Returns the newest toast's text, so each submit is checked against the message that
        // submit raised.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chartDateRangeChecksItsDatesThenShowsTheRange() {
        GraphSensexHeatMap graph = sensexChart();
        chart(graph);
        // The checks come in order: both dates missing, then start missing, then equal dates, then
        // start after end; each message appears only once the earlier checks pass.
        assertEquals("Please enter start and end date", submit(graph));
        pick(graph, R.id.txt_end, 2026, Calendar.DECEMBER, 10);
        assertEquals("10 Dec 2026", text(graph.getWindow().getDecorView(), R.id.txt_end));
        assertEquals("Please enter start date", submit(graph));
        pick(graph, R.id.txt_start, 2026, Calendar.DECEMBER, 10);
        assertEquals("cannot select same date", submit(graph));
        pick(graph, R.id.txt_start, 2026, Calendar.DECEMBER, 11);
        assertEquals("start date cannot be greater than end date", submit(graph));

        pick(graph, R.id.txt_start, 2026, Calendar.DECEMBER, 1);
        LineChart range = click(graph, R.id.btn_submit);
        // A range within one year gives day/month labels; a start in an earlier year adds the year
        // to the labels.
        assertEquals(8, entries(range, 0));
        assertEquals("01/12", range.getData().getXVals().get(0));
        assertEquals("10/12", text(graph.getWindow().getDecorView(), R.id.xvalue));
        pick(graph, R.id.txt_start, 2025, Calendar.NOVEMBER, 28);
        assertEquals("28/11/2025", click(graph, R.id.btn_submit).getData().getXVals().get(0));
    }

    @Test
    public void scripChartFromTheQuoteGraphIcon() {
        Host.drawer(home, "Equity");
        // The first gainer's quote passes on its scrip code, and its graph icon sends isScripCode
        // true, unlike the index icon.
        tapRow(list(page(home, com.mellero.bse.mobile.fragments.EquityGainerFragment.class)), 0);
        Host.current(home).getView().findViewById(R.id.img_graph).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("500034", intent.getStringExtra("strIndexScripCode"));
        assertTrue(intent.getBooleanExtra("isScripCode", false));
        GraphSensexHeatMap graph = Robolectric.buildActivity(GraphSensexHeatMap.class, intent).setup().get();
        LineChart day = chart(graph);
        // The answer comes newest first; the chart runs from the open at 09:15 to the last price.
        assertEquals(76, entries(day, 0));
        assertEquals("09:15", day.getData().getXVals().get(0));
        // Once the newest-first answer is reversed, entry 0 is the open, 6425.00, and entry 75 is
        // the last price, 6713.46; the limit line is at 6401.61.
        assertEquals(6425.00f, day.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01);
        assertEquals(6713.46f, day.getData().getDataSets().get(0).getYVals().get(75).getVal(), 0.01);
        assertEquals(6401.61f, day.getAxisLeft().getLimitLines().get(0).getLimit(), 0.01);
        assertAxis(day, 6386f, 6739f);
        assertEquals("15:30", text(graph.getWindow().getDecorView(), R.id.xvalue));
        assertEquals("Bajaj Finance Ltd", text(graph.getWindow().getDecorView(), R.id.imtitle));
        LineChart month = click(graph, R.id.btn_1m);
        assertEquals(22, entries(month, 0));
        assertEquals("17/12", text(graph.getWindow().getDecorView(), R.id.xvalue));
        assertEquals("6713.46", text(graph.getWindow().getDecorView(), R.id.yvalue));
    }

    /** The intent that the commodity (701) and currency (205) quotes' graph icons send. */
    private static GraphCommodityHeatMap contractChart(String code, String flag, String name, String expiry) {
        // The flag extra is comm for commodities and curr for currencies in the calls below; the
        // name becomes the chart title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphCommodityHeatMap.class);
        intent.putExtra("strIndexScripCode", code);
        intent.putExtra("flag", flag);
        intent.putExtra("Scripname", name);
        intent.putExtra("expDate", expiry);
        return Robolectric.buildActivity(GraphCommodityHeatMap.class, intent).setup().get();
    }

    @Test
    public void commodityAndCurrencyChartsShowTheirDay() {
        GraphCommodityHeatMap crude = contractChart("250103", "comm", "CRUDEOIL 19Jan2027", "2027-01-19");
        LineChart chart = chart(crude);
        View screen = crude.getWindow().getDecorView();
        assertEquals("CRUDEOIL 19Jan2027", text(screen, R.id.imtitle));
        // The commodity day starts at 09:00 and its last point is at 23:30.
        assertEquals("23:30", text(screen, R.id.xvalue));
        assertEquals("6108.00", text(screen, R.id.yvalue));
        assertEquals(30, entries(chart, 0));
        assertEquals("09:00", chart.getData().getXVals().get(0));
        assertEquals(6044f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001);
        assertAxis(chart, 6031f, 6122f);

        GraphCommodityHeatMap usd = contractChart("1000101", "curr", "USDINR 29Dec2026", "2026-12-29");
        chart = chart(usd);
        assertEquals("17:00", text(usd.getWindow().getDecorView(), R.id.xvalue));
        // Currency prices are shown to four decimals, unlike the two used for commodities.
        assertEquals("85.2100", text(usd.getWindow().getDecorView(), R.id.yvalue));
        assertEquals(17, entries(chart, 0));
        assertEquals(85.0975f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.0001);

        // No answer for an unknown contract: nothing replaces the emptied chart area.
        GraphCommodityHeatMap none = contractChart("999", "comm", "X", "");
        // chart() would fail when no answer comes, so the test waits a fixed 500 and then checks
        // that the layout has no child.
        Host.run(500);
        assertEquals(0, ((LinearLayout) none.findViewById(R.id.chartlayout)).getChildCount());
    }
}
