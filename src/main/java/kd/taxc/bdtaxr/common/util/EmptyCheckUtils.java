/*
 * Both methods delegate to ObjectUtils.isEmpty, so a string made only of spaces counts as not
 * empty.
 */
package kd.taxc.bdtaxr.common.util;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 判空工具类：null、空字符串、空集合、空Map、空数组均视为空
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
