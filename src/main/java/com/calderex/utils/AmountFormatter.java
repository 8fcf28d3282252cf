package com.calderex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts (in yuan) as short labels: 150000000 gives "1.5亿", 30000000 gives "3000万",
 * 8000 gives "8000元". A null or zero amount gives "", so callers can show the other bound alone.
 */
public class AmountFormatter {

    public static String format(Long amount) {
        if (amount == null || amount == 0) {
            return "";
        }
        BigDecimal value = BigDecimal.valueOf(amount);
        if (Math.abs(amount) >= 100000000L) {
            return plain(value.divide(BigDecimal.valueOf(100000000L), 2, RoundingMode.HALF_UP)) + "亿";
        }
        if (Math.abs(amount) >= 10000L) {
            return plain(value.divide(BigDecimal.valueOf(10000L), 2, RoundingMode.HALF_UP)) + "万";
        }
        return amount + "元";
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
