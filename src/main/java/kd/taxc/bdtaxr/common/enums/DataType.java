/*
 * Four data types of fetching rules, each with a lowercase text code returned by getCode. Nothing
 * here maps a code back to its constant.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 取数规则的数据类型
 */
public enum DataType {

    // 价税分离取数
    JSFLQS("jsflqs"),
    // 差异税率倒算取数
    CYSLDSQS("cysldsqs"),
    // 税额含税价
    SEHSHSJ("sehshsj"),
    // 规则取数
    GJQS("gjqs");

    private final String code;

    DataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
