package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;

/**
 * @description:      取数规则筛选接口
 */
public interface RuleFilterService {

    /***
     * 按高级配置调整查询日期，并把时间过滤条件加入过滤列表
     * @param ruleTimeFilterDto 时间过滤参数
     */
    void setRuleConfigTimeFilter(RuleTimeFilterDto ruleTimeFilterDto);

    /***
     * 按高级配置调整查询日期
     * @param ruleTimeFilterDto 时间过滤参数
     */
    void setQueryDateByAdvanceConf(RuleTimeFilterDto ruleTimeFilterDto);

    /***
     * 把辅助核算维度条件改写为辅助核算组合id条件
     * @param conditionjson 过滤条件
     * @return 改写后的过滤条件
     */
    String setAssgrpConditionJson(String conditionjson);

}
