/*
 * Holds short code constants with no behaviour; ClientHandler compares against MessageTypes, not
 * these.
 */
package com.fennonix.lib.manager.im.protocol;

/**
 * Values 111 and 176 match MessageTypes.TYPE_KICK_OFF and TYPE_PONG_ACK.
 */
public final class ImCommandCodes {

    public static final short CODE_1 = 1;

    public static final short CODE_4 = 4;

    public static final short CODE_11 = 11;

    public static final short TYPE_KICK_OFF = 111;

    public static final short TYPE_PONG = 176;

}
