/*
 * Pulls one field's raw text out of a JSON string by plain text search, without parsing.
 */
package com.fennonix.lib.manager.im.json;

import android.text.TextUtils;

public final class JsonValueParser {

	/**
	 * 注意： 没有JSON格式校验
	 */
	public static String getJsonValue(String jsonString, String name) {
		if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(name))
			return null;
		String value = null;
		String fname = String.format("\"%s\":", name);
		int nameIndex = jsonString.indexOf(fname);
		if (nameIndex != -1) {
			// The value ends at the first comma or closing brace after the name, e.g.
			// {"a":5,"b":6} with name a gives "5", and a string value keeps its quotes.
			int index = jsonString.indexOf(',', nameIndex);
			int index2 = jsonString.indexOf('}', nameIndex);
			if (index != -1) {
				index = Math.min(index, index2);
			} else {
				index = index2;
			}
			if (index > 0 && nameIndex >= 0) {
				// + 3 跳过名称两侧的引号和冒号
				value = jsonString.substring(nameIndex + name.length() + 3,
						index);
			}
		}
		return value;
	}

}
