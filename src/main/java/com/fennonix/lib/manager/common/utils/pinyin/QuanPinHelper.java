package com.fennonix.lib.manager.common.utils.pinyin;

/**
 * 全拼：每个汉字转为拼音（小写、无声调），其余字母数字原样（小写）保留。如 "张三" -> "zhangsan"
 */
public class QuanPinHelper {

    public static String toQuanPin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (PinyinSupport.isChinese(c)) {
                // Without the transliterator, every Chinese character contributes only its
                // initial, e.g. "张三" -> "zs".
                String pinyin = PinyinSupport.toPinyin(c);
                if (pinyin != null) {
                    sb.append(pinyin);
                } else {
                    // 系统不支持转写时退回声母
                    char initial = PinyinSupport.toInitial(c);
                    if (initial != 0) {
                        sb.append(initial);
                    }
                }
            } else if (Character.isLetterOrDigit(c)) {
                // Spaces and punctuation are dropped, as in JianPinHelper.
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
