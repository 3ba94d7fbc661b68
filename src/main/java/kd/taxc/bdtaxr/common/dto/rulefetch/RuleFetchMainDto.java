/*
 * Holds a fetch result: the organization, the period as Date values, the template id, the purpose,
 * and detail rows that each map a field name to its value. rows starts as an empty list, so rows
 * can be appended at once. setRows replaces the list as given, including with null.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 取数结果：组织、所属期、模板、用途，以及取数明细（字段名 -> 值）
 */
public class RuleFetchMainDto {

    private Long orgId;

    private Date skssqq;

    private Date skssqz;

    private Long templateId;

    private String purpose;

    /**
     * A mutable list returned live by getRows, so rows added through the getter stay in this
     * object.
     */
    private List<Map<String, Object>> rows = new ArrayList<>();

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }
}
