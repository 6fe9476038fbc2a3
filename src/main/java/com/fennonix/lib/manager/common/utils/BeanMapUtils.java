/*
 * Moves data between JSON text, maps and bean objects. jsonToMap parses text with org.json and
 * recurses into nested objects, while the two fastjson helpers serialize maps back to JSON
 * strings. mapToBean creates an instance of the target class, finds its public one-argument
 * methods whose names contain "set", derives a map key from each name and hands matching values to
 * invokeSetter. invokeSetter converts each value by the parameter's simple type name and uses
 * parseDate for dates. Conversion errors are printed and skipped, so a bean may come back only
 * partly filled.
 */
package com.fennonix.lib.manager.common.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class BeanMapUtils {
	/**
	 * json转map
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static Map<String, Object> jsonToMap(String json)
			throws JSONException {
		Map<String, Object> reVal = new HashMap<String, Object>();
		String vs;
		JSONObject jsonObj;
		Iterator<?> keyIterator;
		// A null input yields null, not an empty map; malformed text throws JSONException from the
		// JSONObject constructor.
		if (json == null) {
			reVal = null;
		} else {
			jsonObj = new JSONObject(json);
			keyIterator = jsonObj.keys();
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				// Every value is stored as its string form, so {"a":1,"b":{"c":true}} becomes a ->
				// "1" and b -> a nested map holding c -> "true"; arrays stay as JSON text.
				vs = jsonObj.get(key).toString();
				// The nested-object test is textual, so a string value that starts with { and ends
				// with } is also parsed as an object.
				if (vs.startsWith("{") && vs.endsWith("}"))
					reVal.put(key, jsonToMap(vs));
				else
					reVal.put(key, vs);
			}
		}
		return reVal;
	}

	public static String singleEntryToJson(String key, String value){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		return com.alibaba.fastjson.JSONObject.toJSONString(params);
	}

	public static String toJsonString(Map<String, Object> lobToMap) {
		return com.alibaba.fastjson.JSONObject.toJSONString(lobToMap);
	}

	/**
	 * 映射至 bean
	 * 
	 * @param params
	 * @return 找出方法名中的 set and param 用 Reflect 和 Map 将数据绑定。
	 */
	public static Object mapToBean(Map<String, Object> params, Class<?> classObject) {
		Object obj = null;
		try {
			// Needs an accessible no-argument constructor; if creation throws, obj stays null,
			// each later setter call fails inside invokeSetter's catch, and null is returned.
			obj = classObject.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Method[] methods = classObject.getMethods();
		for (int i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			// getMethods includes inherited public methods, and "set" may appear anywhere in the
			// name, not only as a prefix.
			if (methods[i].getParameterTypes().length == 1
					&& methodName.indexOf("set") >= 0) {
				String typeName = methods[i].getParameterTypes()[0]
						.getSimpleName();

				try {
					// The key is the name from index 3 on, with its first letter lowered:
					// setUserName gives 'u' + "serName" = "userName"; names shorter than four
					// characters throw here and are skipped by the catch.
					String properField = Character.toLowerCase(methodName.charAt(3))
							+ methodName.substring(4);

					if (params.containsKey(properField)) {
						invokeSetter(typeName, params.get(properField), i,
								methods, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	private static void invokeSetter(String typeName, Object params, int i,
			Method[] methods, Object obj) {
		// Null and empty-string values leave the property at whatever the constructor set.
		if (params == null || params.equals("")) {
			return;
		}
		try {
			// String
			if (typeName.equals("String")) {
				methods[i].invoke(obj, params);
			} else if (typeName.equals("int") || typeName.equals("Integer")) {// integer
				// Numbers go through String.valueOf first, so both "12" and the Integer 12 work;
				// "1.5" throws NumberFormatException and the setter is skipped.
				methods[i].invoke(obj, Integer.valueOf(String.valueOf(params)));
			} else if (typeName.equals("long") || typeName.equals("Long")) {// long
				methods[i].invoke(obj, Long.valueOf(String.valueOf(params)));
			} else if (typeName.equals("boolean") || typeName.equals("Boolean")) {// boolean
				// Only "true", in any letter case, becomes true; any other text becomes false.
				methods[i].invoke(obj, Boolean.valueOf(String.valueOf(params)));
			} else if (typeName.equals("Date")) {
				Date v = null;
				if (params.getClass().getName().equals("java.util.Date")) {
					v = (Date) params;
				} else {
					// A value containing ':' after its first character is parsed with the
					// hour-and-minute pattern, otherwise as a bare date; a value that is neither
					// Date nor String fails the cast and is skipped.
					if (((String) params).indexOf(":") > 0) {
						v = parseDate(String.valueOf(params),
								"yyyy-MM-dd HH:mm");
					} else {
						v = parseDate(String.valueOf(params), "yyyy-MM-dd");
					}
				}
				// A failed parse returns null, and then the setter is not called.
				if (v != null) {
					methods[i].invoke(obj, v);
				}
			} else if (typeName.equals("byte[]")) {
				// Bytes use the platform default charset.
				methods[i].invoke(obj, String.valueOf(params).getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static Date parseDate(String date, String format) {
		SimpleDateFormat sdf = null;
		// A new formatter is built on each call, in the default locale and time zone; an
		// unparseable string is logged and yields null.
		sdf = new SimpleDateFormat(format);
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}
}
