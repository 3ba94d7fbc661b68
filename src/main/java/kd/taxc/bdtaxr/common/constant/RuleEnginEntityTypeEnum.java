/*
 * Lists the rule engine's result entity types. Each constant holds its entity name, which equals
 * the constant's name in lowercase, and getEntityType returns that name.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 规则引擎的结果实体类型
 */
public enum RuleEnginEntityTypeEnum {

    YEAR_ACC_ENGINE("year_acc_engine"),
    TCCIT_YJ_PROFITS_ACCDET("tccit_yj_profits_accdet"),
    TCCIT_YJ_ASSETS_ACCDET("tccit_yj_assets_accdet"),
    TCCIT_YJ_OTHER_ACCDET("tccit_yj_other_accdet"),
    TCCIT_TECHTRANS_ACCDETAIL("tccit_techtrans_accdetail"),
    TCCIT_INCRED_ACCDETAIL("tccit_incred_accdetail"),
    TCCIT_TREDUCED_ACCDETAIL("tccit_treduced_accdetail"),
    TCCIT_ADD_DEDUCTION_DETAIL("tccit_add_deduction_detail"),
    TCCIT_NONTAX_ACCDETAIL("tccit_nontax_accdetail");

    private final String entityType;

    RuleEnginEntityTypeEnum(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityType() {
        return entityType;
    }
}
