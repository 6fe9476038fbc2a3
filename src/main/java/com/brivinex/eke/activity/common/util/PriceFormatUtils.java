/*
 * Formats amounts as text with the default locale's NumberFormat, so grouping and decimal
 * separators follow the device locale. Every decimal variant is built on
 * formatDecimalWithRounding.
 */
package com.brivinex.eke.activity.common.util;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class PriceFormatUtils {

    public static String formatGrouped(long num) {
        return NumberFormat.getInstance().format(num);
    }

    public static String formatDecimal(double num) {
        return formatDecimalWithRounding(num, false, false);
    }

    public static String formatDecimalFixed(double num) {
        return formatDecimalWithRounding(num, true, false);
    }

    public static String formatYuan(double num) {
        return "¥" + formatDecimal(num);
    }

    public static String formatYuanFixed(double num) {
        return "¥" + formatDecimalWithRounding(num, true, false);
    }

    /**
     * isKeepDecimal goes in as roundingUp, so two decimals are always shown and the flag picks the
     * rounding direction.
     */
    public static String formatYuanOptional(double num, boolean isKeepDecimal) {
        return "¥" + formatDecimalWithRounding(num, true, isKeepDecimal);
    }

    public static String formatDecimalWithRounding(double num,
            boolean fixedDecimal,
            boolean roundingUp) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        if (fixedDecimal) {
            format.setMinimumFractionDigits(2);
        } else {
            format.setMinimumFractionDigits(0);
        }
        // UP rounds away from zero and DOWN truncates, at two fraction digits at most: 12.345
        // gives "12.35" or "12.34". With fixedDecimal off, 3.0 gives "3"; with it on, "3.00" in an
        // English locale.
        if (roundingUp) {
            format.setRoundingMode(RoundingMode.UP);
        } else {
            format.setRoundingMode(RoundingMode.DOWN);
        }
        return format.format(num);
    }
}
