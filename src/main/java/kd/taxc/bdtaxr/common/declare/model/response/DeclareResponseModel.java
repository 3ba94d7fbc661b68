/*
 * Carries a declaration result back to the caller through setters. Every field starts null,
 * including the data and row collections, so a reader must check each one before using it.
 */
package kd.taxc.bdtaxr.common.declare.model.response;

import java.util.List;
import java.util.Map;

/**
 * A declaration answered to the caller: its id, its cells and, on failure, the error message.
 */
public class DeclareResponseModel {

    private Long id;

    private Map<String, String> data;

    private Map<String, Object> paramMap;

    /**
     * One map per dynamic row; the list is null until setDynRowList is called.
     */
    private List<Map<String, Object>> dynRowList;

    /**
     * Stays null unless a caller sets it; nothing in this class fills it on its own.
     */
    private String errorMessage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public List<Map<String, Object>> getDynRowList() {
        return dynRowList;
    }

    public void setDynRowList(List<Map<String, Object>> dynRowList) {
        this.dynRowList = dynRowList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
