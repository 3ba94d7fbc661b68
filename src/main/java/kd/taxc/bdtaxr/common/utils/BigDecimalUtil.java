/*
 * Amount arithmetic that tolerates loose input, treating null or unparseable values as zero.
 */
package kd.taxc.bdtaxr.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算工具类
 */
public class BigDecimalUtil {

    /**
     * 两数相乘并按 scale 位四舍五入，null 或非数字视为0
     */
    public static BigDecimal multiplyObject(Object value1, Object value2, int scale) {
        // "1.005" times 1 at scale 2 gives 1.01 (HALF_UP), and "abc" times 5 gives 0.00.
        return toBigDecimal(value1).multiply(toBigDecimal(value2)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            // Any other object is read through its trimmed toString, so Integer 5 or " 2.50 "
            // parse, while unparseable text falls back to zero.
            return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
