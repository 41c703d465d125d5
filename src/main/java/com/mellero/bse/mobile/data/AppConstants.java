/*
 * Holds app-wide constants: names for saved setting files, base server addresses, relative request
 * paths and a few keys. Three values can be redirected through Java system properties.
 * versionInfoUrl and beaconSensexUrl read their property once, when the class is first
 * initialised, so setting it later has no effect on them, while streamUrl reads it on every call.
 * Most request paths have no scheme or host, and many end in = or ? so that the caller can append
 * a value.
 */
package com.mellero.bse.mobile.data;

public class AppConstants {
    /**
     * The folder and .crp file names are bare names with no directory part.
     */
    public static final String FOLDER_NAME = "bseindia";
    public static final String NOTIFICATION_FILE = "notification.crp";
    public static final String CHK_BOX_REORDER_TAB = "Menu.crp";
    public static final String CHK_BOX_CUSTOM_ARRAY = "chkBoxStateCustomArrayNew2.crp";
    public static final String REORDER_TAB = "Tabs.crp";
    /**
     * Both base addresses end in a slash, so a relative path such as URL_GAINERS can be joined to
     * them with plain concatenation. Unlike the final constants, these fields can be reassigned at
     * run time.
     */
    public static String domainurl = "https://api.bseindia.com/";
    public static String Mockdomainurl = "https://mockapi.bseindia.com/";
    /**
     * The version record read at start-up (Fetch.getVersionInfo). The system property
     * bse.versionInfoUrl replaces it, so the app can be pointed at another server.
     */
    public static String versionInfoUrl = System.getProperty("bse.versionInfoUrl",
            "https://www.exchange.example/msource/90d/AboutData.aspx?flag=0&vtype=");
    /**
     * The Sensex record that BeaconService reads; the system property bse.beaconSensexUrl replaces it.
     */
    public static String beaconSensexUrl = System.getProperty("bse.beaconSensexUrl",
            "http://api.bseindia.com/msource/SensexData.aspx");

    /**
     * The socket.io address of a stream that a screen names; the system property bse.streamUrl
     * replaces every such address, so the streams can come from another server.
     */
    public static String streamUrl(String given) {
        // With bse.streamUrl unset, streamUrl(x) returns x unchanged. Once it is set, every caller
        // gets that one value whatever it passed in, and because the property is read on each
        // call, setting it later still takes effect.
        return System.getProperty("bse.streamUrl", given);
    }
    /**
     * The four corporate filing paths share one endpoint and differ only in the flag query value.
     */
    public static String URL_CORPORATE_ACTION = "msource/getAnnAp.aspx?flag=0";
    public static String URL_CORPORATE_BoardMeeting = "msource/getAnnAp.aspx?flag=2";
    public static String URL_CORPORATE_ANNOUNCEMENT = "msource/getAnnAp.aspx?flag=3";
    public static String URL_CORPORATE_RESULTS = "msource/getAnnAp.aspx?flag=1";

    /**
     * These paths end in json= and stay incomplete until the caller appends a value directly after
     * the equals sign.
     */
    public static String URL_CORPORATE_ACTION_DIVIDENT_BONUS = "bseindia/api/DivBonus?json=";
    public static String URL_CORPORATE_ACTION_BULK_BLOCK = "bseindia/api/BulkBlock?json=";
    public static String URL_CORPORATE_ACTION_SHP = "bseindia/api/shp?json=";
    public static String URL_CORPORATE_ACTION_VOTING_RESULT = "bseindia/api/VotingRes?json=";

    /**
     * URL_GET_NOTE likewise ends at Flag= and needs its value appended.
     */
    public static final String URL_GET_NOTE = "BseIndiaAPI/api/MKTOINote/w?Flag=";
    public static final String URL_GAINERS = "msource/gainersAndroid.aspx";
    public static final String URL_LOSERS = "msource/losersAndroid.aspx";
    public static final String URL_NOTICES = "msource/noticesandroid.aspx";
    public static final String URL_INDEXMOVERS = "msource/indexmoversAndroid.aspx";

    public static final String URL_SENSEXHEATMAP = "bseindia/api/IndexConstituentsnew/GetData?json=";
    /**
     * The record count and field list are fixed inside these literals, so changing what the server
     * returns means editing the string itself.
     */
    public static final String URL_ETFWatch = "bseindia/api/ETFmarketwatch?$format=json&cnt=15&fields=1,2,4,7,10,22,24,25,26,27,28";
    public static final String URL_ETFSummary = "bseindia/api/ETFsummary?$format=json&cnt=4&fields=2,4,5";

    public static final String URL_TURNOVER = "msource/turnoverAndroid.aspx";
    public static final String URL_CURRENCY_TIME = "msource/currencymostActive.aspx?flag=1";

    /**
     * Paths that end in = take the scrip or search value straight after them, with no separator
     * added.
     */
    public static final String URL_GETQUOTE = "msource/getquote.aspx?scode=";
    public static final String URL_GETQOUTE_RESULTS= "msource/StockreachResult.aspx?scrip=";

    public static final String URL_GETPRICEBAND = "bseindia/api/ScripPriceBandGSM/GetData?json=";

    /**
     * This path and URL_GETQOUTE_CORPACTION point at the same page and differ only in the case of
     * the scrip parameter name.
     */
    public static final String URL_GETHIGHLOW = "msource/getGouteWeekhighlow.aspx?scrip=";

    public static final String URL_CURRENT_OVERVIEWUPDOWN = "msource/Indicesscripfilter.aspx?flag=3&scripcd=";

    public static final String URL_GETQOUTE_CORPACTION = "msource/getGouteWeekhighlow.aspx?Scrip=";

    public static final String URL_IRD_SUMMARY = "msource/currderivativewatch.aspx?flag=3";
    public static final String URL_IRD_WATCH = "msource/currderivativewatch.aspx?flag=2";

    public static final String URL_DEBT_SEARCH = "msource/1D/getQouteSearch.aspx?t=debt&s=";
    public static final String URL_MFETFS_SEARCH = "msource/1D/getQouteSearch.aspx?t=mf&s=";
    public static final String URL_IPO_OFS = "msource/IOP_OFC_Listing_Json.aspx?flag=OFSIPO";
    public static final String URL_LISTING = "msource/IOP_OFC_Listing_Json.aspx?flag=list";

    public static final String URL_DEBT_INNER_DETAILS = "BseIndiaAPI/api/CorpBondScriptWiseTradeReport/w?Scrip_ID=";
    public static final String URL_DEBT_RETAIL_GOV_BONDS = "BseIndiaAPI/api/DebtRetail/w?group=ALL&flag=C&RCount=10";
    public static final String URL_DEBT_RETAIL_CORP = "BseIndiaAPI/api/CorpEOD/w?value=ALL&flags=D&RCount=10";
    public static final String URL_DEBT_MARKRT_SUMMARY = "BseIndiaAPI/api/DebtMarketSummary/w?RCount=10";
    public static final String URL_DEBT_CORP_BONDS_TREADS = "BseIndiaAPI/api/CorpBonds/w?flag=1&RCount=10";
    public static final String URL_DEBT_GSEC = "BseIndiaAPI/api/DebtWholeSale/w?RCount=10";
    public static final String URL_DEBT_EBP = "BseIndiaAPI/api/EBPDebt/w?RCount=10";
    public static final String URL_DEBT_CORP_NSD_RST = "BseIndiaAPI/api/CorpBondsNDS-RST/w?RCount=10";

    public static final String URL_DEBT_INNER_DETAILS_GSEC = "BseIndiaAPI/api/GSecTradeReport/w?scripcode=";

    public static final String URL_IPF_INVESTOR_SUB_CATOGRY = "BseIndiaAPI/api/IPFInvestorSubCategory/w?flag=";

    public static final String URL_DEBT_INNER_OTHER_INFO = "BseIndiaAPI/api/RetailTradeGetQuoteInfo/w?Scrip_ID=";

    public static final String URL_DEBT_INNER_NSD_RST_DETAILS = "BseIndiaAPI/api/ScriptTradeReportNDS-RST/w?Scrip_ID=";

    public static final String URL_CURRENCY_SUMMARY = "msource/currderivativewatch.aspx?flag=1";
    public static final String URL_SMEWATCH = "msource/SMEMarketWatch.aspx?flag=2";

    /**
     * URL_MARKETSTATISTICS ends with ?, so a whole query string is appended after it.
     * URL_SCRIP_GRAPH, URL_SCRIP_GRAPH_1D and the index graph paths follow the same pattern.
     */
    public static final String URL_MARKETSTATISTICS = "msource/getMarketStatAP.aspx?";

    public static final String URL_SMESTATISTICS = "msource/SMEMarketWatch.aspx?flag=3";
    public static final String URL_COMMODITY_SUMMARY = "BseIndiaAPI/api/CommMarketSummary/m";
    public static final String URL_COMMODITY_TIME = "BseIndiaAPI/api/COMMMarketSTATUS/m";

    public static final String URL_COMMODITY_QUOTE = "BseIndiaAPI/api/CommGetQuo/m?scripcode=";

    public static final String URL_COMMODITY_MOSTACTIVE = "BseIndiaAPI/api/CommMarketWatch/m?Flag=1&Records=10000&scripcode=0";
    public static final String URL_MARKET_TURNOVER = "msource/WSMarketTurnover.aspx?flag=3";
    public static final String URL_MARKET_TURNOVER_DATE = "msource/WSMarketTurnover.aspx?flag=1";
    public static final String URL_CURRENCY_MOSTACTIVE = "msource/currencymostActive.aspx";

    public static final String URL_CURRENCY_SCRIP_GRAPH = "BseIndiaAPI/api/CurrGraphVal/m?scripcode=";

    public static final String URL_SCRIP_GRAPH = "msource/GetStockReachVolPriceData.aspx?";

    public static final String URL_COMMODITY_SCRIP_GRAPH = "BseIndiaAPI/api/CommGraphVal/m?scripcode=";


    public static final String URL_SCRIP_GRAPH_1D = "msource/GetStockReachVolPriceDatav1.aspx?";
    public static final String URL_INDEXSCRIPS = "msource/Indicesscriplist.aspx?flag=AP&scripcd=";
    public static final String URL_INDICES = "bseindia/api/Indexmasternew/GetData?json=";
    public static final String URL_SENSEX = "msource/SensexData.aspx";
    public static final String URL_SENSEX_HEATMAP = "msource/GetSensexscrips.aspx";
    public static final String URL_DERIVATIVE_DEPTH = "msource/DeristockMktDepth.aspx?seriesid=";
    public static final String URL_CURRENCY_DEPTH = "msource/CurrMktGetScripcodedepth.aspx?t=md&scrip=";

    public static final String URL_DERIVATIVE_MOSTACTIVE = "msource/DerivativeMostActive.aspx?scripcode=";

    public static final String URL_CURRENCY_QUOTE = "msource/CurrMktGetScripcodedepth.aspx?t=d&scrip=";

    public static final String URL_DERIVATIVE_QUOTE = "msource/DeriMktGetScripcode.aspx?seriesid=";

    public static final String URL_HOME_COMMODITY_HOME_PAGE = "BseIndiaAPI/api/CommHeatMap/m?Flag=8&Records=1000&scripcode=0";

    public static final String URL_HOME_CURRENCY_HOME_PAGE = "BseIndiaAPI/api/CurrHeatMap/m?Flag=9&Records=1000&scripcode=0";

    public static final String URL_DERIVATIVE_SUMMARY = "msource/frmDerivatives.aspx?id=2";
    public static final String URL_DERIVATIVE_TIME = "msource/getderivative.aspx?id=3";
    public static final String URL_DERIVATIVE_WATCH = "msource/getDerivative.aspx?id=1&ln=en";

    public static final String URL_SEARCH = "msource/1D/getQouteSearch.aspx?t=EQ&s=";
    public static final String URL_DERIVATIVE_SEARCH = "msource/1D/getQouteSearch.aspx?t=deri&s=";
    public static final String URL_WATCH_LIST_DATA = "msource/watchlistandroid.aspx?scripsid=";
    public static final String URL_INDEXCoNTRIBUTION = "msource/Indicesscripfilter.aspx?flag=4&scripcd=";

    public static final String URL_CURRENT_OVERVIEW = "msource/Indicesscripfilter.aspx?flag=0&scripcd=";

    public static final String URL_INDEXTURNOVER = "msource/Indicesscripfilter.aspx?flag=2&scripcd=";
    public static final String URL_CURRENT_INDEX = "msource/Index.aspx?code=";
    public static final String URL_INDICES_GRAPH = "msource/GetSensexViewData1.aspx?";
    public static final String URL_INDICES_GRAPH_1D = "msource/GetSensexData.aspx?";
    /**
     * URL_NOTIFICATION_STATE and URL_STORE_GCM_ID hold the same path. Both end at IMEI= and need
     * the device value appended.
     */
    public static final String URL_NOTIFICATION_STATE = "msource/Device_Registration.aspx?IMEI=";
    public static final String URL_PORTFOLIO = "msource/watchlistandroid.aspx?flag=2&scripsid=&strParam=";
    /**
     * VERSION_NUMBER is not final and is a double, so any version comparison made with it uses
     * floating-point values.
     */
    public static double VERSION_NUMBER = 2.4;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * URL_VERSION_INFO is a complete address, unlike the relative paths. It is fixed at compile
     * time and is not affected by the bse.versionInfoUrl property.
     */
    public static final String URL_VERSION_INFO = "https://www.bseindia.com/msource/90d/AboutData.aspx?flag=0&vtype=";
    public static String RESPONCE_KEY = "SERVER_RESPONCE";
    public static final String URL_CMIE_INDICES = "bseindia/api/IndexCmienew/GetData?json=";
    public static final String URL_STORE_GCM_ID = "msource/Device_Registration.aspx?IMEI=";
    /**
     * A broadcast is matched by its action string, so the sender and the receiver must use this
     * same value.
     */
    public static String BROADCAST_ACTION = "com.bseindia.mobile.HomeActivity.broadcast";

    public static final String REGID_KEY = "KEY";
    public static final String SERVER_RESPONSE = "1";

    /**
     * This path has no query string, so nothing is appended to it.
     */
    public static final String URL_VOICESEARCH_DATA = "/bseindia/api/VoiceScripSearch/PostGetData";
    public static final String URL_GETANN = "msource/getann.aspx?scode=";
    public static final String URL_SCRIPDATA = "bseindia/api/GetQuotescripnew/GetData?json=";
    public static final String URL_GETDEPTH = "msource/getdepth.aspx?scode=";
    public static final String URL_ADVANCESDECLINES = "msource/getMarketStatAP.aspx?flag=1";
    public static final String URL_SENSEX_DATA = "bseindia/api/Sensex/getSensexData?json=";

    public static final int LIST_TYPE = 1;

    public static final String URL_52WeekHigh = "msource/get52highlow.aspx?flag=0";
    public static final String URL_52WeekLow = "msource/get52highlow.aspx?flag=1";

    /**
     * HelperKEY, RESPONCE_KEY, REGID_KEY, notification_cancelled and reqId name stored or passed
     * values, so the code that writes a value and the code that reads it must use the same string.
     */
    public static String HelperKEY = "HelperData";
    public static final String URL_HELPER = "msource/90D/getHelpImages.aspx?";

    public static String notification_cancelled = "notification_cancelled";
    public static String reqId = "requestId";
}
