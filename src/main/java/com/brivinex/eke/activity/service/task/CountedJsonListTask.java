/*
 * Parses a JSON response string on a background thread and posts a typed list read from the array
 * under the configured key, with the response's count value in arg1. The Message is obtained in
 * onPreExecute and filled in two steps: doInBackground sets arg1, then onPostExecute sets obj and
 * sends it. The task must therefore be started through execute so that the message exists before
 * the background step runs.
 */
package com.brivinex.eke.activity.service.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CountedJsonListTask<T> extends AsyncTask<String, Void, List<T>> {

    private Handler handler;

    private int what;

    private String key;

    private Class<T> elementClass;

    private Message message;

    public CountedJsonListTask(Handler handler, int what, String key, Class<T> elementClass) {
        this.handler = handler;
        this.what = what;
        this.key = key;
        this.elementClass = elementClass;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        message = handler.obtainMessage(what);
    }

    @Override
    protected List<T> doInBackground(String... params) {
        JSONObject json;
        try {
            json = JSONObject.parseObject(params[0]);
        } catch (JSONException e) {
            json = null;
        }
        // When the string is not JSON or has no count key, arg1 keeps the 0 of the freshly
        // obtained message.
        if (json != null && json.containsKey("count")) {
            message.arg1 = json.getInteger("count");
        }
        List<T> result = null;
        // A missing key or an array that fails to parse for elementClass posts null in obj.
        if (json != null && json.containsKey(key)) {
            try {
                result = JSONArray.parseArray(json.getString(key), elementClass);
            } catch (JSONException e) {
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<T> list) {
        super.onPostExecute(list);
        message.obj = list;
        handler.sendMessage(message);
    }
}
