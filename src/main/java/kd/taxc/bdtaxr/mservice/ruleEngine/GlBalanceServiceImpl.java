/*
 * Builds the balance queries for rule entries configured for a begin or an end balance. The two
 * predicates match one balance entity by name and accept only the QCYE or QMYE configuration.
 * queryAccountingList drops the date filters on the datasource's date field, resolves the
 * accounting period that holds the start or the end date through getBdPeriod, and queries the
 * rule's entity with the remaining filters plus that period.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.ruletemplate.RuleConfigEnum;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;

public class GlBalanceServiceImpl implements GlBalanceService {

    @Override
    public boolean financeBeginEnd(String fieldsubname, String advancedconf) {
        // Both conditions must hold. The sub-entity must be exactly gl_balance, and the
        // configuration must be one of the two balance codes.
        return "gl_balance".equals(fieldsubname) && isBeginOrEnd(advancedconf);
    }

    @Override
    public boolean tdmBalanceNew(String fieldsubname, String advancedconf) {
        return "tdm_balance_new".equals(fieldsubname) && isBeginOrEnd(advancedconf);
    }

    /**
     * The date filters of the datasource's date field give way to the one period that holds the
     * start date (begin balance) or the end date (end balance).
     */
    @Override
    public DynamicObjectCollection queryAccountingList(RuleTimeFilterDto ruleTimeFilterDto) {
        // Any configuration other than QCYE is treated as an end balance and uses the end date.
        boolean begin = RuleConfigEnum.QCYE.getRuleConfigCode().equals(ruleTimeFilterDto.getAdvancedconf());
        Date date = begin ? ruleTimeFilterDto.getStartdate() : ruleTimeFilterDto.getEnddate();
        // If the field map has no date field, dateField is null and the filter below removes
        // nothing.
        String dateField = ruleTimeFilterDto.getFieldMap().get("datastate");
        // The period filter replaces these range filters. Keeping them would also constrain the
        // date field by the request's own date range.
        List<QFilter> filters = ruleTimeFilterDto.getFilterList().stream()
                .filter(f -> !f.getProperty().equals(dateField)).collect(Collectors.toList());
        // For end date 2024-03-31 this picks the March period. If no period covers the date, the
        // "in" list is empty.
        filters.add(new QFilter("period", "in", getBdPeriod(new QFilter("begindate", "<=", date).and("enddate", ">=", date))));
        return QueryServiceHelper.query(ruleTimeFilterDto.getEntryName(), ruleTimeFilterDto.getSelectFieldwithid(), filters.toArray(new QFilter[0]));
    }

    @Override
    public List<Long> getBdPeriod(QFilter filter) {
        // Returns the ids in query order; the list is empty when no period matches.
        return QueryServiceHelper.query("bd_period", "id", filter.toArray()).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    private boolean isBeginOrEnd(String advancedconf) {
        return RuleConfigEnum.QCYE.getRuleConfigCode().equals(advancedconf) || RuleConfigEnum.QMYE.getRuleConfigCode().equals(advancedconf);
    }
}
