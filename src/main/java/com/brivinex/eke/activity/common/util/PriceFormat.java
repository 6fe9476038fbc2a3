package com.brivinex.eke.activity.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <p/>
 * <pre>
 * Price格式化
 *
 * <pre/>
 */

public class PriceFormat {
    /**
     * 格式化数值类型的Price到字符串
     */
    public static String formatPrice(BigDecimal price){
        // Null shows as "0.00".
        if (price == null) return "0.00";
        // Rounds half up to two decimals, for example 1.005 shows as 1.01.
        return price.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * 将未完成的任务的格式化形式输出
     */
    public static String myTaskTitle(int count){
        return "我的任务  (" +count + ")";
    }
}
