/*
 * Parses a JSON response off the main thread and posts the typed list found under the configured
 * key, using arg1 as a flag taken from the response's all field. The Message is obtained in
 * onPreExecute and arg1 is set in doInBackground; obj is then filled and the message sent in
 * onPostExecute, so execute must start the task.
 */
package com.brivinex.eke.activity.service.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonListTask<T> extends AsyncTask<String, Void, List<T>> {

    private Handler handler;

    private int what;

    private String key;

    private Class<T> elementClass;

    private Message message;

    public JsonListTask(Handler handler, int what, String key, Class<T> elementClass) {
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
        if (json != null && json.containsKey("all")) {
            Boolean all = json.getBoolean("all");
            // A present but null all value counts as true. So null or true sets arg1 to 1, false
            // sets 0, and a response without all, or text that is not JSON, leaves arg1 at 0.
            if (all == null || all) {
                message.arg1 = 1;
            } else {
                message.arg1 = 0;
            }
        }
        List<T> result = null;
        if (json != null && json.containsKey(key)) {
            try {
                result = JSONArray.parseArray(json.getString(key), elementClass);
            } catch (JSONException e) {
                // A missing key or an array that fails to convert to elementClass posts null in
                // obj.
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
