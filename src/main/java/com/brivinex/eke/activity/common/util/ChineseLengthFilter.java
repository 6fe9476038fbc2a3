/*
 * Limits EditText input to a maximum length in which each character in the CJK range U+4E00–U+9FA5
 * counts as two and any other character as one. When an edit would go over the limit, the inserted
 * text is cut down to fit.
 */
package com.brivinex.eke.activity.common.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseLengthFilter implements InputFilter {
    String       chinesePattern = "[\\u4e00-\\u9fa5]";
    int          maxLength;

    public ChineseLengthFilter(int _maxLength) {
        maxLength = _maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        // 中文字符按两个长度计算
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
        // kept is the destination text outside the replaced range [dstart, dend). Example:
        // maxLength 10, kept "ab中" weighs 3+1=4, and source "中文字x" weighs 4+3=7; 11 is over 10, so
        // temp starts at 6 and the loop keeps "中文字" (6→4→2→0).
        int allLen = kept.length() + countChineseChars(kept);
        int sourceChineseCount = countChineseChars(source.toString());
        int sourceLen = source.toString().length() + sourceChineseCount;
        if (allLen + sourceLen > maxLength) {// 当前面的已超过长度的话
            int temp = maxLength - allLen;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; temp > 0; i++) {
                char c = source.charAt(i);
                if (isChineseChar("" + c)) {
                    temp -= 2;
                    if (sourceLen >= 2)
                        sb.append(c);
                } else {
                    temp -= 1;
                    sb.append(c);
                }
            }
            source = sb.toString();
        }
        return source;
    }

    /**
     * 统计字符串中中文字符的个数
     *
     * @return 中文字符的个数
     */
    private int countChineseChars(String originStr) {
        int length = 0;
        Pattern p = Pattern.compile(chinesePattern);
        Matcher m = p.matcher(originStr);
        while (m.find()) {
            // The pattern has no groups, so groupCount is 0 and each match adds exactly one.
            int groupCount = m.groupCount();
            int i = 0;
            for (i = 0; i <= groupCount; i++) {
                length += 1;
            }
        }
        return length;
    }

    /**
     * 判断是否为中文
     *
     * @param c 字符
     * @return true:中文
     */
    private boolean isChineseChar(String c) {
        return Pattern.matches(chinesePattern, c);
    }
}
