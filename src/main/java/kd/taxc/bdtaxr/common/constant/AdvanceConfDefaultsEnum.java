/*
 * Gives the default advance configuration code for a datasource table and amount column. That code
 * is what FilterService.setQueryDateByAdvanceConf uses to shift a query period.
 */
package kd.taxc.bdtaxr.common.constant;

import kd.taxc.bdtaxr.common.enums.ruletemplate.RuleConfigEnum;

/**
 * Default advance configuration of a datasource table and amount column; any other table and
 * column take this period.
 */
public enum AdvanceConfDefaultsEnum {

    /**
     * Begin balances take QCYE; with a March start date, the period narrows to March 1 through
     * March 31.
     */
    GL_BALANCE_BEGIN("gl_balance", "beginlocal", RuleConfigEnum.QCYE),
    GL_BALANCE_END("gl_balance", "endlocal", RuleConfigEnum.QMYE),
    GL_BALANCE_YEARDEBIT("gl_balance", "yeardebitlocal", RuleConfigEnum.BNLJ),
    GL_BALANCE_YEARCREDIT("gl_balance", "yearcreditlocal", RuleConfigEnum.BNLJ),
    TDM_BALANCE_NEW_BEGIN("tdm_balance_new", "beginlocal", RuleConfigEnum.QCYE),
    TDM_BALANCE_NEW_END("tdm_balance_new", "endlocal", RuleConfigEnum.QMYE),
    TDM_FINANCE_BNLJ("tdm_finance_main", "bnlj", RuleConfigEnum.BNLJ),
    TDM_FINANCE_NCYE("tdm_finance_main", "ncye", RuleConfigEnum.QCYE),
    TDM_FINANCE_QMYE("tdm_finance_main", "qmye", RuleConfigEnum.QMYE);

    private final String tableName;
    private final String colName;
    private final RuleConfigEnum ruleConfig;

    AdvanceConfDefaultsEnum(String tableName, String colName, RuleConfigEnum ruleConfig) {
        this.tableName = tableName;
        this.colName = colName;
        this.ruleConfig = ruleConfig;
    }

    /**
     * Scans the constants in order and returns the first exact, case-sensitive match. For example,
     * ("gl_balance", "endlocal") gives the QMYE code, while an unlisted column or a null table
     * falls to the BQ code.
     */
    public static String getDefaultValue(String tableName, String colName) {
        for (AdvanceConfDefaultsEnum item : values()) {
            if (item.tableName.equals(tableName) && item.colName.equals(colName)) {
                return item.ruleConfig.getRuleConfigCode();
            }
        }
        return RuleConfigEnum.BQ.getRuleConfigCode();
    }
}
