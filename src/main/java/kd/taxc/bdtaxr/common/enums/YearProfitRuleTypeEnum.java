/*
 * Pairs two year-profit detail entity names with their entry types.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 年度汇算取数明细实体与分录类型的对应
 */
public enum YearProfitRuleTypeEnum {

    PROFITS("tccit_year_profits_accdet", "yearprofits"),
    ASSETS("tccit_year_assets_accdet", "yearassets");

    private final String entityType;
    private final String entryType;

    YearProfitRuleTypeEnum(String entityType, String entryType) {
        this.entityType = entityType;
        this.entryType = entryType;
    }

    public String getEntryType() {
        return entryType;
    }

    /**
     * Scans the constants in order and compares each stored entity name with the argument. An
     * unknown name or null finds no match and returns null, so callers must check the result.
     */
    public static YearProfitRuleTypeEnum get(String entityType) {
        for (YearProfitRuleTypeEnum value : values()) {
            if (value.entityType.equals(entityType)) {
                return value;
            }
        }
        return null;
    }
}
