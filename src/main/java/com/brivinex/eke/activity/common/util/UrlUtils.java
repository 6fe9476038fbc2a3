/*
 * String helpers for the path, query and protocol of a URL. They split on "?", "&" and "=" without
 * any decoding. parseQueryParams depends on getQuery, and isNetworkUrl runs the same test as
 * isHttpUrl.
 */
package com.brivinex.eke.activity.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    //截取网址?前面的路径
    public static String stripQuery(String url) {
        // url must be non-null. An empty url gives null; otherwise the result is the text before
        // the first "?", e.g. "a/b?x=1" gives "a/b".
        String path = null;
        if (url.length() > 0) {
            String[] arr = url.split("[?]");
            if (arr.length > 0 && arr[0] != null) {
                path = arr[0];
            }
        }
        return path;
    }

    //截取网址?后面的参数
    private static String getQuery(String url) {
        url = url.trim();
        String[] arr = url.split("[?]");
        String query = null;
        // Only the text between the first and second "?" is returned, so "a?x=1?y=2" gives "x=1".
        // With no "?", the result is null.
        if (url.length() > 1 && arr.length > 1 && arr[1] != null) {
            query = arr[1];
        }
        return query;
    }

    //解析网址?后面的参数
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> result = new HashMap<String, String>();
        String query = getQuery(url);
        if (query != null) {
            String[] keyValues = query.split("[&]");
            for (String keyValue : keyValues) {
                // Each pair keeps only the text before its second "=", so "x=1&y&&z=a=b" gives
                // x=1, y="" and z=a. Empty pieces are skipped, and a later duplicate key
                // overwrites an earlier one.
                String[] params = keyValue.split("[=]");
                if (params.length > 1) {
                    result.put(params[0], params[1]);
                } else if (!TextUtils.isEmpty(params[0])) {
                    result.put(params[0], "");
                }

            }
            return result;
        }
        return result;
    }

    //网址后面添加参数
    public static String appendParam(String url, String param) {
        // Any substring match counts as present, so the parameter is appended only when its exact
        // text appears nowhere in the url.
        if (!url.contains(param)){
            if (url.contains("?")) {
                url += "&" + param;
            } else {
                url += "?" + param;
            }
        }
        return url;
    }

    //移除网址后面的参数
    public static String removeParam(String url, String param) {
        if (url.contains(param)) {
            // Cuts from the first match through the following "&", e.g. removing "x=1" from
            // "a?x=1&y=2" gives "a?y=2".
            int start = url.indexOf(param);
            int end = url.indexOf("&", start);
            String left = url.substring(0, start);
            // the last parameter has no following "&"
            String right = end == -1 ? "" : url.substring(end + 1, url.length());
            url = left + right;
        }
        return url;
    }

    //判断这个链接是不是HTTP链接
    public static boolean isHttpUrl(String url){
        return !TextUtils.isEmpty(url) && !(!url.startsWith("http://") && !url.startsWith("https://"));
    }

    public static boolean isNetworkUrl(String url) {
        return isHttpUrl(url);
    }
}
