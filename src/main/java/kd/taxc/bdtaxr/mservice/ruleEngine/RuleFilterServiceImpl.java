/*
 * Exposes rule time and assist-group filtering as a service by delegating to one FilterService
 * instance and to the static RuleFilterConditionService.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import kd.taxc.bdtaxr.business.filter.FilterService;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.service.RuleFilterConditionService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;

public class RuleFilterServiceImpl implements RuleFilterService {

    private FilterService filterService = new FilterService();

    @Override
    public void setRuleConfigTimeFilter(RuleTimeFilterDto ruleTimeFilterDto) {
        // Runs on the same DTO in this order: the query date from the advanced config is set
        // first, then the time rule.
        filterService.setQueryDateByAdvanceConf(ruleTimeFilterDto);
        filterService.setTimeRule(ruleTimeFilterDto);
    }

    @Override
    public void setQueryDateByAdvanceConf(RuleTimeFilterDto ruleTimeFilterDto) {
        filterService.setQueryDateByAdvanceConf(ruleTimeFilterDto);
    }

    @Override
    public String setAssgrpConditionJson(String conditionjson) {
        // The method name says set, but it returns the string built by queryAssgrp and keeps no
        // state.
        return RuleFilterConditionService.queryAssgrp(conditionjson);
    }

}
