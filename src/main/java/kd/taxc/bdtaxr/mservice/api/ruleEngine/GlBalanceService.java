package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;

/**
 * 总账科目余额取数服务
 */
public interface GlBalanceService {

    /**
     * 是否按期初/期末余额取总账科目余额
     */
    boolean financeBeginEnd(String fieldsubname, String advancedconf);

    /**
     * 是否按期初/期末余额取科目余额表(新)
     */
    boolean tdmBalanceNew(String fieldsubname, String advancedconf);

    /**
     * 按期初/期末余额所在期间查询科目余额
     */
    DynamicObjectCollection queryAccountingList(RuleTimeFilterDto ruleTimeFilterDto);

    /**
     * 满足条件的会计期间ID
     */
    List<Long> getBdPeriod(QFilter filter);
}
