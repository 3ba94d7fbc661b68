package kd.taxc.bdtaxr.common.taxdeclare.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 规则引擎取数的数据源映射与取数组织
 */
public class EngineCalcFilterService {

    /**
     * The datasource's mapping field (the entry whose accessmap is set) and, for the tax
     * category, the business units each tax organization maps to: "fieldkey", "business" and
     * "mappingList" (tax org id -> mapping ids). Empty when the datasource maps nothing or no
     * organization has a mapping.
     */
    public static Map<String, Object> getMappingResult(Long taxCategoryId, Long tableId, List<Long> orgList, Date startdate, Date enddate) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject field = QueryServiceHelper.queryOne("tctb_custom_datasource", "entryentity.fieldname",
                new QFilter[]{new QFilter("id", "=", tableId), new QFilter("entryentity.accessmap", "!=", 0L)});
        if (field == null) {
            return result;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("tctb_org_mapping", "taxorg,business,mappingid",
                new QFilter[]{new QFilter("taxcategory", "=", taxCategoryId), new QFilter("taxorg", "in", orgList)});
        if (rows.isEmpty()) {
            return result;
        }
        result.put("fieldkey", field.getString("entryentity.fieldname"));
        result.put("business", rows.get(0).getString("business"));
        result.put("mappingList", rows.stream().collect(Collectors.groupingBy(row -> row.getLong("taxorg"),
                Collectors.mapping(row -> row.getLong("mappingid"), Collectors.toList()))));
        return result;
    }

    /**
     * The mapping field within all mapped ids, null without a mapping.
     */
    public static QFilter getMappingQfilter(Map<String, Object> mappingResult) {
        if (mappingResult.get("fieldkey") == null) {
            return null;
        }
        Map<Long, List<Long>> mappingList = (Map<Long, List<Long>>) mappingResult.get("mappingList");
        List<Long> ids = mappingList.values().stream().flatMap(List::stream).collect(Collectors.toList());
        return new QFilter((String) mappingResult.get("fieldkey"), "in", ids);
    }

    /**
     * The organizations and those whose data they take for the entity of the organization field.
     */
    public static List<Long> getOrgListByRelation(Map<String, List<Long>> orgRelationMap, List<Long> orgList, String entryName, String entityKey, String orgFieldName) {
        List<Long> orgs = new ArrayList<>(orgList);
        for (Long org : orgList) {
            for (Long takeOrg : orgRelationMap.getOrDefault(org + "_" + entityKey, new ArrayList<>())) {
                if (!orgs.contains(takeOrg)) {
                    orgs.add(takeOrg);
                }
            }
        }
        return orgs;
    }
}
