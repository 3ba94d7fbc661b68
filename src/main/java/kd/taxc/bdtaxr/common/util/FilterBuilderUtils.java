package kd.taxc.bdtaxr.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Builds a filter from a condition JSON: an array of conditions
 * {"field": "account.number", "compareType": "in", "value": ["6001", "6051"]}, joined with and.
 */
public class FilterBuilderUtils {

    public static final String FIELD = "field";
    public static final String COMPARE_TYPE = "compareType";
    public static final String VALUE = "value";

    /**
     * The fields are read on entityName, the entity that the filter is given to. Returns null
     * when the JSON holds no condition.
     */
    public static QFilter buildFilter(String conditionJson, String entityName) {
        if (StringUtil.isBlank(conditionJson)) {
            return null;
        }
        List<Map<String, Object>> conditions = JsonUtil.fromJson(conditionJson, List.class);
        QFilter filter = null;
        for (Map<String, Object> condition : conditions) {
            QFilter item = new QFilter((String) condition.get(FIELD), (String) condition.get(COMPARE_TYPE), condition.get(VALUE));
            filter = filter == null ? item : filter.and(item);
        }
        return filter;
    }
}
