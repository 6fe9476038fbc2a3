/*
 * Parses a JSON chat-log payload on a background thread and saves the resulting ChatInfo records
 * for the given group through ChatRecordHelper. It then posts how many records it parsed to the
 * handler: doInBackground produces the count, and onPostExecute wraps it on the main thread in a
 * Message carrying the caller's what code.
 */
package com.brivinex.eke.activity.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;

import de.greenrobot.dao.AbstractDaoSession;

import java.util.List;

/**
 * 聊天记录导入
 */
public class ChatImportTask extends AsyncTask<Integer, Integer, Integer> {

    private Context context;

    private Handler handler;

    private int what;

    private String json;

    private AbstractDaoSession session;

    private Long groupId;

    public ChatImportTask(Context context, Handler handler, int what, AbstractDaoSession session, Long groupId, String json) {
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.session = session;
        this.groupId = groupId;
        this.json = json;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        List<ChatInfo> resultInfoList = null;
        // Unparseable or null json makes resultJson null and nothing is imported.
        JSONObject resultJson;
        try {
            resultJson = JSONObject.parseObject(json);
        } catch (JSONException e) {
            resultJson = null;
        }
        if (resultJson == null) {
            return 0;
        }
        // When both keys are present, groupChatlogList wins and chatlog is ignored; with neither
        // key the list stays null.
        if (resultJson.containsKey("groupChatlogList")) {
            resultInfoList = JSONObject.parseArray(resultJson.getString("groupChatlogList"), ChatInfo.class);
        } else if (resultJson.containsKey("chatlog")) {
            resultInfoList = JSONObject.parseArray(resultJson.getString("chatlog"), ChatInfo.class);
        }
        // The helper is called even when resultInfoList is null, so a payload that parses but has
        // neither key still reaches it, and the returned count is then 0.
        ChatRecordHelper.saveChatInfoList(session, resultInfoList, groupId);
        return resultInfoList == null ? 0 : resultInfoList.size();
    }

    @Override
    protected void onPostExecute(Integer num) {
        super.onPostExecute(num);
        Message msg = handler.obtainMessage(what);
        // The receiver gets the count as an Integer in obj, not in arg1.
        msg.obj = num;
        handler.sendMessage(msg);
    }
}
