/*
 * Netty inbound handler that takes decoded String frames, parses each as a JSON MessageTemplate
 * and drives the NettyClient singleton from it. It authenticates when the channel becomes active
 * and reconnects on an exception or when the channel goes inactive. PING frames get a PONG and may
 * trigger re-authentication, and type 432 frames only refresh activity. A kick-off releases the
 * client, and other messages are acknowledged. Every frame except PING and 432 is then republished
 * over EventBus. Being Sharable, one instance can serve several pipelines, and its token field is
 * shared by all of them.
 */
package com.fennonix.lib.manager.im.client;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceHelper;
import com.fennonix.lib.manager.im.NettyClient;
import com.fennonix.lib.manager.im.protocol.MessageTemplate;
import com.fennonix.lib.manager.im.protocol.MessageTypes;
import com.fennonix.lib.manager.model.vo.TcpResponseData;
import com.fennonix.lib.manager.mq.InterTcpEventMessage;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 1. 处理 ChannelHandler 相关生命周期回调事件
 * 2. 处理心跳保活事件
 * 3. 心跳命令的处理
 *
 * ChannelInboundHandlerAdapter：入栈数据处理器。常用于处理 Channel 中数据的读取。
 */
@ChannelHandler.Sharable
public class ClientHandler extends ChannelInboundHandlerAdapter {

    private Context appContext;
    /**
     * Copied into the content of every ACK; setToken affects only ACKs sent after the call.
     */
    private String token;

    public ClientHandler(Context appContext, String token) {
        this.appContext = appContext;
        this.token = token;
    }

    /**
     * Leaves appContext and token null.
     */
    public ClientHandler() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 通道激活时进行身份验证。
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        LogUtils.log("acme-im", "ClientHandler->channelActive.");
        NettyClient.getInstance(appContext).authenticate(ctx.channel());
    }

    /**
     * 发生异常时重新连接
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        LogUtils.logException("acme-im", "ClientHandler->exceptionCaught : ", cause);
        NettyClient.getInstance(appContext).reconnect(false);
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object msg) throws Exception {

        // The active time is refreshed before any null or empty check, so even an empty frame
        // counts as activity.
        LogUtils.log("acme-im", "ClientHandler->channel : " + context.channel() + ", channelRead0 : " + msg);

        // 更新最新活跃时间
        NettyClient.getInstance(appContext).refreshActiveTime(System.currentTimeMillis());

        if (msg == null) {
            return;
        }

        // The decoder ahead of this handler emits the frame body as a String, which is why the
        // cast holds.
        String text = (String) msg;
        if (TextUtils.isEmpty(text)) {
            return;
        }

        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        MessageTemplate template = JSONObject.parseObject(text, MessageTemplate.class);

        /**
         * IM向客户端发送PING请求
         */
        if (template.getType().shortValue() == MessageTypes.TYPE_PING) {
            sendPong(context);

            // 更新最新活跃时间
            NettyClient.getInstance(appContext).refreshActiveTime(System.currentTimeMillis());

            // A PING with content type 0 re-authenticates only when is_user_terminated is stored
            // as false; a missing preference defaults to true and skips it.
            if (template.getContentType() != null&&template.getContentType().shortValue() == 0) {
                if (!PreferenceHelper.getBoolean(appContext, "is_user_terminated", true)) {
                    NettyClient.getInstance(appContext).authenticate();
                }
            }

            return;
        }

        // Type 432 only refreshes activity: it is neither acknowledged nor forwarded to EventBus.
        if(template.getType() == MessageTypes.TYPE_432){
            // 更新最新活跃时间

            NettyClient.getInstance(appContext).refreshActiveTime(System.currentTimeMillis());
            return;
        }

        // A kick-off is not acknowledged, but unlike PING it still falls through and is posted to
        // EventBus below.
        if (template.getType().shortValue() == MessageTypes.TYPE_KICK_OFF) {
            NettyClient.getInstance(appContext).release();
        } else {
            sendAck(context, template);

            // 更新最新活跃时间
            NettyClient.getInstance(appContext).refreshActiveTime(System.currentTimeMillis());

        }


        /**
         * 通过 EventBus 发送事件消息
         */
        TcpResponseData responseData = new TcpResponseData(0L, Integer.parseInt(String.valueOf(template.getType())), text);
        // The request id is 0 and the type goes through String into int, e.g. type 11 becomes "11"
        // and then 11; the raw trimmed JSON text is kept as the payload.
        InterTcpEventMessage interTcpEvent = new InterTcpEventMessage(JSONObject.toJSONString(responseData));
        EventBus.getDefault().post(interTcpEvent);

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        LogUtils.log("acme-im", "ClientHandler->channelInactive.");
        NettyClient.getInstance(appContext).reconnect(false);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext context, Object evt) throws Exception {

        // No event is acted on here beyond logging before passing it on.
        super.userEventTriggered(context, evt);
        LogUtils.log("acme-im", "ClientHandler->userEventTriggered, evt : " + evt);

    }

    private void sendPong(ChannelHandlerContext context) {
        // The PONG carries only its type; every other field keeps its default.
        MessageTemplate template = new MessageTemplate();
        template.setType(MessageTypes.TYPE_PONG_ACK);
        String dataJson = JSONObject.toJSONString(template);
        // Writing through the pipeline rather than the context starts at the tail, so every
        // outbound handler, such as an encoder, sees the String.
        context.channel().pipeline().writeAndFlush(dataJson);
    }

    private void sendAck(ChannelHandlerContext context, MessageTemplate template) {
        // Messages without a msgId get no ACK.
        if (template == null || template.getMsgId() == null) {
            return;
        }

        MessageTemplate ack = new MessageTemplate();

        JSONObject content = new JSONObject();
        content.put("msgId", template.getMsgId());
        content.put("token", token);
        content.put("type", template.getType());
        ack.setContent(content);

        // The ACK is sent from the role the incoming message was addressed to.
        ack.setFromRole(template.getToRole());
        ack.setType(MessageTypes.TYPE_ACK);
        String dataJson = JSONObject.toJSONString(ack);
        context.channel().pipeline().writeAndFlush(dataJson);

    }

}
