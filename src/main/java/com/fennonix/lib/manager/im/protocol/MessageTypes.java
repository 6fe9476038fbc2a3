/*
 * Defines the short type codes carried in MessageTemplate's type field; ClientHandler dispatches
 * on PING, 432 and KICK_OFF and replies with PONG_ACK or ACK.
 */
package com.fennonix.lib.manager.im.protocol;

public final class MessageTypes {

    public static final short TYPE_AUTH = 1;
    public static final short TYPE_2 = 2;

    /**
     * IM向客户端发送PING请求
     */
    public static final short TYPE_PING = 187;

    /**
     * 客户端向IM发送PONG回复
     */
    public static final short TYPE_PONG_ACK = 176;

    public static final short TYPE_HEARTBEAT = 443;

    public static final short TYPE_432 = 432;


    /**
     * Receiving this makes ClientHandler release the client instead of sending an ACK.
     */
    public static final short TYPE_KICK_OFF = 111;

    public static final short TYPE_11 = 11;

    public static final short TYPE_12 = 12;

    public static final short TYPE_13 = 13;

    public static final short TYPE_14 = 14;

    /**
     * 客户端ACK状态返回
     */
    public static final short TYPE_ACK = 15;

    public static final short TYPE_16 = 16;

    public static final short TYPE_18 = 18;

    public static final short TYPE_88 = 88;

}
