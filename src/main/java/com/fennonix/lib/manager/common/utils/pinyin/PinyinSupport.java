/*
 * Maps a single Chinese character to lowercase pinyin or to its first letter. toInitial first asks
 * toPinyin, which uses an ICU transliterator built lazily and cached in two static fields. When
 * that yields nothing, it encodes the character as GB2312 and finds which range of GB_BOUNDS holds
 * the code.
 */
package com.fennonix.lib.manager.common.utils.pinyin;

import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音的公共部分：系统支持时用 ICU 的 Han-Latin 转写得到全拼，
 * 否则按 GB2312 一级汉字的区位码区间取声母。
 */
class PinyinSupport {

    /** GB2312 一级汉字各声母的起始区位码 */
    private static final int[] GB_BOUNDS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * GB_LETTERS[i] is the letter for codes from GB_BOUNDS[i] up to but not including GB_BOUNDS[i
     * + 1], which is why it has one entry fewer.
     */
    private static final char[] GB_LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'w', 'x', 'y', 'z'};

    private static Object transliterator;
    private static boolean transliteratorChecked;

    static boolean isChinese(char c) {
        // Covers only the basic CJK Unified Ideographs block; extension blocks and compatibility
        // ideographs return false.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * 单个汉字的全拼（小写、无声调），取不到返回 null
     */
    static String toPinyin(char c) {
        Object t = getTransliterator();
        if (t == null) {
            return null;
        }
        String s = ((android.icu.text.Transliterator) t).transliterate(String.valueOf(c));
        if (s == null) {
            return null;
        }
        s = s.trim().toLowerCase();
        StringBuilder sb = new StringBuilder();
        // Keeping only a to z drops spaces and anything the ASCII step left unconverted, so the
        // result is pure letters or null.
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= 'a' && ch <= 'z') {
                sb.append(ch);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * 单个汉字的声母字母，取不到返回 0
     */
    static char toInitial(char c) {
        String pinyin = toPinyin(c);
        if (pinyin != null) {
            return pinyin.charAt(0);
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length < 2) {
                return 0;
            }
            // Masking with 0xFF undoes Java's signed bytes: a lead of 0xB0 and a trail of 0xA1
            // combine to 0xB0A1, equal to GB_BOUNDS[0], which selects GB_LETTERS[0].
            int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            if (code < GB_BOUNDS[0] || code >= GB_BOUNDS[GB_BOUNDS.length - 1]) {
                return 0;
            }
            for (int i = 0; i < GB_LETTERS.length; i++) {
                if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                    return GB_LETTERS[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static synchronized Object getTransliterator() {
        if (!transliteratorChecked) {
            // The flag is set before the attempt, so a failed or unsupported lookup is never
            // retried and null stays cached; synchronized keeps two threads from building it
            // twice.
            transliteratorChecked = true;
            // android.icu.text.Transliterator is only available from API 29, so earlier devices
            // always fall back to the GB2312 ranges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
                } catch (Throwable e) {
                    transliterator = null;
                }
            }
        }
        return transliterator;
    }
}
