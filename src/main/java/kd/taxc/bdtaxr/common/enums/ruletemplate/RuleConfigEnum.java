package kd.taxc.bdtaxr.common.enums.ruletemplate;

/**
 * Advance configuration codes of a rule row. Each code is one letter, so that a code found in a
 * comma-separated accesslogic text is always a whole entry of it.
 */
public enum RuleConfigEnum {

    // 本期
    BQ("Q"),
    // 本年累计
    BNLJ("N"),
    // 上期期末数
    SQQMS("S"),
    // 期初余额
    QCYE("C"),
    // 期末余额
    QMYE("M"),
    // 合计
    TOTAL("T");

    private final String ruleConfigCode;

    RuleConfigEnum(String ruleConfigCode) {
        this.ruleConfigCode = ruleConfigCode;
    }

    public String getRuleConfigCode() {
        return ruleConfigCode;
    }
}
