/*
 * Converts between int and a 4-byte big-endian header, and between String and UTF-8 bytes, for the
 * frames of the long-lived connection.
 */
package com.fennonix.lib.manager.common.utils;

import java.nio.charset.Charset;

/**
 * 字节转换工具类，长连接数据帧使用：4 字节大端长度头 + UTF-8 消息体
 */
public class ByteUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 4 字节（高位在前）转 int
     */
    public static int bytesToInt(byte[] bytes) {
        // Reads only the first four bytes and needs at least four. Masking with 0xFF stops sign
        // extension: bytes {0,0,1,0x80} give 256+128 = 384, whereas an unmasked -128 would set
        // every high bit.
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }

    /**
     * int 转 4 字节（高位在前）
     */
    public static byte[] intToBytes(int value) {
        // Inverse of bytesToInt: 384 becomes {0,0,1,(byte)0x80}, and negative values round-trip
        // through the top byte.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
        return bytes;
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, UTF_8);
    }

    public static byte[] stringToBytes(String str) {
        return str.getBytes(UTF_8);
    }
}
