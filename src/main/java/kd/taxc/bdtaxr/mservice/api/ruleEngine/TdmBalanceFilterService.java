package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 科目余额表(新)取数过滤服务
 */
public interface TdmBalanceFilterService {

    /**
     * 在取数过滤条件上加上期间范围（期间以年月 yyyyMM 表示），extFilter 不为空时一并加入
     */
    List<QFilter> buildBalanceNewFilter(Date startdate, Date enddate, List<QFilter> filterList, String selectFieldwithid, QFilter extFilter);
}
