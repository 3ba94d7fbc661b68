package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.math.BigDecimal;

import kd.taxc.bdtaxr.common.dto.RuleEngineDto;

/**
 * 规则引擎取数服务
 */
public interface RuleEnginService {

    /**
     * 按取数规则分录取数并汇总，每条规则（或每个映射ID）返回一个结果对象
     */
    Object getRuleEnginData(RuleEngineDto ruleEngineDto);

    /**
     * 按数据方向、数据类型和税率转换金额
     */
    BigDecimal getAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate);

    /**
     * 同 getAmount，另按应征税率反算
     */
    BigDecimal getLvtYzAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate, BigDecimal yzTaxRate);
}
