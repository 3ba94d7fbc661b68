/*
 * Holds one declaration request as plain fields that callers set one by one and read back. Only
 * businessMap starts filled, as an empty map; extendParams and metaDataMap start null.
 * getBusinessValue gives null-tolerant access to businessMap.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

/**
 * A declaration request: org, period (yyyy-MM-dd texts), template type and the business values.
 */
public class DeclareRequestModel {

    private Long orgId;

    private String skssqq;

    private String skssqz;

    private String templateType;

    private Long id;

    /**
     * Starts as an empty map, so getBusinessValue returns null for an unknown key instead of
     * failing; setBusinessMap may still replace it with null.
     */
    private Map<String, String> businessMap = new HashMap<>();

    /**
     * No default value: this stays null until setExtendParams is called, so readers must check it.
     */
    private Map<String, Object> extendParams;

    /**
     * Cell key to cell data type of the template.
     */
    private Map<String, String> metaDataMap;

    /**
     * Returns null in two cases, a key that is absent and a map that was set to null, so callers
     * cannot tell these apart.
     */
    public String getBusinessValue(String key) {
        return businessMap == null ? null : businessMap.get(key);
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, String> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, String> businessMap) {
        this.businessMap = businessMap;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }

    public Map<String, String> getMetaDataMap() {
        return metaDataMap;
    }

    public void setMetaDataMap(Map<String, String> metaDataMap) {
        this.metaDataMap = metaDataMap;
    }
}
