package com.fennonix.lib.manager.common.utils.pinyin;

/**
 * 简拼：每个汉字取拼音首字母，其余字母数字原样（小写）保留。如 "张三" -> "zs"
 */
public class JianPinHelper {

    public static String toJianPin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (PinyinSupport.isChinese(c)) {
                char initial = PinyinSupport.toInitial(c);
                // Characters with no known initial are dropped, so the output can be shorter than
                // the number of Chinese characters.
                if (initial != 0) {
                    sb.append(initial);
                }
            } else if (Character.isLetterOrDigit(c)) {
                // Spaces and punctuation are dropped, e.g. "张 三!" -> "zs".
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
