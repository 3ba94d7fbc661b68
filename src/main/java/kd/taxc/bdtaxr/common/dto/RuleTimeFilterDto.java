/*
 * Carries one rule row's time-filter input between a caller and RuleFilterService. The
 * seven-argument constructor fills the core fields, and the nine-argument one adds the select and
 * amount fields. Only the two dates and those two fields have setters, so the rest are fixed once
 * the object is built. For example, TaxcCustomSourceDataServiceHelper passes a new list, lets the
 * service add time filters to it, and then adds its own organization and condition filters to the
 * same list.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * The time filter input of one rule row: its advance configuration code, the query dates (shifted
 * in place by FilterService), the caller's filter list that the time filters are added to, and the
 * datasource fields that RuleConfigUtils read.
 */
public class RuleTimeFilterDto {

    private String advancedconf;
    private Date startdate;
    private Date enddate;
    /**
     * The constructor stores the caller's list reference, not a copy, so filters added through
     * getFilterList appear in the caller's list.
     */
    private List<QFilter> filterList;
    private String fieldsubname;
    /**
     * This can be null: the declaration-sum caller passes null, while the datasource-sum caller
     * passes the map from RuleConfigUtils.get, which holds the "orgstate" field name.
     */
    private Map<String, String> fieldMap;
    private String entryName;
    private String selectFieldwithid;
    private String amountField;

    /**
     * For a DTO read from JSON (the start command).
     */
    private RuleTimeFilterDto() {
    }

    public RuleTimeFilterDto(String advancedconf, Date startdate, Date enddate, List<QFilter> filterList, String fieldsubname,
                             Map<String, String> fieldMap, String entryName) {
        this.advancedconf = advancedconf;
        this.startdate = startdate;
        this.enddate = enddate;
        this.filterList = filterList;
        this.fieldsubname = fieldsubname;
        this.fieldMap = fieldMap;
        this.entryName = entryName;
    }

    public RuleTimeFilterDto(String advancedconf, Date startdate, Date enddate, List<QFilter> filterList, String fieldsubname,
                             Map<String, String> fieldMap, String entryName, String selectFieldwithid, String amountField) {
        // Delegates first, so the core fields are set before the two extra fields are added.
        this(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName);
        this.selectFieldwithid = selectFieldwithid;
        this.amountField = amountField;
    }

    public String getAdvancedconf() {
        return advancedconf;
    }

    /**
     * After setQueryDateByAdvanceConf, callers read the shifted start date back from here, as the
     * declaration sum does.
     */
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

    public List<QFilter> getFilterList() {
        return filterList;
    }

    public String getFieldsubname() {
        return fieldsubname;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getSelectFieldwithid() {
        return selectFieldwithid;
    }

    public void setSelectFieldwithid(String selectFieldwithid) {
        this.selectFieldwithid = selectFieldwithid;
    }

    public String getAmountField() {
        return amountField;
    }

    public void setAmountField(String amountField) {
        this.amountField = amountField;
    }
}
