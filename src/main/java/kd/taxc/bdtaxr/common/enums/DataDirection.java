/*
 * Two data directions, each holding its sign as the text code "1" or "-1", which getCode returns.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 数据方向
 */
public enum DataDirection {

    POSITIVE("1"),
    NEGATIVE("-1");

    private final String code;

    DataDirection(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
