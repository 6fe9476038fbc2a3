package com.brivinex.eke.activity.common.util;

import java.math.BigDecimal;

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
        // setScale(2) with no rounding mode throws ArithmeticException if more than two decimals
        // are non-zero, for example 1.005.
        return price.setScale(2).toString();
    }

    /**
     * 将未完成的任务的格式化形式输出
     */
    public static String myTaskTitle(int count){
        return "我的任务  (" +count + ")";
    }
}
