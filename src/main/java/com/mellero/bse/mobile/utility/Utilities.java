/*
 * Static helpers for an Android app. They store values in the default SharedPreferences, keep
 * files under one fixed folder on external storage, build and reformat date strings, format
 * numbers, sort JSON arrays, cancel notifications and read a device identifier. filewrite,
 * clearFileContent and readFileFromInternalStorage all go through createFile(String), which
 * creates the folder and the file if they are missing, so they can be called in any order. Several
 * methods share preference keys, such as "badgecount", across separate calls. Many methods catch
 * every exception, log it under App.TAG and return a fallback value instead of throwing.
 */
package com.mellero.bse.mobile.utility;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.mellero.bse.mobile.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

	/**
	 * Returns the writer rather than a String; concatenating it into a log message calls toString,
	 * which yields the full stack trace text.
	 */
	public static StringWriter printErrorStack(final Exception ex) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw;
	}

	/**
	 * Loads a font file from the assets and writes it by reflection into the static Typeface field
	 * whose name is given. Every later read of that field then gets the custom face. An unknown
	 * field name, a missing asset or a failed access is only logged.
	 */
	public static void overrideFont(final Context context,
			final String defaultFontNameToOverride, final String customFontFileNameInAssets) {
		try {
			final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(),
					customFontFileNameInAssets);

			final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
			defaultFontTypefaceField.setAccessible(true);
			defaultFontTypefaceField.set(null, customFontTypeface);
		} catch (final Exception e) {
			Log.e(App.TAG, "Can not set custom font ");
		}
	}

	/**
	 * Each entry is an "@"-separated record that needs at least twelve fields. The TreeSet orders
	 * the entries with MyComparator and drops any entry it judges equal to one already added.
	 */
	public static JSONArray sortStringExchange(String data[]) {
		JSONArray jSortedStrArr = new JSONArray();
		try {
			TreeSet<String> tiles = new TreeSet<String>(new MyComparator());

			for (int i = 0; i < data.length; i++) {
				// Concatenating with "" turns a null entry into the text "null" instead of
				// failing.
				tiles.add("" + data[i]);
			}
			for (String show : tiles) {
				JSONObject jObj = new JSONObject();
				// A record with fewer than twelve fields throws here. The catch then returns only
				// the objects added before that record.
				String[] temp = show.split("\\@");
				jObj.put("Symbol", temp[0]); // scripcode
				jObj.put("scripName", temp[11]);// scriptname
				jObj.put("Price", temp[3]); // last
				jObj.put("change", temp[4]);// chg
				jObj.put("PecrChange", temp[5]); // persentChg
				jObj.put("oldBuyPrice", "");
				jObj.put("oldSellPrice", "");
				jObj.put("BuyPrice", temp[7]); // BuyPrice
				jObj.put("BuyQty", temp[8]);
				jObj.put("SellPrice", temp[9]);
				jObj.put("SellQty", temp[10]);
				jObj.put("Volume", temp[6]);
				jSortedStrArr.put(jObj);
			}
			return jSortedStrArr;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities):" + e.toString());
			return jSortedStrArr;
		}
	}

	/**
	 * Writes synchronously with commit. The result is true in every case, even when the write
	 * failed and was logged.
	 */
	public static boolean saveToggleState(boolean isOn, Context context, String key) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(key, isOn);
			edit.commit();

		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.saveToggleState):" + e.toString());
		}
		return true;

	}

	/**
	 * On an exception this returns false, not defaultValue.
	 */
	public static boolean getToggleState(Context context, String key, boolean defaultValue) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getBoolean(key, defaultValue);

		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getToggleState):" + e.toString());
			return false;
		}

	}

	/**
	 * Reads the counter that saveBadgeCount stores under the same "badgecount" key. It is 0 when
	 * the key was never written.
	 */
	public static int getbadgecount(Context context) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getInt("badgecount", 0);

		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getbadgecount):" + e.toString());
			return 0;
		}

	}

	public static void saveBadgeCount(Context context, int count) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("badgecount", count);
			edit.commit();

		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.saveBadgeCount):" + e.toString());
		}

	}

	/**
	 * Puts notiString in front of the file's existing text, with a "|" between them. For example,
	 * a file holding "b|c" and a notiString of " a " becomes "a|b|c". An empty file just gets the
	 * trimmed string.
	 */
	public static void filewrite(final String FileName, final Context context, String notiString) {

		try {
			String save_string = "";
			File file = createFile(FileName);
			if (file != null) {
				FileInputStream fIn = new FileInputStream(file);
				// available() is taken as the whole file length, so the file is read in one
				// buffer.
				int size = fIn.available();
				if (size == 0) {
					save_string = save_string + notiString.trim();
					fIn.close();
				} else {
					byte[] buffer = new byte[size];
					fIn.read(buffer, 0, size);
					String data = new String(buffer);
					fIn.close();
					save_string = notiString.trim() + "|" + data;
				}
			}

			// Overwrites the file with the combined text instead of appending to it.
			FileOutputStream fOut = new FileOutputStream(file);
			fOut.write(save_string.getBytes("UTF-8"));
			fOut.close();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.filewrite):" + printErrorStack(e));
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTodaysDate() {
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en_US"));
			return sdf.format(c.getTime());
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getTodaysDate):" + e.toString());
			return "";
		}
	}

	public static String getDateTime() {
		try {
			final String DATE_FORMAT_NOW = "dd MMM yy";
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			return sdf.format(c.getTime());
		} catch (Exception e) {
			Log.d(App.TAG, "getDateTime : " + printErrorStack(e));
			return "";
		}
	}

	public static String getTime() {
		try {
			// SSSSSS prints milliseconds zero-padded to six digits, so 45 ms gives "000045". hh is
			// the 12-hour clock with no AM/PM marker.
			final String DATE_FORMAT_NOW = "hh:mm:ss.SSSSSS";
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			return sdf.format(c.getTime());
		} catch (Exception e) {
			Log.d(App.TAG, "getDateTime : " + printErrorStack(e));
			return "";
		}
	}

	public static void cancelNotification(Context ctx, int notifyId) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
			nMgr.cancel(notifyId);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.cancelNotification):" + e.toString());
		}
	}

	public static void cancelAllNotification(Context ctx) {
		try {

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
			nMgr.cancelAll();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.cancelAllNotification):" + e.toString());

		}

	}

	/**
	 * Returns null when the key is absent, but "" when an exception occurs.
	 */
	public static String getString(Context context, String key) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(key, null);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getString):" + e.toString());
			return "";
		}
	}

	public static void saveString(Context context, String key, String valText) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, valText);
			edit.commit();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getString):" + e.toString());
		}
	}

	/**
	 * Returns the value it stored so a caller can chain it. It returns "" if storing failed.
	 */
	public static String saveResponce(Context context, String key, String valText) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, valText);
			edit.commit();
			return valText;

		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.saveResponce):" + e.toString());
			return "";
		}

	}

	/**
	 * Same lookup as getString: null for a missing key, "" on an exception.
	 */
	public static String getResponce(Context context, String key) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(key, null);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getResponce):" + e.toString());
			return "";
		}
	}

	/**
	 * Goes through createFile first, so the folder and file exist, then truncates the file to zero
	 * bytes.
	 */
	public static void clearFileContent(String fileName) {
		try {
			File file = createFile(fileName);
			FileOutputStream fOut = new FileOutputStream(file);
			fOut.write("".getBytes("UTF-8"));
			fOut.close();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.clearFileContent):" + e.toString());
		}
	}

	/**
	 * Returns "" when the file is missing, empty or unreadable. Read errors are logged instead of
	 * thrown.
	 */
	public static String readFileFromInternalStorage(String FileName, Context context) {

		String result = "";
		File file = createFile(FileName);

		if (file != null) {
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				int size = fileInputStream.available();
				if (size == 0) {
					fileInputStream.close();
				} else {
					byte[] buffer = new byte[size];
					fileInputStream.read(buffer, 0, size);
					result = new String(buffer);
					fileInputStream.close();
				}
			} catch (FileNotFoundException e) {
				Log.e(App.TAG, "Error(Utilities.readFileFromInternalStorage1):" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(App.TAG, "Error(Utilities.readFileFromInternalStorage2):" + e.toString());
				e.printStackTrace();
			}
		}

		return result;

	}

	/**
	 * mkdir creates only one level, so this needs the external storage root to exist. The File is
	 * returned whether it was just created or already existed. It is null only if an exception
	 * occurred.
	 */
	public static File createFile(String FileName) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "bseindia");
			File file;
			if (folder.exists()) {
				file = new File(folder, FileName);
				if (file.exists()) {
				} else
					file.createNewFile();
			} else {
				folder.mkdir();
				file = new File(folder, FileName);
				if (file.exists()) {
				} else
					file.createNewFile();
			}
			return file;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.createFile):" + e.toString());
			return null;
		}
	}

	/**
	 * Works on fileName plus ".txt" in the external storage root, not in the app folder. If the
	 * file does not exist, the call only creates it and the content passed in is not written. Each
	 * written line starts with the timestamp from getTime.
	 */
	public static void appendFile(String content, String fileName) throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		File logFile = new File(dir, fileName + ".txt");
		if (logFile.exists()) {
			FileOutputStream fileOutputStream = null;
			try {
				// Opening in append mode keeps the earlier lines. A write failure is swallowed
				// here.
				fileOutputStream = new FileOutputStream(logFile, true);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutputStream);
				myOutWriter.append(getTime() + " " + content + "\n");
				myOutWriter.close();
				fileOutputStream.close();
			} catch (Exception e) {
			}
		} else
			logFile.createNewFile();
	}

	public static String getAndroidID() {
		return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Prefers the telephony device id and falls back to the secure ANDROID_ID, then to "not
	 * available". The result is also stored in GlobalVariables.MOB_IMEI_Num for other code to
	 * read. If an exception occurs, it returns "" and leaves that global unchanged.
	 */
	public static String getDeviceID(TelephonyManager tm) {
		try {
			String deviceId;
			if (tm.getDeviceId() != null) {
				deviceId = tm.getDeviceId();
			} else {
				deviceId = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (deviceId == null)
				deviceId = "not available";
			// Save Mobile ID
			tm.getPhoneType();
			GlobalVariables.MOB_IMEI_Num = deviceId;
			Log.d(App.TAG + "1", " GlobalVariables.MOB_IMEI_Num : " + "UNKNOWN: ID=" + deviceId);
			return deviceId;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getDeviceID):" + e.toString());
			return "";
		}
	}

	/**
	 * Takes the part before the first space, split on "/". For example, "a/b/c rest" gives
	 * "c-a-b". Fewer than three parts make the index throw, and the catch returns "".
	 */
	public static String getDate(String date) {
		String finalDate = "";
		if (date == null) {
			return "";
		}
		try {
			String time[] = date.split(" ");
			String date_temp[] = time[0].split("\\/");
			finalDate = date_temp[2] + "-" + date_temp[0] + "-" + date_temp[1];
			return finalDate;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getDate):" + e.toString());
			return "";
		}
	}

	/**
	 * The input pattern is parsed with the default locale and the output is formatted in
	 * Locale.US. A null dateString throws before the empty check can return. A parse failure gives
	 * "".
	 */
	public static String getFormatedDate(String inFormate, String outFormate, String dateString) {
		if (dateString.isEmpty()) {
			return "";
		}
		SimpleDateFormat testFormater = new SimpleDateFormat(inFormate);
		try {
			Date date = testFormater.parse(dateString);
			return new SimpleDateFormat(outFormate, Locale.US).format(date);
		} catch (ParseException e) {
			return "";
		}
	}

	public static String getDate() {
		try {
			final String DATE_FORMAT_NOW = "dd MMM yyyy hh:mm aa";
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			return sdf.format(c.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * mkdir is not mkdirs, so the parent folder must already exist. Its boolean result is ignored,
	 * and the method returns true unless an exception is thrown.
	 */
	public static boolean createFolder(String folderName) {
		try {
			new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "bseindia/" + folderName).mkdir();
			return true;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.createFolder):" + e.toString());
			return false;
		}
	}

	/**
	 * Saves the bitmap as name plus ".png" in the subfolder, deleting any older file of that name
	 * first. PNG is lossless, so the quality value 100 has no effect. Returns true only after the
	 * stream has been closed without an error.
	 */
	public static boolean createFile(String name, Bitmap logoImg, String folderName) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "bseindia/"
					+ folderName);
			File file;
			if (folder.exists()) {
				file = new File(folder, name + ".png");
				if (file.exists()) {
					file.delete();
				}
			} else {
				folder.mkdir();
				file = new File(folder, name + ".png");
			}
			FileOutputStream out = new FileOutputStream(file);
			logoImg.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			Log.e(App.TAG, "Error(Utilities.createFile1):" + e.toString());
		} catch (IOException e) {
			Log.e(App.TAG, "Error(Utilities.createFile2):" + e.toString());
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.createFile3):" + e.toString());
		}
		return false;
	}

	/**
	 * Besides answering whether the PNG exists, this decodes it and shows it in load_logo as a
	 * side effect. It returns true only when both the folder and the file are found.
	 */
	public static boolean isFileExist(String name, ImageView load_logo, String folderName) {
		try {
			Bitmap myBitmap;
			File root = Environment.getExternalStorageDirectory();
			File folder = new File(root.getAbsolutePath(), "bseindia/" + folderName);
			if (folder.exists()) {
				File file = new File(folder, name + ".png");
				if (file.exists()) {
					myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					load_logo.setImageBitmap(myBitmap);
					return true;
				} else
					return false;
			} else
				return false;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.isFileExist):" + e.toString());
		}
		return false;
	}

	/**
	 * Deletes only direct children, so a non-empty subfolder stays and the final delete of the
	 * folder then fails quietly. The result is still true. A null child list throws, and the catch
	 * returns false.
	 */
	public static boolean deleteFolder(String folderName) {
		try {
			File root = Environment.getExternalStorageDirectory();
			File folder = new File(root.getAbsolutePath(), "bseindia/" + folderName);
			if (folder.isDirectory()) {
				String[] children = folder.list();
				for (int i = 0; i < children.length; i++) {
					new File(folder, children[i]).delete();
				}
			}
			folder.delete();
			return true;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.deleteFolder):" + e.toString());
		}
		return false;
	}

	/**
	 * Empties and removes the ten fixed subfolders, then recreates folderName. If folderName is
	 * one of the ten, it comes back empty.
	 */
	public static boolean deleteExceptFolder(String folderName) {
		String[] languageArr = { "en", "mr", "gj", "hn", "tm", "bn", "or", "ml", "tg", "kn" };
		try {
			for (int i = 0; i < languageArr.length; i++) {
				deleteFolder(languageArr[i]);
			}
			createFolder(folderName);
			return true;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.deleteExceptFolder):" + e.toString());
		}
		return false;
	}

	/**
	 * Unlike getString, a missing key gives "" here. This method uses the application context
	 * instead of a caller-supplied one.
	 */
	public static String getFromSharedPreferences(String key) {
		String value = "";
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
			value = sharedPreferences.getString(key, "");
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.getFromSharedPreferences):" + e.toString());
		}
		return value;
	}

	public static void setToSharedPreferences(String key, String value) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.setToSharedPreferences):" + e.toString());
		}
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value. So round(2.675, 2) gives 2.67, because
	 * 2.675 is stored slightly below that value. A negative precision throws
	 * IllegalArgumentException.
	 */
	public static double round(double unrounded, int precision) {
		if (precision < 0) {
			throw new IllegalArgumentException();
		}
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, RoundingMode.HALF_UP);
		return rounded.doubleValue();
	}

	String mArray[];

	/**
	 * Checks only the top level of the app folder and does not create anything.
	 */
	public static boolean isFileExist(String FileName) {
		try {
			File root = Environment.getExternalStorageDirectory();
			File folder = new File(root.getAbsolutePath(), "bseindia");
			if (folder.exists()) {
				File file = new File(folder, FileName);
				if (file.exists()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Utilities.isFileExist):" + e.toString());
		}
		return false;
	}

	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager;
			connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Returns true only when there is an active network that reports being connected. No
			// active network gives false.
			return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
		} catch (Exception e) {
			Log.e(App.TAG, "Error(Splash.isNetworkAvailable):" + printErrorStack(e));
		}
		return false;
	}

	/**
	 * Sorts the elements by the string value under keyname, ignoring case. Collections.sort is
	 * stable, so equal keys keep their input order. If an element's value is not a String, the
	 * cast throws inside the sort, and the catch then returns the still-empty array.
	 */
	public static JSONArray sortJsonArray(JSONArray jsonArr, final String keyname) {
		JSONArray sortedJsonArray = null;
		try {
			sortedJsonArray = new JSONArray();
			List<JSONObject> jsonValues = new ArrayList<JSONObject>();
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					jsonValues.add(jsonArr.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Collections.sort(jsonValues, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					String valA = new String();
					String valB = new String();
					try {
						valA = (String) a.get(keyname);
					} catch (JSONException e) {
						// missing keys compare as empty strings
					}
					try {
						valB = (String) b.get(keyname);
					} catch (JSONException e) {
						// missing keys compare as empty strings
					}
					return valA.compareToIgnoreCase(valB);
				}
			});
			for (int i = 0; i < jsonArr.length(); i++) {
				sortedJsonArray.put(jsonValues.get(i));
			}
		} catch (Exception e) {
			Log.d(App.TAG, "sortJsonArray : " + printErrorStack(e));
		}
		return sortedJsonArray;
	}

	/**
	 * Parses the string, moves it back by exactly one year with the deprecated setYear and formats
	 * it with the second pattern. Because the lenient calendar shifts the date, a 29 February
	 * becomes 1 March. On a parse failure, the concatenation returns the text "null".
	 */
	public static String getDateByFormate(String dateStr_stringToBeParsed, String stringParseFormate, String expectedReturnFormate) {
		String dateTimeStr = null;
		SimpleDateFormat sdf = new SimpleDateFormat(stringParseFormate);
		try {
			Date date = sdf.parse(dateStr_stringToBeParsed);
			date.setYear(date.getYear() - 1);
			SimpleDateFormat sdf2 = new SimpleDateFormat(expectedReturnFormate);
			dateTimeStr = sdf2.format(date);
		} catch (ParseException e) {
			Log.e(App.TAG, "Error(Utilities.getDateByFormate):" + e.toString());
			e.printStackTrace();
		}
		return dateTimeStr + "";
	}

	/**
	 * Accepts only values within the int range, with an optional sign and no spaces. "2147483648",
	 * " 5" and null all give false.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Maps a zero-based month index, as Calendar.MONTH uses, to a three-letter English name. Any
	 * other text gives "", and a null argument throws from the switch.
	 */
	public static String convertmon(String mon) {
		String returnMon = "";
		switch (mon) {
		case "0":
			returnMon = "Jan";
			break;
		case "1":
			returnMon = "Feb";
			break;
		case "2":
			returnMon = "Mar";
			break;
		case "3":
			returnMon = "Apr";
			break;
		case "4":
			returnMon = "May";
			break;
		case "5":
			returnMon = "Jun";
			break;
		case "6":
			returnMon = "Jul";
			break;
		case "7":
			returnMon = "Aug";
			break;
		case "8":
			returnMon = "Sep";
			break;
		case "9":
			returnMon = "Oct";
			break;
		case "10":
			returnMon = "Nov";
			break;
		case "11":
			returnMon = "Dec";
			break;
		}
		return returnMon;
	}

	/**
	 * Counts full years from first to last. For example, a first date of 10 March and a last date
	 * of 9 March one year later give 1, minus 1 for the earlier day, so 0. The time of day is
	 * ignored, and a last date before first gives a negative count.
	 */
	public static int getDiffYears(Date first, Date last) {
		Calendar a = getCalendar(first);
		Calendar b = getCalendar(last);
		int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
			diff--;
		}
		return diff;
	}

	/**
	 * Uses the US locale so the week and calendar rules do not follow the device's settings.
	 */
	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		return cal;
	}

	/**
	 * Example: "1234.5" gives "1,234.50". Empty input gives "-". The value passes through double,
	 * so large values keep their digits: "12345678.91" gives "12,345,678.91".
	 */
	public static String getFloatFormatedText(String data) {
		if (data.length() == 0) {
			return "-";
		}
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.US);
		// Non-numeric text throws NumberFormatException back to the caller. Null throws at the
		// length check above.
		formatter.format("%,.2f", Double.parseDouble(data));
		return builder.toString();
	}

	/**
	 * Commas already in the input are removed first, so the result is the same for "1,234,567" and
	 * "1234567".
	 */
	public static String rupeeFormat(String value) {
		if (value.length() == 0) {
			return "-";
		}
		Log.v("", "value " + value);
		String result = "";

		value = value.replace(",", "");

		char lastDigit;
		String decimalPart = "";
		boolean isContainDecimalPart = false;

		if (value.contains(".")) {
			Log.v("", "value.contains. " + value);
			isContainDecimalPart = true;
			// digits after the point; the point itself is added back below
			decimalPart = value.substring(value.indexOf(".") + 1);
			value = value.substring(0, value.indexOf("."));
		}
		
		// An integer part that is empty, such as the one in ".5", makes charAt throw here.
		lastDigit = value.charAt(value.length() - 1);
		int counter = 0;

		// Indian grouping: the last digit stays apart, then commas every two digits
		for (int i = value.length() - 1 - 1; i >= 0; i--) {
			result = value.charAt(i) + result;
			counter++;
			// Trace for "1234567.89": the integer part is "1234567" and "7" is held back. The rest
			// is built from the right as "6", ",56", "34,56", ",34,56", "2,34,56", "12,34,56",
			// with no comma before index 0. The method then returns "12,34,567.89".
			if (counter % 2 == 0 && i > 0) {
				result = "," + result;
			}
		}
		if(isContainDecimalPart)
			return result + lastDigit + "." + decimalPart;
		else
			return result + lastDigit;
	}
	
	/**
	 * The second argument is the entire format pattern, so "%,.3f" applied to "1234.5" gives
	 * "1,234.500". The value goes through float, which holds only about seven significant decimal
	 * digits, so large values lose their trailing digits.
	 */
	public static String getFloatFormatedText(String data, String precesinPoints) {
		if (data.length() == 0) {
			return "-";
		}
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.US);
		formatter.format(precesinPoints, Float.parseFloat(data));
		return builder.toString();
	}

	/**
	 * There is no empty-input guard here, unlike the float variants. Both "" and values outside
	 * the int range throw NumberFormatException. For example, "1234567" gives "1,234,567".
	 */
	public static String getIntegerFormatedText(String data) {
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.US);
		formatter.format("%,d", Integer.parseInt(data));
		return builder.toString();
	}
}
