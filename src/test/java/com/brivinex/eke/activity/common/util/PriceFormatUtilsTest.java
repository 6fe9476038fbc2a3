package com.brivinex.eke.activity.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Target figures as the target screens print them (objective and achieved amount, SalesTargetFragment and
 * StoreTargetFragment): always two decimals, thousands grouped, and extra decimals cut rather than rounded, so
 * an amount just short of the objective never shows as reached.
 */
public class PriceFormatUtilsTest {

    private Locale before;

    @Before
    public void chineseDevice() {
        before = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    @Test
    public void targetFiguresShowTwoDecimalsGroupedAndCutNotRounded() {
        assertEquals("12,000.00", PriceFormatUtils.formatDecimalFixed(12000));
        assertEquals("0.50", PriceFormatUtils.formatDecimalFixed(0.5));
        // Rounding would give 12,000.00 and show the objective as reached. Cutting keeps
        // 11,999.99.
        assertEquals("11,999.99", PriceFormatUtils.formatDecimalFixed(11999.999));
        assertEquals("1,234,567.89", PriceFormatUtils.formatDecimalFixed(1234567.891));
        // a value that binary floating point holds just below 0.29 still shows as 0.29
        assertEquals("0.29", PriceFormatUtils.formatDecimalFixed(0.29));
        assertEquals("3,599.00", PriceFormatUtils.formatDecimalFixed(3599.0));
    }
}
