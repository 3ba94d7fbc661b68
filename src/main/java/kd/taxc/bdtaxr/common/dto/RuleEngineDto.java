/*
 * Gathers the inputs of one rule-engine fetch: the period, the result and rule-engine entity
 * types, the organization and tax category ids, an account serial number, a grouping switch, the
 * rule entries, extra filters by table and project, and a free context map. The three collections
 * start empty, so a caller can add to them through the getters without null checks. Each setter
 * replaces the whole object, including with null.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 规则引擎取数参数
 */
public class RuleEngineDto {

    /**
     * startdate and enddate are kept as given, with no check that the start comes before the end.
     */
    private Date startdate;
    private Date enddate;
    // 结果实体
    private String entityType;
    private String ruleEnginEntityType;
    /**
     * taxorgid and orgId are separate fields, and nothing in this class keeps them in step.
     */
    private Long taxorgid;
    private Long orgId;
    private Long taxCategoryId;
    private String taxaccountserialno;
    /**
     * Defaults to false, so grouping by the mapping field is off unless it is set.
     */
    private boolean enableGroupByMappingField;
    // 取数规则分录
    private List<DynamicObject> ruleSetAccounting = new ArrayList<>();
    // 表名 -> 项目编码 -> 附加过滤条件
    private Map<String, Map<String, List<QFilter>>> ruleFilterMap = new HashMap<>();
    /**
     * A mutable context map that starts empty; the getter returns the live map, so entries added
     * through it stay in this object.
     */
    private Map<String, Object> cxtMap = new HashMap<>();

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getRuleEnginEntityType() {
        return ruleEnginEntityType;
    }

    public void setRuleEnginEntityType(String ruleEnginEntityType) {
        this.ruleEnginEntityType = ruleEnginEntityType;
    }

    public Long getTaxorgid() {
        return taxorgid;
    }

    public void setTaxorgid(Long taxorgid) {
        this.taxorgid = taxorgid;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getTaxCategoryId() {
        return taxCategoryId;
    }

    public void setTaxCategoryId(Long taxCategoryId) {
        this.taxCategoryId = taxCategoryId;
    }

    public String getTaxaccountserialno() {
        return taxaccountserialno;
    }

    public void setTaxaccountserialno(String taxaccountserialno) {
        this.taxaccountserialno = taxaccountserialno;
    }

    public boolean getEnableGroupByMappingField() {
        return enableGroupByMappingField;
    }

    public void setEnableGroupByMappingField(boolean enableGroupByMappingField) {
        this.enableGroupByMappingField = enableGroupByMappingField;
    }

    public List<DynamicObject> getRuleSetAccounting() {
        return ruleSetAccounting;
    }

    /**
     * A null passed here replaces the empty default, after which getRuleSetAccounting returns
     * null.
     */
    public void setRuleSetAccounting(List<DynamicObject> ruleSetAccounting) {
        this.ruleSetAccounting = ruleSetAccounting;
    }

    /**
     * Returns the live nested map, so filters added per table and project through it change this
     * object.
     */
    public Map<String, Map<String, List<QFilter>>> getRuleFilterMap() {
        return ruleFilterMap;
    }

    public void setRuleFilterMap(Map<String, Map<String, List<QFilter>>> ruleFilterMap) {
        this.ruleFilterMap = ruleFilterMap;
    }

    public Map<String, Object> getCxtMap() {
        return cxtMap;
    }

    public void setCxtMap(Map<String, Object> cxtMap) {
        this.cxtMap = cxtMap;
    }
}
