/*
 * Gives null-tolerant access to org.json trees and maps JSON onto plain Java objects by
 * reflection. String parsers strip a leading byte-order mark before building a JSONObject or
 * JSONArray. Typed put and get wrappers skip null containers and empty keys, log JSONExceptions
 * instead of throwing, and fall back to defaults. getObjectEx walks dotted paths such as "a.0.b"
 * through objects and arrays, and the Ex getters, formatValue and the reflective fromJson mapper
 * are all built on it. Type coercion for every getter goes through the nested JSON helper class.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no state is kept between calls apart from the logger. Failures are
 * logged and reported as null, a default value or an unchanged target.
 */
public class JSONUtils {
	/**
	 * Shared by every catch block, and by formatValue for its trace output.
	 */
	private static Logger Log = Logger.getLogger(JSONUtils.class);

	public static JSONObject string2JSONObject(String str) {
		JSONObject temp = null;
		// A leading U+FEFF byte-order mark, common in files saved as UTF-8 with BOM, would make
		// the parser reject text that is otherwise valid.
		if (!TextUtils.isEmpty(str) && str.startsWith("\ufeff")) {
			str = str.substring(1);
		}
		// Only text whose trimmed form is wrapped in braces reaches the parser; anything else
		// returns null without logging. A parse failure is logged and also returns null.
		if (!TextUtils.isEmpty(str) && str.trim().startsWith("{") && str.trim().endsWith("}")) {
			try {
				temp = new JSONObject(str);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return temp;
	}

	public static JSONArray string2JSONArray(String str) {
		JSONArray temp = null;
		if (!TextUtils.isEmpty(str) && str.startsWith("\ufeff")) {
			str = str.substring(1);
		}
		// Unlike string2JSONObject there is no bracket pre-check, so any non-empty text is handed
		// to the parser, and a failure is logged and returns null.
		if (!TextUtils.isEmpty(str)) {
			try {
				temp = new JSONArray(str);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return temp;
	}

	public static void put(JSONObject json, String key, String value) {
		// A null object or an empty key makes the call a silent no-op; the same guard is used by
		// every JSONObject put overload below.
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONObject json, String key, int value) {
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONObject json, String key, boolean value) {
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONObject json, String key, long value) {
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONObject json, String key, double value) {
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONObject json, String key, float value) {
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				// The float is widened explicitly; 0.1f is stored as 0.10000000149011612, and NaN
				// or infinity raise a JSONException that is only logged.
				json.put(key, (double) value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONObject json, String key, Object value) {
		if (json != null && !TextUtils.isEmpty(key)) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, int index, String value) {
		if (array != null) {
			try {
				// A non-negative index writes at that slot through JSONArray.put(int, ...), while
				// a negative one appends. The single-value overloads below pass -1 to get the
				// append path.
				if (index >= 0) {
					array.put(index, value);
				} else {
					array.put(value);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, String value) {
		// Appends, because -1 selects the append branch.
		put(array, -1, value);
	}

	public static void put(JSONArray array, int index, int value) {
		if (array != null) {
			try {
				if (index >= 0) {
					array.put(index, value);
				} else {
					array.put(value);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, int value) {
		put(array, -1, value);
	}

	public static void put(JSONArray array, int index, boolean value) {
		if (array != null) {
			try {
				if (index >= 0) {
					array.put(index, value);
				} else {
					array.put(value);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, boolean value) {
		put(array, -1, value);
	}

	public static void put(JSONArray array, int index, long value) {
		if (array != null) {
			try {
				if (index >= 0) {
					array.put(index, value);
				} else {
					array.put(value);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, long value) {
		put(array, -1, value);
	}

	public static void put(JSONArray array, int index, double value) {
		if (array != null) {
			try {
				if (index >= 0) {
					array.put(index, value);
				} else {
					array.put(value);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, double value) {
		put(array, -1, value);
	}

	public static void put(JSONArray array, int index, Object value) {
		if (array != null) {
			try {
				if (index >= 0) {
					array.put(index, value);
				} else {
					array.put(value);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void put(JSONArray array, Object value) {
		put(array, -1, value);
	}

	public static String getString(JSONObject json, String key) {
		String temp = null;
		if (json != null && !TextUtils.isEmpty(key)) {
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// returns null rather than the text "null". Numbers come back in their string form
			// through optString.
			if (!json.isNull(key)) {
				temp = json.optString(key);
			}
		}
		return temp;
	}

	public static String getString(JSONObject json, String key, String defaultvalue) {
		String temp = defaultvalue;
		if (json != null && !TextUtils.isEmpty(key)) {
			if (!json.isNull(key)) {
				// The key is known to be present and non-null here, so defaultvalue only matters
				// on the guarded path above.
				temp = json.optString(key, defaultvalue);
			}
		}
		return temp;
	}

	public static int getInt(JSONObject json, String key, int defaultvalue) {
		int temp = defaultvalue;
		if (json != null && !TextUtils.isEmpty(key)) {
			if (!json.isNull(key)) {
				Object o = json.opt(key);
				if (o != null) {
					// Coercion follows JSON.toInteger: 4.7 and "4.7" both give 4, and values it
					// cannot convert, such as booleans, leave defaultvalue.
					Integer integer = JSON.toInteger(o);
					if (integer != null) {
						temp = integer;
					}
				}
			}
		}
		return temp;
	}

	public static float getFloat(JSONObject json, String key, float defaultvalue) {
		float temp = defaultvalue;
		if (json != null && !TextUtils.isEmpty(key)) {
			// There is no isNull guard, but an explicit JSON null comes back as JSONObject.NULL,
			// which is neither a Number nor a String, so toFloat yields null and the default is
			// kept.
			Object o = json.opt(key);
			if (o != null) {
				Float f = JSON.toFloat(o);
				if (f != null) {
					temp = f;
				}
			}
		}
		return temp;
	}

	public static long getLong(JSONObject json, String key, long defaultvalue) {
		long temp = defaultvalue;
		if (json != null && !TextUtils.isEmpty(key)) {
			if (!json.isNull(key)) {
				Object o = json.opt(key);
				if (o != null) {
					Long l = JSON.toLong(o);
					if (l != null) {
						temp = l;
					}
				}
			}
		}
		return temp;
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultvalue) {
		boolean temp = defaultvalue;
		if (json != null && !TextUtils.isEmpty(key)) {
			if (!json.isNull(key)) {
				// optBoolean only accepts booleans and the strings "true"/"false"; any other
				// present value gives false, not defaultvalue.
				temp = json.optBoolean(key);
			}
		}
		return temp;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject temp = null;
		if (json != null && !TextUtils.isEmpty(key)) {
			// Accepts a nested JSONObject or a string that parses as one, so {"k":"{\"a\":1}"}
			// also yields an object; any other value gives null.
			temp = JSON.toJSONObject(json.opt(key));
		}
		return temp;
	}

	public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultvalue) {
		JSONObject temp = defaultvalue;
		// defaultvalue is returned only when no object could be produced for the key.
		temp = getJSONObject(json, key);
		if (temp == null) {
			temp = defaultvalue;
		}
		return temp;
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray temp = null;
		if (json != null && !TextUtils.isEmpty(key)) {
			temp = JSON.toJSONArray(json.opt(key));
		}
		return temp;
	}

	public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultvalue) {
		JSONArray temp = defaultvalue;
		temp = getJSONArray(json, key);
		if (temp == null) {
			temp = defaultvalue;
		}
		return temp;
	}

	public static Object getObject(JSONObject json, String key) {
		Object temp = null;
		if (json != null && !TextUtils.isEmpty(key)) {
			// Unlike the array version, an explicit JSON null is returned as JSONObject.NULL
			// rather than null.
			temp = json.opt(key);
		}
		return temp;
	}

	public static String getString(JSONArray array, int index) {
		String temp = null;
		// Out-of-range or negative indexes return null instead of throwing.
		if (array != null && index >= 0 && index < array.length()) {
			if (!array.isNull(index)) {
				temp = array.optString(index);
			}
		}
		return temp;
	}

	public static String getString(JSONArray array, int index, String defaultvalue) {
		String temp = defaultvalue;
		if (array != null && index >= 0 && index < array.length()) {
			if (!array.isNull(index)) {
				// Present elements are converted with optString, so defaultvalue is used only for
				// missing or null slots.
				temp = array.optString(index);
			}
		}
		return temp;
	}

	public static int getInt(JSONArray array, int index, int defaultvalue) {
		int temp = defaultvalue;
		if (array != null && index >= 0 && index < array.length()) {
			if (!array.isNull(index)) {
				// A present element that optInt cannot coerce yields 0, not defaultvalue.
				temp = array.optInt(index);
			}
		}
		return temp;
	}
	public static boolean getBoolean(JSONArray array, int index,boolean defaultvalue){
		boolean temp = defaultvalue;
		if (array != null && index >= 0 && index < array.length()) {
			if (!array.isNull(index)) {
				temp = array.optBoolean(index);
			}
		}
		return temp;
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		JSONObject temp = null;
		if (array != null && index >= 0 && index < array.length()) {
			// As with the object getter, a string element holding array-free object text such as
			// "{\"a\":1}" is parsed into an object.
			temp = JSON.toJSONObject(array.opt(index));
		}
		return temp;
	}

	public static JSONArray getJSONArray(JSONArray array, int index) {
		JSONArray temp = null;
		if (array != null && index >= 0 && index < array.length()) {
			temp = JSON.toJSONArray(array.opt(index));
		}
		return temp;
	}

	public static long getLong(JSONArray array, int index, long defaultvalue) {
		long temp = defaultvalue;
		if (array != null && index >= 0 && index < array.length()) {
			if (!array.isNull(index)) {
				temp = array.optLong(index);
			}
		}
		return temp;
	}

	public static Object getObject(JSONArray array, int index) {
		Object temp = null;
		if (array != null && index >= 0 && index < array.length()) {
			if (!array.isNull(index)) {
				temp = array.opt(index);
			}
		}
		return temp;
	}

	// Resolves a dotted path; numeric segments index into the current array.
	public static Object getObjectEx(JSONObject json, JSONArray array, String path) {
		Object temp = null;
		if ((json != null || array != null) && !TextUtils.isEmpty(path)) {
			if (!path.contains(".")) {
				if (path.matches("\\d+") && array != null) {
					temp = getObject(array, Integer.valueOf(path));
				} else if (json != null) {
					temp = getObject(json, path);
				}
			} else {
				String[] keys = path.split("\\.");
				for (int i = 0; i < keys.length; i++) {
					if (!TextUtils.isEmpty(keys[i])) {
						// The kind of container to enter is chosen by peeking at the next segment,
						// since only a digit segment can index an array.
						if (i < keys.length - 1 && !TextUtils.isEmpty(keys[i + 1]) && keys[i + 1].matches("\\d+")) {
							if (keys[i].matches("\\d+")) {
								if (array != null) {
									array = getJSONArray(array, Integer.valueOf(keys[i]));
								} else {
									// A digit segment with no current array has nothing to index,
									// so the walk stops and the result stays null.
									break;
								}
							} else {
								array = getJSONArray(json, keys[i]);
							}
						} else if (i < keys.length - 1) {
							if (keys[i].matches("\\d+")) {
								if (array != null) {
									json = getJSONObject(array, Integer.valueOf(keys[i]));
								} else {
									break;
								}
							} else {
								json = getJSONObject(json, keys[i]);
							}
						} else {
							if (keys[i].matches("\\d+")) {
								if (array != null) {
									temp = getObject(array, Integer.valueOf(keys[i]));
								}
							} else {
								temp = getObject(json, keys[i]);
							}
						}
					} else {
						break;
					}
				}
			}
		}
		return temp;
	}

	public static String formatValue(JSONObject json, JSONArray array, String formatString) {
		String temp = null;
		if ((json != null || array != null) && !TextUtils.isEmpty(formatString)) {
			// Placeholders are $key$ pairs whose key may hold letters, digits, commas, dots,
			// underscores and '@'; the commas in the class are literal characters, not separators.
			// Each key is resolved with getObjectEx, so "$user.name$" reads a nested value.
			Pattern pat = Pattern.compile("(?:\\$){1}([a-z,A-Z,0-9,._@]+)(?:\\$){1}");
			Matcher mc = pat.matcher(formatString);
			int position = 0;
			temp = "";
			Log.info("formatValue()formatString=" + formatString);
			while (mc.find()) {
				// This slice runs from the end of the previous match through the current one.
				// Because find returns the earliest next match, replaceFirst on the slice hits
				// exactly this placeholder. Tracing "Hi $name$!" with name "Bo": the slice is "Hi
				// $name$", it becomes "Hi Bo", and the trailing "!" is appended after the loop.
				String tempStr = formatString.substring(position, mc.end());
				String key = mc.group(1);
				String value = JSON.toString(getObjectEx(json, array, key));
				Log.info("formatValue()key,value=(" + "$" + key + "$" + "," + value + ")");
				// A missing key becomes an empty string. quoteReplacement keeps '$' or '\' inside
				// the value from being read as group references. A JSON null found by key prints
				// as "null", because JSONObject.NULL is passed through String.valueOf.
				temp += tempStr.replaceFirst("(?:\\$){1}([a-z,A-Z,0-9,._@]+)(?:\\$){1}", value == null ? "" : Matcher.quoteReplacement(value));
				position = mc.end();
			}
			// When nothing matched, position stays 0 and the input is returned unchanged.
			if (position > 0) {
				temp += formatString.substring(position);
			} else {
				temp = formatString + "";
			}
		}
		return temp;
	}

	public static Object getObjectEx(JSONObject json, String path) {
		return getObjectEx(json, null, path);
	}

	public static String formatValue(JSONObject json, String formatString) {
		return formatValue(json, null, formatString);
	}

	public static String getStringEx(JSONObject json, String path) {
		// Any value type is turned into text, so a nested object yields its JSON string.
		return JSON.toString(getObjectEx(json, path));
	}

	public static String getStringEx(JSONObject json, String path, String defaultvalue) {
		String str = JSON.toString(getObjectEx(json, path));
		if (str == null) {
			str = defaultvalue;
		}
		return str;
	}

	public static int getIntEx(JSONObject json, String path, int defaultvalue) {
		int temp = defaultvalue;
		// Uses the same coercion as getInt; a path that misses or a value that cannot be converted
		// keeps defaultvalue.
		Integer inter = JSON.toInteger(getObjectEx(json, path));
		if (inter != null) {
			temp = inter;
		}
		return temp;
	}

	public static double getDoubleEx(JSONObject json, String path, double defaultvalue) {
		double temp = defaultvalue;
		Double dou = JSON.toDouble(getObjectEx(json, path));
		if (dou != null) {
			temp = dou;
		}
		return temp;
	}

	public static float getFloatEx(JSONObject json, String path, float defaultvalue) {
		float temp = defaultvalue;
		Float dou = JSON.toFloat(getObjectEx(json, path));
		if (dou != null) {
			temp = dou;
		}
		return temp;
	}

	public static boolean getBooleanEx(JSONObject json, String path, boolean defaultvalue) {
		boolean temp = defaultvalue;
		// Only real booleans and the case-insensitive strings "true"/"false" count; 1 or "yes"
		// keep defaultvalue.
		Boolean bool = JSON.toBoolean(getObjectEx(json, path));
		if (bool != null) {
			temp = bool;
		}
		return temp;
	}

	public static long getLongEx(JSONObject json, String path, long defaultvalue) {
		long temp = defaultvalue;
		Long lg = JSON.toLong(getObjectEx(json, path));
		if (lg != null) {
			temp = lg;
		}
		return temp;
	}

	public static JSONObject getJSONObjectEx(JSONObject json, String path) {
		return JSON.toJSONObject(getObjectEx(json, path));
	}

	public static JSONObject getJSONObjectEx(JSONObject json, String path, JSONObject defaultvalue) {
		JSONObject temp = defaultvalue;
		temp = JSON.toJSONObject(getObjectEx(json, path));
		if (temp == null) {
			temp = defaultvalue;
		}
		return temp;
	}

	public static JSONArray getJSONArrayEx(JSONObject json, String path) {
		return JSON.toJSONArray(getObjectEx(json, path));
	}

	public static JSONArray getJSONArrayEx(JSONObject json, String path, JSONArray defaultvalue) {
		JSONArray temp = defaultvalue;
		temp = JSON.toJSONArray(getObjectEx(json, path));
		if (temp == null) {
			temp = defaultvalue;
		}
		return temp;
	}

	public static Object getObjectEx(JSONArray array, String path) {
		// Passing a null object means that the first segment of a dotted path must be digits;
		// otherwise there is no object to read from and the result is null.
		return getObjectEx(null, array, path);
	}

	public static String formatValue(JSONArray array, String formatString) {
		return formatValue(null, array, formatString);
	}

	public static String getStringEx(JSONArray array, String path) {
		return JSON.toString(getObjectEx(array, path));
	}

	public static String getStringEx(JSONArray array, String path, String defaultvalue) {
		String str = JSON.toString(getObjectEx(array, path));
		if (str == null) {
			str = defaultvalue;
		}
		return str;
	}

	public static int getIntEx(JSONArray array, String path, int defaultvalue) {
		int temp = defaultvalue;
		Integer inter = JSON.toInteger(getObjectEx(array, path));
		if (inter != null) {
			temp = inter;
		}
		return temp;
	}

	public static double getDoubleEx(JSONArray array, String path, double defaultvalue) {
		double temp = defaultvalue;
		Double dou = JSON.toDouble(getObjectEx(array, path));
		if (dou != null) {
			temp = dou;
		}
		return temp;
	}

	public static float getFloatEx(JSONArray array, String path, float defaultvalue) {
		float temp = defaultvalue;
		Float dou = JSON.toFloat(getObjectEx(array, path));
		if (dou != null) {
			temp = dou;
		}
		return temp;
	}

	public static boolean getBooleanEx(JSONArray array, String path, boolean defaultvalue) {
		boolean temp = defaultvalue;
		Boolean bool = JSON.toBoolean(getObjectEx(array, path));
		if (bool != null) {
			temp = bool;
		}
		return temp;
	}

	public static long getLongEx(JSONArray array, String path, long defaultvalue) {
		long temp = defaultvalue;
		Long lg = JSON.toLong(getObjectEx(array, path));
		if (lg != null) {
			temp = lg;
		}
		return temp;
	}

	public static JSONObject getJSONObjectEx(JSONArray array, String path) {
		return JSON.toJSONObject(getObjectEx(array, path));
	}

	public static JSONObject getJSONObjectEx(JSONArray array, String path, JSONObject defaultvalue) {
		JSONObject temp = defaultvalue;
		temp = JSON.toJSONObject(getObjectEx(array, path));
		if (temp == null) {
			temp = defaultvalue;
		}
		return temp;
	}

	public static JSONArray getJSONArrayEx(JSONArray array, String path) {
		return JSON.toJSONArray(getObjectEx(array, path));
	}

	public static JSONArray getJSONArrayEx(JSONArray array, String path, JSONArray defaultvalue) {
		JSONArray temp = defaultvalue;
		temp = JSON.toJSONArray(getObjectEx(array, path));
		if (temp == null) {
			temp = defaultvalue;
		}
		return temp;
	}

	public static <T> ArrayList<T> fromJson(JSONArray array, Object arrayListObject, Class<T> classT) {
		ArrayList<T> temp = null;
		// A list passed in is reused and appended to without being cleared. It must be an
		// ArrayList for the cast to hold.
		if (arrayListObject == null) {
			temp = new ArrayList<T>();
		} else {
			temp = (ArrayList<T>) arrayListObject;
		}
		if (array != null && array.length() > 0 && classT != null) {
			for (int i = 0; i < array.length(); i++) {
				// Elements that are not objects, or that are empty objects, are skipped. A null
				// from a failed mapping is still added.
				JSONObject json = getJSONObject(array, i);
				if (json != null && json.length() > 0) {
					temp.add(fromJson(json, classT));
				}
			}
		}
		return temp;
	}

	public static <T> ArrayList<T> fromJson(JSONArray array, Object arrayListObject, Class<T> classT, Object... args) {
		ArrayList<T> temp = null;
		if (arrayListObject == null) {
			temp = new ArrayList<T>();
		} else {
			temp = (ArrayList<T>) arrayListObject;
		}
		if (array != null && array.length() > 0 && classT != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = getJSONObject(array, i);
				if (json != null && json.length() > 0) {
					// args are forwarded to every element's construction, so all elements are
					// built with the same constructor arguments.
					temp.add(fromJson(json, classT, args));
				}
			}
		}
		return temp;
	}

	public static <T> T fromJson(JSONObject json, Class<T> classT, Object... args) {
		if (json != null && json.length() > 0 && classT != null) {
			try {
				// The instance comes from ReflectionUtils.newObjectByClassName with the class name
				// and args, and is then filled by the three-argument fromJson. Any exception is
				// logged and turns into null.
				return fromJson(json, ReflectionUtils.newObjectByClassName(classT.getName(), args), classT);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return null;
	}

	public static <T> T fromJson(JSONObject json, Class<T> classT) {
		T temp = null;
		if (json != null && json.length() > 0 && classT != null) {
			try {
				// getConstructor finds only a public no-argument constructor; without one,
				// NoSuchMethodException is logged and null is returned.
				Constructor<T> classTconstructor = classT.getConstructor();
				temp = classTconstructor.newInstance();
				return fromJson(json, temp, classT);
			} catch (IllegalAccessException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (InstantiationException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (InvocationTargetException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (NoSuchMethodException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return temp;
	}

	/**
	 * Fills the given instance in place and returns it. A null instance returns null, and a null
	 * or empty json returns the instance untouched.
	 */
	public static <T> T fromJson(JSONObject json, Object object, Class<T> classT) {
		if (object == null) {
			return null;
		}
		if (json != null && json.length() > 0 && classT != null) {
			// A Payload target also keeps a reference to the whole source object in that field.
			if (object instanceof Payload) {
				((Payload) object).data_192830384948294821 = json;
			}
			// Declared fields cover every visibility but not inherited ones, while getFields adds
			// inherited public fields. Names already taken by a declared field are skipped, so a
			// subclass field hides the parent field of the same name.
			Field[] declaredFields = classT.getDeclaredFields();
			Field[] fields = classT.getFields();
			ArrayList<Field> arrayList = new ArrayList<Field>();
			for (Field field : declaredFields) {
				arrayList.add(field);
			}
			for (Field field : fields) {
				boolean contain = false;
				for (Iterator<Field> iterator = arrayList.iterator(); iterator.hasNext(); ) {
					Field f = iterator.next();
					if (f.getName().equals(field.getName())) {
						contain = true;
						break;
					}
				}
				if (!contain) {
					arrayList.add(field);
				}
			}
			for (Field field : arrayList) {
				SerializedName serializedName = field.getAnnotation(SerializedName.class);
				String[] resultKeys = null;
				// Candidate keys are the @SerializedName value first, then its alternates in
				// order. With no annotation, or an annotation that is empty in both parts, the
				// field name is used. Keys are resolved as dotted paths, so
				// @SerializedName("info.id") reads a nested value.
				if (serializedName != null) {
					String key = serializedName.value();
					String[] keys = serializedName.alternate();
					int i = 0;
					if (!TextUtils.isEmpty(key)) {
						resultKeys = new String[keys.length + 1];
						resultKeys[0] = key;
						i = 1;
					} else if (keys.length > 0) {
						resultKeys = new String[keys.length];
					}
					if (keys.length > 0) {
						for (String temp : keys) {
							resultKeys[i] = temp;
							i++;
						}
					}
				}
				if (resultKeys == null || resultKeys.length == 0) {
					resultKeys = new String[1];
					resultKeys[0] = field.getName();
				}
				for (String resultKey : resultKeys) {
					Object jsonObj = getObjectEx(json, resultKey);
					// The first key that gives a non-null value wins, even when that value is
					// JSONObject.NULL. For a String field that is stored as "null"; for an int
					// field the conversion gives null, and setting a primitive to null throws
					// IllegalArgumentException, which is caught and leaves the field as it was.
					if (jsonObj != null) {
						// The field type is compared by class name; every wrapper and primitive
						// pair is handled by the same converter.
						if (field.getType().getName().equals(String.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, JSON.toString(jsonObj));
								field.setAccessible(false);
							} catch (IllegalAccessException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().getName().equals(int.class.getName())
								|| field.getType().getName().equals(Integer.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, JSON.toInteger(jsonObj));
								field.setAccessible(false);
							} catch (IllegalAccessException | IllegalArgumentException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().getName().equals(double.class.getName())
								|| field.getType().getName().equals(Double.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, JSON.toDouble(jsonObj));
								field.setAccessible(false);
							} catch (IllegalAccessException | IllegalArgumentException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().getName().equals(long.class.getName())
								|| field.getType().getName().equals(Long.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, JSON.toLong(jsonObj));
								field.setAccessible(false);
							} catch (IllegalAccessException | IllegalArgumentException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().getName().equals(float.class.getName())
								|| field.getType().getName().equals(Float.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, JSON.toFloat(jsonObj));
								field.setAccessible(false);
							} catch (IllegalAccessException | IllegalArgumentException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().getName().equals(boolean.class.getName())
								|| field.getType().getName().equals(Boolean.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, JSON.toBoolean(jsonObj));
								field.setAccessible(false);
							} catch (IllegalAccessException | IllegalArgumentException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().getName().equals(JSONObject.class.getName())
								|| field.getType().getName().equals(JSONArray.class.getName())) {
							try {
								field.setAccessible(true);
								field.set(object, jsonObj);
								field.setAccessible(false);
							} catch (IllegalAccessException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().isArray() && jsonObj.getClass().getName().equals(JSONArray.class.getName())) {
							try {
								Class<?> arrayClass = field.getType().getComponentType();
								JSONArray jsonArray = (JSONArray) jsonObj;
								if (jsonArray.length() > 0) {
									Object arrayObject = java.lang.reflect.Array.newInstance(arrayClass, jsonArray.length());
									if (arrayClass.equals(String.class) || arrayClass.equals(Number.class) || arrayClass.equals(int.class) || arrayClass.equals(Integer.class)
											|| arrayClass.equals(double.class) || arrayClass.equals(Double.class) || arrayClass.equals(float.class) || arrayClass.equals(Float.class)
											|| arrayClass.equals(long.class) || arrayClass.equals(Long.class) || arrayClass.equals(boolean.class) || arrayClass.equals(Boolean.class)
											|| arrayClass.equals(JSONArray.class) || arrayClass.equals(JSONObject.class)) {
										for (int i = 0; i < jsonArray.length(); i++) {
											java.lang.reflect.Array.set(arrayObject, i, toArrayElement(getObject(jsonArray, i), arrayClass));
										}
									} else {
										for (int i = 0; i < jsonArray.length(); i++) {
											java.lang.reflect.Array.set(arrayObject, i, fromJson(getJSONObject(jsonArray, i), arrayClass));
										}
									}
									field.setAccessible(true);
									field.set(object, arrayObject);
									field.setAccessible(false);
								}
							} catch (Exception e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (field.getType().equals(List.class) && jsonObj.getClass().getName().equals(JSONArray.class.getName())) {
							try {
								field.setAccessible(true);
								List list = (List) field.get(object);
								if (list != null) {
									list.clear();
								} else {
									list = new ArrayList();
									field.set(object, list);
									field.setAccessible(false);
								}
								if (((JSONArray) jsonObj).length() > 0) {
									Type type = field.getGenericType();
									if (type instanceof ParameterizedType) {
										ParameterizedType parameterizedType = (ParameterizedType) type;
										Type[] types = parameterizedType.getActualTypeArguments();
										if (types.length > 0) {
											Class<?> arrayClass = (Class<?>) types[0];
											JSONArray jsonArray = (JSONArray) jsonObj;
											if (arrayClass.equals(String.class) || arrayClass.equals(Number.class) || arrayClass.equals(int.class) || arrayClass.equals(Integer.class)
													|| arrayClass.equals(double.class) || arrayClass.equals(Double.class) || arrayClass.equals(float.class) || arrayClass.equals(Float.class)
													|| arrayClass.equals(long.class) || arrayClass.equals(Long.class) || arrayClass.equals(boolean.class) || arrayClass.equals(Boolean.class)
													|| arrayClass.equals(JSONArray.class) || arrayClass.equals(JSONObject.class)) {
												for (int i = 0; i < jsonArray.length(); i++) {
													// add is called reflectively on the runtime list
													// class. Because of erasure, no element type check
													// happens at this point, which is why toArrayElement
													// converts numbers first.
													list.getClass().getMethod("add", Object.class).invoke(list, toArrayElement(getObject(jsonArray, i), arrayClass));
												}
											} else {
												for (int i = 0; i < jsonArray.length(); i++) {
													list.getClass()
															.getMethod("add", Object.class)
															.invoke(list, fromJson(getJSONObject(jsonArray, i), arrayClass));
												}
											}
										}
									}
								}
							} catch (Exception e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else if (jsonObj.getClass().getName().equals(JSONObject.class.getName()) && ((JSONObject) jsonObj).length() > 0) {
							try {
								field.setAccessible(true);
								Object object2 = field.get(object);
								if (object2 == null) {
									field.set(object, fromJson((JSONObject) jsonObj, field.getType()));
								} else {
									field.set(object, fromJson((JSONObject) jsonObj, object2, field.getType()));
								}
								field.setAccessible(false);
							} catch (IllegalAccessException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						// This break runs even when no type branch matched, so later alternate
						// keys are never tried once one key produced a value.
						break;
					}
				}
			}
			arrayList.clear();
			return (T) object;
		} else {
			return (T) object;
		}
	}

	/**
	 * org.json delivers numbers as whatever Number subtype it parsed, often Integer. Turning 3
	 * into 3.0 for a Double target, or into 3L for a Long target, lets it fit a wrapper array slot
	 * and keeps Lists of Double or Long holding the right type. Non-numbers and int, boolean or
	 * String targets pass through unchanged.
	 */
	private static Object toArrayElement(Object value, Class<?> type) {
		if (value instanceof Number) {
			if (type.equals(Double.class) || type.equals(double.class)) {
				return ((Number) value).doubleValue();
			} else if (type.equals(Long.class) || type.equals(long.class)) {
				return ((Number) value).longValue();
			} else if (type.equals(Float.class) || type.equals(float.class)) {
				return ((Number) value).floatValue();
			}
		}
		return value;
	}

	static class JSON {
		/**
		 * Throws for NaN and for either infinity, and returns any finite value unchanged.
		 */
		static double checkDouble(double d) throws JSONException {
			if (Double.isInfinite(d) || Double.isNaN(d)) {
				throw new JSONException("Forbidden numeric value: " + d);
			}
			return d;
		}

		/**
		 * Numbers never convert here; 1 gives null, as does any string other than a
		 * case-insensitive "true" or "false".
		 */
		static Boolean toBoolean(Object value) {
			if (value instanceof Boolean) {
				return (Boolean) value;
			} else if (value instanceof String) {
				String stringValue = (String) value;
				if ("true".equalsIgnoreCase(stringValue)) {
					return true;
				} else if ("false".equalsIgnoreCase(stringValue)) {
					return false;
				}
			}
			return null;
		}

		static Double toDouble(Object value) {
			if (value instanceof Double) {
				return (Double) value;
			} else if (value instanceof Number) {
				return ((Number) value).doubleValue();
			} else if (value instanceof String) {
				try {
					// Double.valueOf accepts forms such as "1e3" → 1000.0. Text that does not
					// parse falls through to null.
					return Double.valueOf((String) value);
				} catch (NumberFormatException e) {
				}
			}
			return null;
		}

		static Integer toInteger(Object value) {
			if (value instanceof Integer) {
				return (Integer) value;
			} else if (value instanceof Number) {
				return ((Number) value).intValue();
			} else if (value instanceof String) {
				try {
					// Parsing goes through double, so "7.9" gives 7, and the narrowing cast clamps
					// large values: "1e12" gives Integer.MAX_VALUE. Only text that will not parse
					// as a double reaches FormatUtil.string2int.
					return (int) Double.parseDouble((String) value);
				} catch (NumberFormatException e) {
					return (int) FormatUtil.string2int((String) value);
				}
			}
			return null;
		}

		static Float toFloat(Object value) {
			if (value instanceof Float) {
				return (Float) value;
			} else if (value instanceof Number) {
				return ((Number) value).floatValue();
			} else if (value instanceof String) {
				try {
					// Parsing through double then narrowing means "0.1" becomes the nearest float,
					// 0.1f.
					return (float) Double.parseDouble((String) value);
				} catch (NumberFormatException e) {
				}
			}
			return null;
		}

		static Long toLong(Object value) {
			if (value instanceof Long) {
				return (Long) value;
			} else if (value instanceof Number) {
				return ((Number) value).longValue();
			} else if (value instanceof String) {
				try {
					// Whole numbers beyond 2^53 lose precision on the double route:
					// "9007199254740993" gives 9007199254740992.
					return (long) Double.parseDouble((String) value);
				} catch (NumberFormatException e) {
					return FormatUtil.string2int((String) value);
				}
			}
			return null;
		}

		static String toString(Object value) {
			if (value instanceof String) {
				return (String) value;
			} else if (value != null) {

				// Non-strings use their own toString, so a JSONObject yields its compact JSON text
				// and a Number its usual decimal form.
				return String.valueOf(value);
			}
			return null;
		}

		static JSONObject toJSONObject(Object value) {
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			} else if (value instanceof String) {
				String temp = (String) value;
				// Only brace-wrapped text is parsed. A parse failure prints its stack trace and
				// gives null, as does any other type, JSONObject.NULL included.
				if (temp.trim().startsWith("{") && temp.trim().endsWith("}")) {
					try {
						return new JSONObject((String) value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		static JSONArray toJSONArray(Object value) {
			if (value instanceof JSONArray) {
				return (JSONArray) value;
			} else if (value instanceof String) {
				String temp = (String) value;
				// Mirrors toJSONObject, requiring square brackets around the trimmed text instead
				// of braces.
				if (temp.trim().startsWith("[") && temp.trim().endsWith("]")) {
					try {
						return new JSONArray((String) value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
