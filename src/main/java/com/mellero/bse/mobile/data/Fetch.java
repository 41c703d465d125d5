/*
 * Builds request URLs for the market-data server and returns each response body as a string.
 * Almost every public getter joins a base URL built from AppConstants.domainurl with the caller's
 * parameters, and often the language parameter, then passes it to getData. getData performs a GET
 * and returns the body, or an empty string on any failure. Several getters first pack their
 * arguments into a JSONObject whose text becomes the query value. Notices go through postData,
 * which sends one form field with Apache HttpClient and decodes the reply through getResponseBody;
 * the static POST sends a JSON body instead.
 */
package com.mellero.bse.mobile.data;

import android.net.ParseException;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class Fetch {

	/**
	 * Base URLs come in three shapes. Those ending in '?' take parameters appended directly, those
	 * ending in '=' take a value for their last parameter, and those that already carry a query
	 * take more parameters after '&'. Getters choose '?' or '&' before LANGUAGE to match. Example:
	 * URL_GAINERS has no query, so getGainers adds "?ln=..."; URL_52WeekHigh already has flag=0,
	 * so get52WeekHigh adds "&ln=...".
	 */
	private String URL_INDICES_GRAPH_1D = AppConstants.domainurl
			+ "msource/GetSensexData.aspx?";
	private String URL_INDICES_GRAPH = AppConstants.domainurl
			+ "msource/GetSensexViewData1.aspx?";
	private String URL_SCRIP_GRAPH_1D = AppConstants.domainurl
			+ "msource/GetStockReachVolPriceDatav1.aspx?";
	private String URL_COMMODITY_SCRIP_GRAPH = AppConstants.domainurl
			+ "BseIndiaAPI/api/CommGraphVal/m?scripcode=";
	private String URL_CURRENCY_SCRIP_GRAPH = AppConstants.domainurl
			+ "BseIndiaAPI/api/CurrGraphVal/m?scripcode=";
	private String URL_SCRIP_GRAPH = AppConstants.domainurl
			+ "msource/GetStockReachVolPriceData.aspx?";

	/**
	 * The registration and notification URLs share one path and both end at the IMEI value; the
	 * method that uses each one adds the remaining parameters.
	 */
	private String URL_STORE_GCM_ID  = AppConstants.domainurl+"msource/Device_Registration.aspx?IMEI=";
	private String URL_NOTIFICATION_STATE  = AppConstants.domainurl+"msource/Device_Registration.aspx?IMEI=";
	private String URL_SENSEX_HEATMAP = AppConstants.domainurl+"msource/GetSensexscrips.aspx";
	private String URL_ADVANCESDECLINES = AppConstants.domainurl+"msource/getMarketStatAP.aspx?flag=1";
	private String URL_SENSEX = AppConstants.domainurl+"msource/SensexData.aspx";
	private String URL_INDEXMOVERS  = AppConstants.domainurl+"msource/indexmoversAndroid.aspx";
	private String URL_GAINERS = AppConstants.domainurl+"msource/gainersAndroid.aspx";
	private String URL_LOSERS = AppConstants.domainurl+"msource/losersAndroid.aspx";
	private String URL_TURNOVER = AppConstants.domainurl+"msource/turnoverAndroid.aspx";
	private String URL_52WeekHigh = AppConstants.domainurl+"msource/get52highlow.aspx?flag=0";
	private String URL_52WeekLow = AppConstants.domainurl+"msource/get52highlow.aspx?flag=1";
	private String URL_DERIVATIVE_MOSTACTIVE  = AppConstants.domainurl+"msource/DerivativeMostActive.aspx?scripcode=";
	private String URL_DERIVATIVE_SEARCH = AppConstants.domainurl+"msource/1D/getQouteSearch.aspx?t=deri&s=" ;
	private String URL_MFETFS_SEARCH = AppConstants.domainurl+"msource/1D/getQouteSearch.aspx?t=mf&s=" ;
	private String URL_DEBT_SEARCH = AppConstants.domainurl+"msource/1D/getQouteSearch.aspx?t=debt&s=" ;
	private String URL_SEARCH = AppConstants.domainurl+"msource/1D/getQouteSearch.aspx?t=EQ&s=";
	private String URL_SMEWATCH = AppConstants.domainurl+"msource/SMEMarketWatch.aspx?flag=2";
	private String URL_SMESTATISTICS = AppConstants.domainurl+"msource/SMEMarketWatch.aspx?flag=3";
	private String URL_DERIVATIVE_WATCH = AppConstants.domainurl+"msource/getDerivative.aspx?id=1&ln=en";
	private String URL_DERIVATIVE_SUMMARY = AppConstants.domainurl+"msource/frmDerivatives.aspx?id=2";
	private String URL_CURRENCY_MOSTACTIVE = AppConstants.domainurl+"msource/currencymostActive.aspx";
	private String URL_CURRENCY_SUMMARY = AppConstants.domainurl+"msource/currderivativewatch.aspx?flag=1";
	private String URL_COMMODITY_SUMMARY = AppConstants.domainurl+"BseIndiaAPI/api/CommMarketSummary/m";
	private String URL_COMMODITY_MOSTACTIVE = AppConstants.domainurl+"BseIndiaAPI/api/CommMarketWatch/m?Flag=1&Records=10000&scripcode=0";
	private String URL_IRD_WATCH = AppConstants.domainurl+"msource/currderivativewatch.aspx?flag=2";
	private String URL_IRD_SUMMARY = AppConstants.domainurl+"msource/currderivativewatch.aspx?flag=3";
	/**
	 * These paths come from AppConstants, so their query shape is set there.
	 * getCorporateAnnouncements appends nothing, some getters append '&' plus LANGUAGE, and the
	 * dividend, voting, SHP and bulk getters append a caller-built fragment.
	 */
	private String URL_CORPORATE_ANNOUNCEMENT = AppConstants.domainurl+AppConstants.URL_CORPORATE_ANNOUNCEMENT;
	private String URL_CORPORATE_ACTION = AppConstants.domainurl+AppConstants.URL_CORPORATE_ACTION;
	private String URL_CORPORATE_RESULTS = AppConstants.domainurl+AppConstants.URL_CORPORATE_RESULTS;
	private String URL_CORPORATE_BoardMeeting = AppConstants.domainurl+AppConstants.URL_CORPORATE_BoardMeeting;
	private String URL_CORPORATE_ACTION_DIVIDENT_BONUS = AppConstants.domainurl+AppConstants.URL_CORPORATE_ACTION_DIVIDENT_BONUS;
	private String URL_CORPORATE_ACTION_VOTING_RESULT = AppConstants.domainurl+AppConstants.URL_CORPORATE_ACTION_VOTING_RESULT;
	private String URL_CORPORATE_ACTION_SHP = AppConstants.domainurl+AppConstants.URL_CORPORATE_ACTION_SHP;
	private String URL_CORPORATE_ACTION_BULK_BLOCK = AppConstants.domainurl+AppConstants.URL_CORPORATE_ACTION_BULK_BLOCK;
	private String URL_MARKETSTATISTICS = AppConstants.domainurl+"msource/getMarketStatAP.aspx?";
	private String URL_MARKET_TURNOVER = AppConstants.domainurl+"msource/WSMarketTurnover.aspx?flag=3";
	private String URL_MARKET_TURNOVER_DATE = AppConstants.domainurl+"msource/WSMarketTurnover.aspx?flag=1";
	private String URL_GETQUOTE = AppConstants.domainurl+"msource/getquote.aspx?scode=";
	private String URL_GETDEPTH = AppConstants.domainurl+"msource/getdepth.aspx?scode=";
	private String URL_GETHIGHLOW = AppConstants.domainurl+"msource/getGouteWeekhighlow.aspx?scrip=";
	private String URL_GETANN = AppConstants.domainurl+"msource/getann.aspx?scode=";
	private String URL_GETQOUTE_RESULTS= AppConstants.domainurl+"msource/StockreachResult.aspx?scrip=";
	private String URL_GETQOUTE_CORPACTION= AppConstants.domainurl+"msource/getGouteWeekhighlow.aspx?Scrip=";
	private String URL_WATCHLIST= AppConstants.domainurl+"msource/watchlistandroid.aspx?scripsid=";
	private String URL_CURRENT_INDEX = AppConstants.domainurl+"msource/Index.aspx?code=";
	private String URL_INDEXSCRIPS = AppConstants.domainurl+"msource/Indicesscriplist.aspx?flag=AP&scripcd=";
	private String URL_INDEXTURNOVER = AppConstants.domainurl+"msource/Indicesscripfilter.aspx?flag=2&scripcd=";
	private String URL_INDEXCoNTRIBUTION = AppConstants.domainurl+"msource/Indicesscripfilter.aspx?flag=4&scripcd=";
	private String URL_CURRENT_OVERVIEW = AppConstants.domainurl+"msource/Indicesscripfilter.aspx?flag=0&scripcd=";
	private String URL_CURRENT_OVERVIEWUPDOWN = AppConstants.domainurl+"msource/Indicesscripfilter.aspx?flag=3&scripcd=";
	private String URL_DERIVATIVE_TIME = AppConstants.domainurl+"msource/getderivative.aspx?id=3";
	private String URL_CURRENCY_TIME = AppConstants.domainurl+"msource/currencymostActive.aspx?flag=1";
	private String URL_COMMODITY_TIME = AppConstants.domainurl+"BseIndiaAPI/api/COMMMarketSTATUS/m";
	private String URL_DERIVATIVE_QUOTE = AppConstants.domainurl+"msource/DeriMktGetScripcode.aspx?seriesid=";
	private String URL_DERIVATIVE_DEPTH = AppConstants.domainurl+"msource/DeristockMktDepth.aspx?seriesid=";
	private String URL_LISTING = AppConstants.domainurl+"msource/IOP_OFC_Listing_Json.aspx?flag=list";
	private String URL_IPO_OFS = AppConstants.domainurl+"msource/IOP_OFC_Listing_Json.aspx?flag=OFSIPO";
	
	private String URL_CURRENCY_QUOTE = AppConstants.domainurl + "msource/CurrMktGetScripcodedepth.aspx?t=d&scrip=";
	private String URL_COMMODITY_QUOTE = AppConstants.domainurl + "BseIndiaAPI/api/CommGetQuo/m?scripcode=";
	
	private String URL_CURRENCY_DEPTH = AppConstants.domainurl + "msource/CurrMktGetScripcodedepth.aspx?t=md&scrip="; 
	
	/**
	 * Evaluated once, when the Fetch is constructed. If LanguageManager.QUERY_CUR_LANGUAGE changes
	 * later, this instance keeps the old value for every getter that appends LANGUAGE. The JSON
	 * and home-page builders read QUERY_CUR_LANGUAGE again on each call.
	 */
	private String LANGUAGE = "ln="+LanguageManager.QUERY_CUR_LANGUAGE;
	private String URL_PORTFOLIO  = AppConstants.domainurl+"msource/watchlistandroid.aspx?flag=2&scripsid=&strParam=";
	private String URL_NOTICES = AppConstants.domainurl+"msource/noticesandroid.aspx";
	private String URL_ETFWatch=AppConstants.domainurl+"bseindia/api/ETFmarketwatch?$format=json&cnt=15&fields=1,2,4,7,10,22,24,25,26,27,28";
	private String URL_ETFSummary=AppConstants.domainurl+"bseindia/api/ETFsummary?$format=json&cnt=4&fields=2,4,5";

	private String URL_HELPER=AppConstants.domainurl+"msource/90D/getHelpImages.aspx?";
	private String URL_NOTE=AppConstants.domainurl+"BseIndiaAPI/api/MKTOINote/w?Flag=";
	private String URL_SCRIPDATA=AppConstants.domainurl+"bseindia/api/GetQuotescripnew/GetData?json=";
	private String URL_INDICES=AppConstants.domainurl+"bseindia/api/Indexmasternew/GetData?json=";
	private String URL_HOME_COMMODITY_HOME_PAGE = AppConstants.domainurl+"BseIndiaAPI/api/CommHeatMap/m?Flag=8&Records=1000&scripcode=0";
	private String URL_HOME_CURRENCY_HOME_PAGE = AppConstants.domainurl+"BseIndiaAPI/api/CurrHeatMap/m?Flag=9&Records=1000&scripcode=0";
	private String URL_SENSEXHEATMAP= AppConstants.domainurl + "bseindia/api/IndexConstituentsnew/GetData?json=";
	private String URL_CMIE_INDICES= AppConstants.domainurl + "bseindia/api/IndexCmienew/GetData?json=";
	private String URL_SENSEX_DATA= AppConstants.domainurl + "bseindia/api/Sensex/getSensexData?json=";
	private String URL_GETPRICEBAND= AppConstants.domainurl + "bseindia/api/ScripPriceBandGSM/GetData?json=";
	
	private String URL_DEBT_RETAIL_CORP= AppConstants.domainurl + "BseIndiaAPI/api/CorpEOD/w?value=ALL&flags=D&RCount=10"; 
	private String URL_DEBT_RETAIL_GOV_BONDS= AppConstants.domainurl + "BseIndiaAPI/api/DebtRetail/w?group=ALL&flag=C&RCount=10";
	private String URL_DEBT_GSEC= AppConstants.domainurl + "BseIndiaAPI/api/DebtWholeSale/w?RCount=10";
	private String URL_DEBT_CORP_NSD_RST= AppConstants.domainurl + "BseIndiaAPI/api/CorpBondsNDS-RST/w?RCount=10";
	private String URL_DEBT_MARKRT_SUMMARY= AppConstants.domainurl + "BseIndiaAPI/api/DebtMarketSummary/w?RCount=10";
	private String URL_DEBT_CORP_BONDS_TREADS= AppConstants.domainurl + "BseIndiaAPI/api/CorpBonds/w?flag=1&RCount=10";
	private String URL_DEBT_EBP= AppConstants.domainurl + "BseIndiaAPI/api/EBPDebt/w?RCount=10";
	
	private String URL_DEBT_INNER_DETAILS= AppConstants.domainurl + "BseIndiaAPI/api/CorpBondScriptWiseTradeReport/w?Scrip_ID="; 
	private String URL_DEBT_INNER_NSD_RST_DETAILS= AppConstants.domainurl + "BseIndiaAPI/api/ScriptTradeReportNDS-RST/w?Scrip_ID="; 
	private String URL_DEBT_INNER_OTHER_INFO= AppConstants.domainurl + "BseIndiaAPI/api/RetailTradeGetQuoteInfo/w?Scrip_ID="; 
	
	
	//Debt GSEC
	private String URL_DEBT_INNER_DETAILS_GSEC= AppConstants.domainurl + "BseIndiaAPI/api/GSecTradeReport/w?scripcode="; 

	
	private String URL_IPF_INVESTOR_SUB_CATOGRY= AppConstants.domainurl + "BseIndiaAPI/api/IPFInvestorSubCategory/w?flag="; 
	/**
	 * The IMEI and registration id are appended as given, and bseplusid and flag are sent empty.
	 * Example: imei "I", rid "R" gives
	 * "...Device_Registration.aspx?IMEI=I&RegID=R&DeviceType=1&bseplusid=&flag=".
	 */
	public String storeGcmId(String rid,String imei) {
		return getData(URL_STORE_GCM_ID+imei+"&RegID="+rid+"&DeviceType=1&bseplusid=&flag=");
	}

	/**
	 * Takes the user id from the second '='-separated piece of the userid string and sends it with
	 * the setting under Flag=1.
	 */
	public String notificationToggle(String userid,String setting) {
		String userdata[];
		String UID = null;
		try {
			userdata  = userid.split("\\=");
			// Requires at least four pieces. Example: "a=b=c=d" splits into [a, b, c, d], so UID
			// becomes "b". With three or fewer pieces UID stays null.
			if(userdata.length>3){
				String USERID = userdata[1];
				// substring(0, length()) returns the whole piece, so UID equals userdata[1].
				UID = USERID.substring(0,USERID.length());
			}
		} catch (Exception e) {
			Log.e(App.TAG,"Error(Fetch notificationToggle):" +e.toString());
		}
		// String concatenation turns a null UID into the text "null" in the URL. A failed split is
		// only logged, so the request is still sent.
		return getData(URL_NOTIFICATION_STATE+UID+"&USERSETTING="+setting+"&Flag=1");
	}

	public String getSensexScrips(){
		// URL_SENSEX_HEATMAP has no query, so the language starts it with '?'.
		return getData(URL_SENSEX_HEATMAP+"?"+LANGUAGE);
		
	}

	public String getVersionInfo(String type){
		return getData(AppConstants.versionInfoUrl+type);
	}

	public String getSensex(){
		return getData(URL_SENSEX);
	}
	public String getIndexMovers(){
		return getData(URL_INDEXMOVERS+"?"+LANGUAGE);
	}
	public String getGainers(){
		return getData(URL_GAINERS+"?"+LANGUAGE);
	}
	public String getLosers(){
		return getData(URL_LOSERS+"?"+LANGUAGE);
	}
	public String getTopTurnover(){
		return getData(URL_TURNOVER+"?"+LANGUAGE);
	}
	public String get52WeekHigh(){
		return getData(URL_52WeekHigh+"&"+LANGUAGE);
	}
	public String get52WeekLow(){
		return getData(URL_52WeekLow+"&"+LANGUAGE);
	}
	/** The search text URL-encoded as UTF-8; where UTF-8 is missing, only spaces become '+'. */
	private static String encodeQuery(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text.replace(' ', '+');
		}
	}
	public String getDerivativeMostActive(String type){
		// The text is URL-encoded as UTF-8. Example: "TATA STEEL" becomes "TATA+STEEL".
		type = encodeQuery(type);
		return getData(URL_DERIVATIVE_MOSTACTIVE+type);
	}
	/**
	 * Search text is encoded exactly as in getDerivativeMostActive. The search URL already carries
	 * t and s, so the language follows after '&'.
	 */
	public String getDerivativeSearch(String type){
		type = encodeQuery(type);
		return getData(URL_DERIVATIVE_SEARCH+type+"&"+LANGUAGE);
	}
	public String getMFETFSSearch(String type){
		type = encodeQuery(type);
		return getData(URL_MFETFS_SEARCH+type+"&"+LANGUAGE);
	}
	public String getDebtSearch(String type){
		type = encodeQuery(type);
		return getData(URL_DEBT_SEARCH+type+"&"+LANGUAGE);
	}
	public String getScripDetails(String type){
		type = encodeQuery(type);
		// Logs the complete request URL before sending it; getData logs it again.
		Log.d(App.TAG, "URL Data : "+URL_SEARCH+type+"&"+LANGUAGE);
		return getData(URL_SEARCH+type+"&"+LANGUAGE);
	}
	public String getSMEWatch(){
		return getData(URL_SMEWATCH+"&"+LANGUAGE);
	}
	public String getSMEStatistics(){
		return getData(URL_SMESTATISTICS+"&"+LANGUAGE);
	}
	public String getDerivativeWatch(){
		return getData(URL_DERIVATIVE_WATCH);
	}
	public String getDerivativeSummary(){
		return getData(URL_DERIVATIVE_SUMMARY+"&"+LANGUAGE);
	}
	
	/**
	 * Each debt list URL already carries RCount and other fixed parameters, so the language is
	 * joined with '&'.
	 */
	public String getDebtRetailCorp(){
   		return getData(URL_DEBT_RETAIL_CORP+"&"+LANGUAGE);
	}
	
	public String getRetailGovBondsData(){
		return getData(URL_DEBT_RETAIL_GOV_BONDS+"&"+LANGUAGE);
   	}
	
	public String getGsecData(){
		return getData(URL_DEBT_GSEC+"&"+LANGUAGE);
   	}
	
	public String getDebtNsdRstData(){
		return getData(URL_DEBT_CORP_NSD_RST+"&"+LANGUAGE);
	}
	
	public String getDebtMarketSummaryData(){
		return getData(URL_DEBT_MARKRT_SUMMARY+"&"+LANGUAGE);
	}
	
	public String getCorpBondsTreadsData(){
		return getData(URL_DEBT_CORP_BONDS_TREADS+"&"+LANGUAGE);
	}
	public String getEBPData(){
		return getData(URL_DEBT_EBP+"&"+LANGUAGE);
	}

	/**
	 * Example: scripCode "S" and oeid "O" give
	 * "...CorpBondScriptWiseTradeReport/w?Scrip_ID=S&OEID=O&Flag=1&RCount=1&ln=...". The codes are
	 * not encoded.
	 */
	public String getDebtInnerDetails(String scripCode, String oeid){
		return getData(URL_DEBT_INNER_DETAILS+scripCode+"&OEID="+oeid+"&Flag=1&RCount=1&"+LANGUAGE);
	}
	public String getDebtOthersDetails(String scripCode){
		return getData(URL_DEBT_INNER_OTHER_INFO+scripCode+"&RCount=10&"+LANGUAGE);
	}
	public String getDebtInnerNsdRstDetails(String scripCode, String isin_no, String cmpbid){
		return getData(URL_DEBT_INNER_NSD_RST_DETAILS+scripCode+"&isin_no="+isin_no+"&cmpbid="+cmpbid+"&RCount=10&"+LANGUAGE);
	}
	
	//Debt GSEC
	public String getDebtGsecInnerDetails(String scripCode, String flag){
		// The request carries only scripCode, RCount=1 and the language. The flag argument does
		// not reach the URL.
		return getData(URL_DEBT_INNER_DETAILS_GSEC+scripCode+"&RCount=1&"+LANGUAGE);
	}
	
	/**
	 * flag is appended raw and no language parameter is added.
	 */
	public String getInvestorServicesData(String flag){
		return getData(URL_IPF_INVESTOR_SUB_CATOGRY+flag);
	}
	
	public String getCurrencyWatch(){
		return getData(URL_CURRENCY_MOSTACTIVE);
	}
	public String getCommodityWatch(){
		return getData(URL_COMMODITY_MOSTACTIVE+"&"+LANGUAGE);
	}
	public String getCurrencySummary(){
		return getData(URL_CURRENCY_SUMMARY+"&"+LANGUAGE);
	}
	public String getCommoditySummary(){
		return getData(URL_COMMODITY_SUMMARY);
	}
	public String getIRDWatch(){
		return getData(URL_IRD_WATCH+"&"+LANGUAGE);
	}
	public String getIRDSummary(){
		return getData(URL_IRD_SUMMARY+"&"+LANGUAGE);
	}
	public String getAdvanceDeclines(){
		return getData(URL_ADVANCESDECLINES+"&"+LANGUAGE);
	}
	public String getCorporateAnnouncements(){
		return getData(URL_CORPORATE_ANNOUNCEMENT);
	}
	
	public String getCorporateAction(){
		return getData(URL_CORPORATE_ACTION+"&"+LANGUAGE);
	}
	public String getCorporateResults(){
		return getData(URL_CORPORATE_RESULTS+"&"+LANGUAGE);
	}
	public String getCorporateBoardMeeting(){
		return getData(URL_CORPORATE_BoardMeeting+"&"+LANGUAGE);
	}

	/**
	 * URL_MARKETSTATISTICS ends in '?', so LANGUAGE follows it directly with no separator.
	 */
	public String getMarketStatistics(){
		return getData(URL_MARKETSTATISTICS+LANGUAGE);
	}
	
	public String getMarketTurnover(){
		Log.d(App.TAG, "Marketturnover:"+URL_MARKET_TURNOVER+"?"+LANGUAGE);
		return getData(URL_MARKET_TURNOVER+"&"+LANGUAGE);
	}
	public String getNote(String flag){
		return getData(URL_NOTE+flag);
	}

	public String getMarketTurnoverDate(){
		return getData(URL_MARKET_TURNOVER_DATE+"&"+LANGUAGE);
	}
	/**
	 * Scrip and index codes in this group are appended as given, without the UTF-8 encoding the
	 * search getters apply. Example: getQuote("X") requests
	 * "...getquote.aspx?scode=X&ln=...&flag=2".
	 */
	public String getQuote(String scrip){
		return getData(URL_GETQUOTE+scrip+"&"+LANGUAGE+"&flag=2");
	}
	public String getDepth(String scrip){
		return getData(URL_GETDEPTH+scrip+"&"+LANGUAGE);
	}
	public String getHighLows(String scrip){
		return getData(URL_GETHIGHLOW+scrip+"&"+LANGUAGE+"&flag=1");
	}
	public String getAnn(String scrip){
		return getData(URL_GETANN+scrip+"&flag=1");
	}
	public String getQouteResult(String scrip){
		return getData(URL_GETQOUTE_RESULTS+scrip+"&"+LANGUAGE+"&type=RES");
	}
	public String getQouteCorpAction(String scrip){
		return getData(URL_GETQOUTE_CORPACTION+scrip+"&"+LANGUAGE+"&Flag=ca");
	}

	public String getWatchListData(String scrip) {
		return getData(URL_WATCHLIST+scrip+"&flag=1&"+LANGUAGE);
	}
	public String getCurrentIndex(String code){
		return getData(URL_CURRENT_INDEX+code);
	}
	
	public String getIndexScrips(String code){
		return getData(URL_INDEXSCRIPS+code+"&"+LANGUAGE);
	}

	public String getIndexTurnover(String code){
		return getData(URL_INDEXTURNOVER+code+"&"+LANGUAGE);
	}
	public String getIndexContribution(String code){
		return getData(URL_INDEXCoNTRIBUTION+code+"&"+LANGUAGE);
	}
	
	public String getIndexOverView(String code){
		return getData(URL_CURRENT_OVERVIEW+code+"&"+LANGUAGE);
	}
	public String getIndexOverViewUpDown(String code){
		return getData(URL_CURRENT_OVERVIEWUPDOWN+code+"&"+LANGUAGE);
	}

	public String getDerivativeDate(){
		return getData(URL_DERIVATIVE_TIME+"&"+LANGUAGE);
	}

	public String getCurrencyDate(){
		return getData(URL_CURRENCY_TIME+"&"+LANGUAGE);
	}
	public String getCommodityDateData(){
		return getData(URL_COMMODITY_TIME);
	}
	public String getDeriGetQouteDetail(String scrip){
		return getData(URL_DERIVATIVE_QUOTE+scrip+"&"+LANGUAGE);
	}
	public String getDeriGetQouteDepth(String scrip){
		return getData(URL_DERIVATIVE_DEPTH+scrip+"&"+LANGUAGE);
	}

	public String getOFSIPO(){
		return getData(URL_IPO_OFS+"&"+LANGUAGE);
	}

	public String getListing(){
		return getData(URL_LISTING+"&"+LANGUAGE);
	}
	/**
	 * The date goes into the URL exactly as the caller formats it. This quote request carries no
	 * language parameter, while getCurrencyDepth adds one.
	 */
	public String getCurrencyQuote(String scrip, String date){
		return getData(URL_CURRENCY_QUOTE+scrip+"&date="+date);
	}
	/**
	 * The commodity quote sends the date as datetime and then the language.
	 */
	public String getCommodityQuote(String scrip, String date){
		return getData(URL_COMMODITY_QUOTE+scrip+"&datetime="+date+"&"+LANGUAGE);
	}
	/**
	 * data is a query fragment prepared by the caller. It is appended straight after the
	 * AppConstants path, and the full URL is logged first.
	 */
	public String getDividendBonusData(String data){
		Log.d(App.TAG,"URL_CORPORATE_ACTION_DIVIDENT_BONUS"+URL_CORPORATE_ACTION_DIVIDENT_BONUS+data);
		return getData(URL_CORPORATE_ACTION_DIVIDENT_BONUS+data);
	}
	public String getVotingResultData(String data){
		Log.d(App.TAG,"URL_CORPORATE_ACTION_VOTING_RESULT"+URL_CORPORATE_ACTION_VOTING_RESULT+data);
		return getData(URL_CORPORATE_ACTION_VOTING_RESULT+data);
	}
	public String getBulkDealsData(String data){
		Log.d(App.TAG,"URL_CORPORATE_ACTION_BULK_BLOCK"+URL_CORPORATE_ACTION_BULK_BLOCK+data);
		return getData(URL_CORPORATE_ACTION_BULK_BLOCK+data);
	}
	public String getSHPResultData(String data){
		Log.d(App.TAG,"URL_CORPORATE_ACTION_SHP"+URL_CORPORATE_ACTION_SHP+data);
		
		return getData(URL_CORPORATE_ACTION_SHP+data);
	}
	public String getPortfolioData(String scrip) {
		return getData(URL_PORTFOLIO+scrip+"&"+LANGUAGE);
	}
	public String getCurrencyDepth(String scrip, String date){
		return getData(URL_CURRENCY_DEPTH+scrip+"&date="+date+"&"+LANGUAGE);
	}
	/**
	 * URL_HELPER ends in '?', so LANGUAGE is appended with no separator.
	 */
	public String getHelper() {
		return getData(URL_HELPER+LANGUAGE);
	}

	
	public String getETFWatch(){
		return getData(URL_ETFWatch+"&"+LANGUAGE);
	}
	
	public String getETFSummary(){
		return getData(URL_ETFSummary+"&"+LANGUAGE);
	}
	
	
	/**
	 * Chooses one of three index graph requests. isOneDay decides first, and userange is read only
	 * when isOneDay is false.
	 */
	public String getIndicesGraph(String vINDEX_CODE, String FLAG, String fd, String tod, Boolean userange, Boolean isOneDay) {
		try{
			// Unboxing a null Boolean throws NullPointerException. The catch below turns that into
			// an empty string. getData catches its own failures, so those never reach this catch.
			if(isOneDay){
				return getData(URL_INDICES_GRAPH_1D+"index="+vINDEX_CODE+"&flag=1");
			}else{
				// A range request sends fd, tod and seriesid=DT along with FLAG. Example: code
				// "C", flag "F", range on gives
				// "...GetSensexViewData1.aspx?index=C&flag=F&fd=...&tod=...&seriesid=DT".
				if(userange)
					return getData(URL_INDICES_GRAPH+"index="+vINDEX_CODE+"&flag="+FLAG+"&fd="+fd+"&tod="+tod+"&seriesid=DT");
				else
					return getData(URL_INDICES_GRAPH+"index="+vINDEX_CODE+"&flag="+FLAG);
			}
		}catch(Exception e){
			Log.e(App.TAG,"Error(Fetch getIndicesGraph):"+Utilities.printErrorStack(e));
			return "";
		}
		
	}
	
	/**
	 * Works like getIndicesGraph, but the one-day URL gets only the scrip as index. The range URL
	 * uses fromdate and todate plus the language, and the flag URL spells the parameter Flag.
	 */
	public String getScripGraph(String scrip, String FLAG, String fd, String tod, Boolean userange, Boolean isOneDay) {
		try{
			if(isOneDay){
				return getData(URL_SCRIP_GRAPH_1D+"index="+scrip);
			}else{
				if(userange)
					return getData(URL_SCRIP_GRAPH+"index="+scrip+"&fromdate="+fd+"&todate="+tod+"&"+LANGUAGE);
				else
					return getData(URL_SCRIP_GRAPH+"index="+scrip+"&Flag="+FLAG);
			}
		}catch(Exception e){
			Log.e(App.TAG,"Error(Fetch getScripGraph):"+Utilities.printErrorStack(e));
			return "";
		}
		
	}
	
	/**
	 * The scrip comes after the base URL's trailing scripcode=, and the expiry follows as a second
	 * parameter. The same pattern serves getCurrScripGraph.
	 */
	public String getCommodityScripGraph(String scrip, String expiry) {
		try{
				return getData(URL_COMMODITY_SCRIP_GRAPH + scrip +
						"&expiry=" + expiry);
		}catch(Exception e){
			Log.e(App.TAG,"Error(Fetch getScripGraph):"+Utilities.printErrorStack(e));
			return "";
		}
		
	}
	
	public String getCurrScripGraph(String scrip, String expiry) {
		try{
				return getData(URL_CURRENCY_SCRIP_GRAPH + scrip +
						"&expiry=" + expiry);
		}catch(Exception e){
			Log.e(App.TAG,"Error(Fetch getScripGraph):"+Utilities.printErrorStack(e));
			return "";
		}
		
	}
	
	/**
	 * Collects the paging and field arguments into one JSON object together with the current
	 * language. The object's text becomes the value of the json parameter.
	 */
	public String getCMIEIndicesData(String flag,String pg,String cnt,String fields){
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put("flag", flag);
			jsonObject.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
			jsonObject.put("pg", pg);
			jsonObject.put("cnt", cnt);
			jsonObject.put("fields", fields);
			Log.d(App.TAG,"getCMIEIndicesData:"+URL_CMIE_INDICES+jsonObject.toString());
			// The JSON text is appended as-is, braces and quotes included, and the response is
			// logged in full. On failure, response keeps its initial empty string.
			response =getData(URL_CMIE_INDICES+jsonObject.toString());
			Log.d(App.TAG,"getCMIEIndicesData:"+response);
		}catch(Exception e){
			Log.e(App.TAG,"Error(getIndicesData):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Sends scode, ln and fields as a JSON query value and returns "" if anything fails.
	 * getPriceBand builds the same object for a different endpoint.
	 */
	public String getScripData(String scode,String fields){
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put("scode", scode);
			jsonObject.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
			jsonObject.put("fields", fields);		
			response =getData(URL_SCRIPDATA+jsonObject.toString());
		}catch(Exception e){
			Log.e(App.TAG,"Error(getScripData):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	public String getPriceBand(String scode,String fields){
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put("scode", scode);
			jsonObject.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
			jsonObject.put("fields", fields);		
			Log.d(App.TAG,"URL_GETPRICEBAND Req : "+URL_GETPRICEBAND+jsonObject.toString());
			response =getData(URL_GETPRICEBAND+jsonObject.toString());
		}catch(Exception e){
			Log.e(App.TAG,"Error(getPriceBand):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	
	public String getIndicesData(String pg, String cnt, String fields) {
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try{			
			// flag is sent as an empty string and hmpg as "1". pg, cnt and fields come from the
			// caller as strings.
			jsonObject.put("flag", "");
			jsonObject.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
			jsonObject.put("pg", pg);
			jsonObject.put("cnt", cnt);
			jsonObject.put("fields", fields);
			jsonObject.put("hmpg", "1");
			response =getData(URL_INDICES+jsonObject.toString());
		}catch(Exception e){
			Log.e(App.TAG,"Error(getIndicesData):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Unlike the JSON builders, this sends paging as plain query parameters after the URL's fixed
	 * Flag, Records and scripcode. The language is read at call time.
	 */
	public String getCommodityHomePageData(String pg, String cnt, String field) {
		String response ="";
		try{			
			response =getData(URL_HOME_COMMODITY_HOME_PAGE+"&pg="+pg+"&cnt="+cnt+"&field="+field+"&ln="+LanguageManager.QUERY_CUR_LANGUAGE);
		}catch(Exception e){
			Log.e(App.TAG,"Error(getCommodityHomePageData):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	public String getCurrencyHomePageData(String pg, String cnt, String field) {
		String response ="";
		try{			
			response =getData(URL_HOME_CURRENCY_HOME_PAGE+"&pg="+pg+"&cnt="+cnt+"&field="+field+"&ln="+LanguageManager.QUERY_CUR_LANGUAGE);
		}catch(Exception e){
			Log.e(App.TAG,"Error(getCurrencyHomePageData):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * icode is fixed at "16" and order is empty. Only paging and fields vary between calls.
	 */
	public String getHeatmapData(String pg, String cnt, String fields) {
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put("icode", "16");
			jsonObject.put("order", "");
			jsonObject.put("pg", pg);
			jsonObject.put("cnt", cnt);
			jsonObject.put("fields", fields);		
			response =getData(URL_SENSEXHEATMAP+jsonObject.toString());
			Log.d(App.TAG,"Response HeatMapIndexconsitu URL : "+URL_SENSEXHEATMAP+" jsonObject : "+jsonObject.toString());
			Log.d(App.TAG,"Response HeatMapIndexconsitu : "+response);
		}catch(Exception e){
			Log.e(App.TAG,"Error(getHeatmapData):"+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * The JSON carries only name and fields and has no language key.
	 */
	public String getSensexData(String name, String fields) {
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put("name", name);
			jsonObject.put("fields", fields);
			response =getData(URL_SENSEX_DATA+jsonObject.toString());
		}catch(Exception e){
			Log.e(App.TAG,"Error(getSensexData) : "+Utilities.printErrorStack(e));
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Performs a GET on the URL and joins the body lines into one string. Both an empty body and
	 * any failure return "", so callers cannot tell them apart from the result.
	 */
	public String getData(String url) {
		String result = "";
		BufferedReader br = null;
		try {
			Log.d(App.TAG,"url:"+url);
			URL apiURL = new URL(url);
			// openConnection plus getInputStream sends the request with default settings, and an
			// HTTP error status surfaces as an exception caught below.
			URLConnection data_conn = apiURL.openConnection();
			InputStream is = data_conn.getInputStream();
			// InputStreamReader without a charset decodes with the platform default.
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			// readLine strips line terminators, so a two-line body "a\nb" comes back as "ab".
			// Repeated += copies the growing string on each line.
			while ((line = br.readLine()) != null)  {
				result+=line;
			}
			Log.d(App.TAG,"data:"+result);
		} catch (Exception e) {
			Log.e(App.TAG,"Error(getData):"+Utilities.printErrorStack(e));
			System.out.println(e.getMessage());
			return "";
		} finally {
			// br is still null if the failure happened before the reader was created. Closing the
			// reader also closes the underlying stream.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(App.TAG,"Error(getData):"+Utilities.printErrorStack(e));
				}
			}
		}
		return result;
	}
	/**
	 * Reads the raw bytes of a GET response and decodes them in one pass. Unlike getData, line
	 * breaks are kept. Every exception is logged and the initial "" is returned.
	 */
	public String getDataJson(String url) {
		String result ="";
		HttpURLConnection conn = null;
		InputStream in = null;
       try {
			URL ourl = new URL(url);
			conn = (HttpURLConnection) ourl.openConnection();
			conn.setAllowUserInteraction(false);
			conn.connect();
			in = conn.getInputStream();
			int curr;
			BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
			// 512-byte chunks are appended to a buffer that starts at 50 bytes and grows as
			// needed.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			byte[] buf = new byte[512];
			while ((curr = bufferedInputStream.read(buf)) != -1) {
				baf.append(buf, 0, curr);
			}
			// new String(byte[]) decodes with the platform default charset.
			result = new String(baf.toByteArray());
		} catch (MalformedURLException e) {
			Log.e(App.TAG,"Error(getDataJson):"+Utilities.printErrorStack(e));
		} catch (IOException e) {
			Log.e(App.TAG , e.toString());
			Log.e(App.TAG,"Error(getDataJson):"+Utilities.printErrorStack(e));
		}
     catch (Exception e) {
		System.out.println(e.getMessage());
		Log.e(App.TAG,"Error(getDataJson):"+Utilities.printErrorStack(e));
	} finally {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Log.e(App.TAG,"Error(getDataJson):"+Utilities.printErrorStack(e));
			}
		}
		// The stream is closed before the connection is released, and each step is skipped when
		// its object was never created.
		if (conn != null) {
			conn.disconnect();
		}
	}
		return result;
	}
	
	public String getNoticesData(){
		// Posts the form field BseIndiaApp=NoticesData. getSearchNoticesData sends the same body
		// and adds date and noticeno to the query string.
		String response = postData(URL_NOTICES,"BseIndiaApp","NoticesData");
		return response;
	}
	public String getSearchNoticesData(String date,String noticeNo){
		String response = postData(URL_NOTICES+"?date="+date+"&noticeno="+noticeNo,"BseIndiaApp","NoticesData");
		return response;
	}
	
	/**
	 * Sends a single form field key=value by POST and returns the decoded body. Returns "" when
	 * execution fails with a protocol or I/O error, and null when getResponseBody cannot read the
	 * body.
	 */
	public String postData(String url,String key,String value) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair(key, value));
            // UrlEncodedFormEntity encodes the pair as an application/x-www-form-urlencoded body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
           // The body is read before the finally block shuts down the connection manager. Shutting
           // down first would close the stream mid-read.
           String text = getResponseBody(response);
            
           return text;
            
        } catch (ClientProtocolException e) {
        	Log.e(App.TAG,"Error(postData):"+Utilities.printErrorStack(e));
        } catch (IOException e) {
        	Log.e(App.TAG,"Error(postData):"+Utilities.printErrorStack(e));
        } finally {
        	// Runs on every path, so each call creates and discards its own client.
        	httpclient.getConnectionManager().shutdown();
        }
        return "";
    }
	/**
	 * Returns the decoded body, or null if reading fails. On an I/O error the entity's content is
	 * consumed so the connection can be released.
	 */
	public String getResponseBody(HttpResponse response) { 
	            String response_text = null;
	            HttpEntity entity = null;
	            try {
	                        entity = response.getEntity();
	                        response_text  = _getResponseBody(entity);
	            } catch (ParseException e) {
	                        e.printStackTrace();
	                        Log.e(App.TAG,"Error(getResponseBody):"+Utilities.printErrorStack(e));
	            } catch (IOException e) {
	                        if (entity != null){
	                                    try {
	                                                entity.consumeContent();
	                                    } catch (IOException e1){
	                                                Log.e(App.TAG,"Error(getResponseBody):"+Utilities.printErrorStack(e1));
	                                    }    
	                        }
	            }
	            return response_text; 
	}
	             
   /**
    * Decodes the whole entity into a String using the charset the response declares. A missing
    * content stream yields "".
    */
   public String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {
	    	   
	    	   if (entity == null) {
	                   throw new IllegalArgumentException("HTTP entity may not be null");
	            }
	    	   
	    	   InputStream instream = entity.getContent();
	           if (instream == null) {
	              return "";
	           }
	           
	           // getContentLength returns -1 when the length is unknown, so only a declared length
	           // above Integer.MAX_VALUE is rejected.
	           if (entity.getContentLength() > Integer.MAX_VALUE) {
	               throw new IllegalArgumentException(
	                       "HTTP entity too large to be buffered in memory");
	           }
	           
           // With no charset parameter in Content-Type, HttpCore's default content charset is
           // used.
           String charset = getContentCharSet(entity);
           if (charset == null) {
               charset = HTTP.DEFAULT_CONTENT_CHARSET;
           }
           Reader reader = new InputStreamReader(instream, charset);
           StringBuilder buffer = new StringBuilder();
           try {
               char[] tmp = new char[1024];
               int l;
               while ((l = reader.read(tmp)) != -1) {
                   buffer.append(tmp, 0, l);
               }
           } finally {
               // Closing the reader in finally also closes instream, even if read throws.
               reader.close();
           }        	   
           return buffer.toString(); 
	}

	/**
	 * Reads the charset parameter from the first element of the Content-Type header. Example:
	 * "text/html; charset=utf-8" gives "utf-8". No header, no elements or no charset parameter
	 * gives null.
	 */
	public String getContentCharSet(final HttpEntity entity) throws ParseException {  
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

	/**
	 * Sends the JSON object as the request body with JSON Accept and Content-type headers, and
	 * returns the response body. Any exception is logged and leaves the result "".
	 */
	public static String POST(String url, JSONObject jObj){
        InputStream inputStream = null;
        String result = "";
        HttpClient httpclient = null;
        try {
        	Log.d(App.TAG, "POST :- "+url+jObj);
            // 1. create HttpClient
            httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            String json = jObj.toString();
            // StringEntity without a charset argument uses HttpCore's default to encode the body.
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);

            // 3. Set some headers to inform server about the type of the content   
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json; charset=UTF-8");

            // 4. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 5. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 6. convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            

        } catch (Exception e) {
            // String.valueOf guards against a null localized message, which Log would not accept
            // as the message.
            Log.e("POST(Error):", String.valueOf(e.getLocalizedMessage()));
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return result;
    }


  /**
   * Joins lines with their terminators removed, as getData does, then closes the stream passed in.
   * The reader itself is not closed separately.
   */
  private static String convertInputStreamToString(InputStream inputStream) throws IOException{
      BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
      String line = "";
      String result = "";
      while((line = bufferedReader.readLine()) != null)
          result += line;

      inputStream.close();
      return result;

  }

	
}
