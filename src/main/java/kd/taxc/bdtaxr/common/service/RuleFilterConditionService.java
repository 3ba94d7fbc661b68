package kd.taxc.bdtaxr.common.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class RuleFilterConditionService {

    private static final String ASSGRP = "assgrp";

    /**
     * Rewrites each condition on a field of the assgrp record ("assgrp.number", or
     * "entries.assgrp.number" on a voucher entry) into an "in" condition on the assgrp ids that
     * match it in the general ledger's gl_assgrp. Other conditions stay; a JSON without such a
     * condition is returned as it was given.
     */
    public static String queryAssgrp(String conditionjson) {
        if (StringUtil.isBlank(conditionjson)) {
            return conditionjson;
        }
        List<Map<String, Object>> conditions = JsonUtil.fromJson(conditionjson, List.class);
        boolean changed = false;
        for (Map<String, Object> condition : conditions) {
            String field = (String) condition.get(FilterBuilderUtils.FIELD);
            int index = field == null ? -1 : field.indexOf(ASSGRP + ".");
            if (index < 0 || (index > 0 && field.charAt(index - 1) != '.')) {
                continue;
            }
            QFilter filter = new QFilter(field.substring(index + ASSGRP.length() + 1),
                    (String) condition.get(FilterBuilderUtils.COMPARE_TYPE), condition.get(FilterBuilderUtils.VALUE));
            List<Long> ids = QueryServiceHelper.query("gl_assgrp", "id", new QFilter[]{filter}).stream()
                    .map(row -> row.getLong("id")).collect(Collectors.toList());
            condition.put(FilterBuilderUtils.FIELD, field.substring(0, index + ASSGRP.length()));
            condition.put(FilterBuilderUtils.COMPARE_TYPE, "in");
            condition.put(FilterBuilderUtils.VALUE, ids);
            changed = true;
        }
        return changed ? JsonUtil.toJson(conditions) : conditionjson;
    }
}
