/*
 * Turns stored chat records into display models and into one-line text summaries. parse sends
 * group messages to parseGroupMessage, which looks up the sender's name and avatar, and sends all
 * other messages straight to parseMessage. parseMessage copies the record with toParsed, unwraps
 * the JSON envelope around the payload, then switches on the content type to build a typed content
 * object. Parse errors become a type-0 text message carrying a notice. describeMessage builds a
 * text label for a record, and toChatInfo maps a parsed message back to a record for storage.
 */
package com.brivinex.eke.activity.common.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.chat.Model.BaseChat;
import com.brivinex.eke.activity.common.chat.Model.ChatAudio;
import com.brivinex.eke.activity.common.chat.Model.ChatCoupon;
import com.brivinex.eke.activity.common.chat.Model.ChatDesign;
import com.brivinex.eke.activity.common.chat.Model.ChatGoods;
import com.brivinex.eke.activity.common.chat.Model.ChatGrabConsult;
import com.brivinex.eke.activity.common.chat.Model.ChatGrabOrder;
import com.brivinex.eke.activity.common.chat.Model.ChatGrabOrderInfo;
import com.brivinex.eke.activity.common.chat.Model.ChatImage;
import com.brivinex.eke.activity.common.chat.Model.ChatImageText;
import com.brivinex.eke.activity.common.chat.Model.ChatLog;
import com.brivinex.eke.activity.common.chat.Model.ChatNotice;
import com.brivinex.eke.activity.common.chat.Model.ChatOrder;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.common.chat.Model.ChatPerformance;
import com.brivinex.eke.activity.common.chat.Model.ChatText;
import com.brivinex.eke.activity.common.util.AudioPlayer;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.db.dao.GroupMemberDao;
import com.brivinex.eke.activity.model.vo.AState;
import com.brivinex.eke.activity.model.vo.ImageInfo;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.AbstractDaoSession;

import java.io.File;
import java.util.Map;

public class ChatMessageParser implements AState {

    /**
     * Finds the sender by both member id and role id. greenDAO's unique() returns null when no row
     * matches, and in that case this returns null instead of a message. Role 1 gets an admin
     * suffix, and role 2 gets the member's store name, so name N with role 2 and store S1 becomes
     * "N - S1". No audio player or database is passed on.
     */
    public static ChatParsed parseGroupMessage(Context context, ChatInfo chatInfo,
            AbstractDaoSession db) {
        GroupMember member = db.queryBuilder(GroupMember.class)
                .where(GroupMemberDao.Properties.MemberId.eq(chatInfo.getFrom()),
                        GroupMemberDao.Properties.RoleId.eq(chatInfo.getFromRole())
                ).unique();
        ChatParsed message = null;
        if (null != member) {
            String name = member.getName();
            if (member.getRoleId() == 1) {
                name += " - 管理员";
            } else if (member.getRoleId() == 2) {
                name += " - " + member.getStoreName();
            }
            message = parseMessage(context, chatInfo, member.getAvatar(), name,
                    null, null);
        }
        return message;
    }

    /**
     * Parses a message just received: a group message (non-zero group id) takes its sender's name
     * and avatar from the group member table, like parseGroupMessage; any other message is parsed
     * without sender details.
     */
    public static ChatParsed parse(Context context, ChatInfo chatInfo, AbstractDaoSession db) {
        // The group id is boxed, so null and 0 both mean a direct message.
        if (chatInfo.getGroupId() != null && chatInfo.getGroupId() != 0) {
            return parseGroupMessage(context, chatInfo, db);
        }
        return parseMessage(context, chatInfo, null, null, null, db);
    }

    /**
     * Copies avatar and name onto the result as given. audioPlayer is read only for voice messages
     * without meta, and db only when such a message is rebuilt from a local file. Errors from the
     * JSON parsing and from the per-type switch are caught, so a bad payload yields a type-0 text
     * message rather than an exception.
     */
    public static ChatParsed parseMessage(Context context, ChatInfo chatInfo, String avatar,
            String name, AudioPlayer audioPlayer, AbstractDaoSession db) {
        ChatParsed message = toParsed(chatInfo);
        message.setAvatar(avatar);
        message.setName(name);

        String content = null;
        BaseChat baseChat = null;
        // Type 11 content is not a JSON envelope: the raw string is kept and read as an integer in
        // the switch.
        if (message.getContentType() == 11) {
            baseChat = new BaseChat();
            content = chatInfo.getContent();
            baseChat.setContent(content);
        } else {
            try {
                // For every other type the record content is an envelope whose content field holds
                // the payload (for most types a JSON string itself) and whose channelId is copied
                // onto the content object.
                baseChat = JSONObject.parseObject(chatInfo.getContent(), BaseChat.class);
            } catch (Exception e) {
                // Sets a flag in preferences and reports to analytics, then carries on with a null
                // envelope, which the check below handles.
                PreferenceUtils.putBoolean(context, "chat_data_exception", true);
                MobclickAgent.reportError(context, e.getMessage() + " content->" + chatInfo.getContent());
            }
            // A missing envelope or a missing payload turns the message into plain text. The
            // record content on the parsed message is replaced by the notice, so the raw payload
            // is no longer kept on it.
            if (null == baseChat || baseChat.getContent() == null) {
                content = "消息解析失败!请确保APP已升级至最新版本或重新安装APP";
                message.setContentType((short) 0);
                message.setContent(content);
            } else {
                content = baseChat.getContent();
            }
        }

        try {
            switch (message.getContentType()) {
                case 11:
                    // Empty content gives 0, so "" becomes 0 and "5" becomes 5. Non-numeric text
                    // throws NumberFormatException, which the catch below turns into the error
                    // text.
                    message.setContentObject(TextUtils.isEmpty(content) ? 0 : Integer.parseInt(content));
                    break;

                case 0:
                    ChatText chatText = new ChatText();
                    // The emoji spannable is built from the payload text; the plain text is kept
                    // in content as well.
                    chatText.setSpannableString(EmojiManager.toEmojiSpannable(context, content));
                    chatText.setChannelId(baseChat.getChannelId());
                    chatText.setContent(content);
                    message.setContentObject(chatText);
                    break;
                case 1:
                    // Image payloads take their channelId from the envelope, not from the image
                    // JSON.
                    ChatImage image = JSONObject.parseObject(content, ChatImage.class);
                    image.setChannelId(baseChat.getChannelId());
                    message.setContentObject(image);
                    break;
                case 2:
                    ChatAudio originAudio = JSONObject.parseObject(content, ChatAudio.class);
                    // 没有meta信息时,用本地文件重新生成语音消息
                    if (null == originAudio.getMeta()) {
                        // The player maps the remote URL to a local file path, and only an
                        // existing file leads to a rebuild.
                        String localPath = audioPlayer.getFilePath(originAudio.getUrl());
                        if (FileUtils.exists(localPath)) {
                            File file = new File(localPath);
                            // MessageBuilder builds a full envelope from the file. Its content
                            // entry is serialized and parsed again to get a ChatAudio.
                            Map<String, Object> jsonObject = MessageBuilder.audioMessage(file, file.getAbsolutePath());
                            jsonObject.put("channelId", originAudio.getChannelId());
                            // Replaces the message content with the rebuilt envelope, so the
                            // toChatInfo copy written to the database below carries it.
                            message.setContent(JSONObject.toJSONString(jsonObject));
                            ChatAudio uploadedAudio = JSONObject.parseObject(JSONObject.toJSONString(jsonObject.get("content")), ChatAudio.class);
                            uploadedAudio.setChannelId(originAudio.getChannelId());
                            message.setContentObject(uploadedAudio);
                            // 顺嘴把数据库也更新了
                            ChatRecordHelper.updateChatInfo(db, ChatMessageParser.toChatInfo(message));
                        }
                    }
                    originAudio.setChannelId(baseChat.getChannelId());
                    message.setContentObject(originAudio);
                    break;

                case 7:
                    ChatImageText chatImageText = JSONObject.parseObject(content,
                            ChatImageText.class);
                    chatImageText.setChannelId(baseChat.getChannelId());
                    message.setContentObject(chatImageText);
                    break;
                case 8:
                    message.setContentObject(JSONObject.parseObject(content, ChatGoods.class));
                    break;
                case 9:
                    // The design's photoUrl field holds image JSON. It is replaced by that
                    // object's url, so the content object carries a plain URL string.
                    ChatDesign design = JSONObject.parseObject(content, ChatDesign.class);
                    ImageInfo imageInfo = JSONObject.parseObject(design.getPhotoUrl(), ImageInfo.class);
                    design.setPhotoUrl(imageInfo.getUrl());
                    message.setContentObject(design);
                    break;
                case 10:
                    message.setContentObject(JSONObject.parseObject(content, ChatCoupon.class));
                    break;
                case 20:
                    message.setContentObject(JSONObject.parseObject(content, ChatPerformance.class));
                    break;
                case 21:
                    message.setContentObject(JSONObject.parseObject(content, ChatOrder.class));
                    break;
                case 22:
                    message.setContentObject(JSONObject.parseObject(content, ChatGrabOrder.class));
                    break;
                case 23:
                    message.setContentObject(JSONObject.parseObject(content, ChatGrabConsult.class));
                    break;
                case 24:
                    message.setContentObject(JSONObject.parseObject(content, ChatNotice.class));
                    break;
                case 25:
                case 26:
                    // Types 25 and 26 keep only the inner content field of the payload, as a
                    // String.
                    message.setContentObject(JSONObject.parseObject(content).getString("content"));
                    break;

                case 27:
                    message.setContentObject(JSONObject.parseObject(content, ChatLog.class));
                    break;
                case 28:
                    message.setContentObject(JSONObject.parseObject(content, ChatGrabOrderInfo.class));
                    break;
                case 100:
                    message.setContentObject(JSONObject.parseObject(content, ChatImageText.class));
                    break;
                case 101:
                    // Type 101 sets no content object; the message content becomes the unwrapped
                    // payload instead of the envelope.
                    message.setContent(content);
                    break;
                default:
                    // Unknown types become text showing a cannot-display notice while content
                    // keeps the raw payload. Switching the type to 0 makes them render as text.
                    ChatText uknownChat = new ChatText();
                    uknownChat.setSpannableString(new SpannableString("无法显示该消息，请确保APP已升级至最新版本"));
                    if (baseChat != null) {
                        uknownChat.setChannelId(baseChat.getChannelId());
                    }
                    uknownChat.setContent(content);
                    message.setContentObject(uknownChat);
                    message.setContentType((short) 0);
                    break;
            }
        } catch (Exception e) {
            // Any exception in the switch, such as malformed payload JSON or a null nested field,
            // replaces the content object with an error text and sets type 0. The message content
            // stays as set above.
            ChatText errorChat = new ChatText();
            errorChat.setSpannableString(new SpannableString("消息解析失败!请确保APP已升级至最新版本或重新安装APP"));
            if (baseChat != null) {
                errorChat.setChannelId(baseChat.getChannelId());
            }
            errorChat.setContent(content);
            message.setContentObject(errorChat);
            message.setContentType((short) 0);
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Builds a one-line summary: a localized label for the type plus one field from the payload.
     * For example, type 21 gives the order label, then "订单号：" and the order code. Exceptions from
     * the parsing inside the switch are not caught here and reach the caller.
     */
    private static String describeContent(Context context, int type, String extra) {
        String content;
        BaseChat baseChat = null;
        try {
            baseChat = JSONObject.parseObject(extra, BaseChat.class);
        } catch (Exception e) {
            PreferenceUtils.putBoolean(context, "chat_data_exception", true);
            MobclickAgent.reportError(context, e.getMessage() + " content->" + extra);
        }
        if (null == baseChat || baseChat.getContent() == null) {
            content = "消息解析失败!请确保APP已升级至最新版本或重新安装APP";
            // Forcing type 0 makes the switch return the notice text itself.
            type = 0;
        } else {
            content = baseChat.getContent();
        }
        switch (type) {
            case 0:
                // Plain text returns the envelope's payload unchanged.
                break;
            case 1:
                // Images and voice show only a label, no payload field.
                content = context.getResources().getString(R.string.picture);
                break;
            case 2:
                content = context.getResources().getString(R.string.voice);
                break;
            case 7:
                ChatImageText chatImageText = JSONObject.parseObject(content,
                        ChatImageText.class);
                content = context.getResources().getString(R.string.img_text_share)
                        + " " + chatImageText.getTitle();
                break;
            case 8:
                ChatGoods goods = JSONObject.parseObject(content, ChatGoods.class);
                content = context.getResources().getString(R.string.send_goods)
                        + " " + goods.getProductName();
                break;
            case 9:
                ChatDesign design = JSONObject.parseObject(content, ChatDesign.class);
                content = context.getResources().getString(R.string.show_design)
                        + " " + design.getTitle();
                break;
            case 20:
                ChatPerformance performance = JSONObject.parseObject(content, ChatPerformance.class);
                content = context.getResources().getString(R.string.sales_performance)
                        + " " + performance.getTitle();
                break;
            case 21:
                ChatOrder chatOrder = JSONObject.parseObject(content, ChatOrder.class);
                content = context.getResources().getString(R.string.order)
                        + " 订单号：" + chatOrder.getOrderCode();
                break;
            case 22:
                ChatGrabOrder chatGrabOrder = JSONObject.parseObject(content, ChatGrabOrder.class);
                content = context.getResources().getString(R.string.grab_order)
                        + " " + chatGrabOrder.getTitle();
                break;
            case 23:
                ChatGrabConsult grabConsult = JSONObject.parseObject(content, ChatGrabConsult.class);
                content = context.getResources().getString(R.string.grab_consult)
                        + " " + grabConsult.getTitle();
                break;
            case 24:
                ChatNotice notice = JSONObject.parseObject(content, ChatNotice.class);
                content = context.getResources().getString(R.string.group_notice)
                        + " " + notice.getContent();
                break;
            case 25:
                // Types 25 and 26 read the inner content field, as parseMessage does, and put it
                // after the grab-order or grab-consult label.
                content = context.getResources().getString(R.string.grab_order)
                        + " " + JSONObject.parseObject(content).getString("content");
                break;
            case 26:
                content = context.getResources().getString(R.string.grab_consult)
                        + " " + JSONObject.parseObject(content).getString("content");
                break;
            case 27:
                ChatLog chatLog = JSONObject.parseObject(content, ChatLog.class);
                // Type 27 uses the grab-consult label with the log's text.
                content = context.getResources().getString(R.string.grab_consult)
                        + " " + chatLog.getText();
                break;
            case 28:
                ChatGrabOrderInfo grabOrderInfo = JSONObject.parseObject(content,
                        ChatGrabOrderInfo.class);
                content = context.getResources().getString(R.string.grab_order)
                        + " 订单号：" + grabOrderInfo.getOrderCode();
                break;
            case 100:
                ChatImageText chatImageText1 = JSONObject.parseObject(content, ChatImageText.class);
                content = context.getResources().getString(R.string.pk)
                        + " " + chatImageText1.getTitle();
                break;
            case 101:
                // Type 101 puts the payload text directly after the label, with no JSON parsing.
                content = context.getResources().getString(R.string.pk)
                        + " " + content;
                break;
            default:
                // Unknown types get the cannot-display notice in place of their payload.
                content = "无法显示该消息，请确保APP已升级至最新版本";
                break;
        }
        return content;
    }

    /**
     * Summarizes a stored record by handing its type and raw content to describeContent.
     */
    public static String describeMessage(Context context, ChatInfo chatInfo) {
        // getContentType returns a boxed value; a null type defaults to 0 here, like toParsed.
        return describeContent(context,
                chatInfo.getContentType() == null ? 0 : chatInfo.getContentType(),
                chatInfo.getContent());
    }


    /**
     * Copies every field, turning each null into 0 and a null content into an empty string. The
     * null checks are needed because each ternary mixes a numeric literal with a boxed value, so
     * it unboxes that value and would throw on null.
     */
    public static ChatParsed toParsed(ChatInfo chatInfo) {
        ChatParsed chatParsed = new ChatParsed();
        chatParsed.setId(chatInfo.getId() == null ? 0 : chatInfo.getId());
        chatParsed.setType(chatInfo.getType() == null ? 0 : chatInfo.getType());
        chatParsed
                .setContentType(chatInfo.getContentType() == null ? 0 : chatInfo.getContentType());
        chatParsed.setMsgId(chatInfo.getMsgId() == null ? 0 : chatInfo.getMsgId());
        chatParsed.setOwner(chatInfo.getOwner() == null ? 0 : chatInfo.getOwner());
        chatParsed.setState(chatInfo.getState() == null ? 0 : chatInfo.getState());
        chatParsed.setStatus(chatInfo.getStatus() == null ? 0 : chatInfo.getStatus());
        chatParsed.setTo(chatInfo.getTo() == null ? 0 : chatInfo.getTo());
        chatParsed.setFrom(chatInfo.getFrom() == null ? 0 : chatInfo.getFrom());
        chatParsed.setSendTime(chatInfo.getSendTime() == null ? 0 : chatInfo.getSendTime());
        chatParsed.setCreateTime(chatInfo.getCreateTime() == null ? 0 : chatInfo.getCreateTime());
        chatParsed.setFromRole(chatInfo.getFromRole() == null ? 0 : chatInfo.getFromRole());
        chatParsed.setToRole(chatInfo.getToRole() == null ? 0 : chatInfo.getToRole());
        chatParsed.setGroupId(chatInfo.getGroupId() == null ? 0 : chatInfo.getGroupId());
        chatParsed.setContent(chatInfo.getContent() == null ? "" : chatInfo.getContent());
        return chatParsed;
    }


    /**
     * Reverse of toParsed, used to write a parsed message back to storage. Fields that toParsed
     * defaulted come back as 0 or an empty string, not null. Only the content string is copied,
     * never the content object.
     */
    public static ChatInfo toChatInfo(ChatParsed chatParsed) {

        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setId(chatParsed.getId());
        chatInfo.setType(chatParsed.getType());
        chatInfo.setContentType(chatParsed.getContentType());
        chatInfo.setMsgId(chatParsed.getMsgId());
        chatInfo.setOwner(chatParsed.getOwner());
        chatInfo.setState(chatParsed.getState());
        chatInfo.setStatus(chatParsed.getStatus());
        chatInfo.setTo(chatParsed.getTo());
        chatInfo.setFrom(chatParsed.getFrom());
        chatInfo.setSendTime(chatParsed.getSendTime());
        chatInfo.setCreateTime(chatParsed.getCreateTime());
        chatInfo.setFromRole(chatParsed.getFromRole());
        chatInfo.setToRole(chatParsed.getToRole());
        chatInfo.setGroupId(chatParsed.getGroupId());
        chatInfo.setContent(chatParsed.getContent());
        return chatInfo;
    }

}
