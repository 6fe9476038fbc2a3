/*
 * Reads fields from the JSON text a chat message carries, taken from a parsed message's content or
 * a stored record's msg: the integer "type" at the top level, and the "url" string inside the
 * nested "content" object. Each call parses the text again.
 */
package com.brivinex.eke.activity.common.util;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.db.dao.MoreCustomerChat;

public class ChatMessageUtils {

    public static int getMessageType(ChatParsed message) {
        return JSONObject.parseObject(message.getContent()).getIntValue("type");
    }

    public static int getMessageType(MoreCustomerChat message) {
        return JSONObject.parseObject(message.getMsg()).getIntValue("type");
    }

    public static String getImageUrl(ChatParsed message) {
        return JSONObject.parseObject(message.getContent()).getJSONObject("content").getString("url");
    }

    public static String getImageUrl(MoreCustomerChat message) {
        return JSONObject.parseObject(message.getMsg()).getJSONObject("content").getString("url");
    }
}
