/*
 * Sums amounts for a rule in two ways. The first overload shifts the period through
 * RuleFilterService.setQueryDateByAdvanceConf, then runs SQL over declaration main and detail rows
 * for one cell number, adding up the values that look numeric. The second gets the datasource
 * field map, lets RuleFilterService.setRuleConfigTimeFilter add time filters to a shared list,
 * adds organization and condition filters to it, works out where the amount field lives, and sums
 * it over the query result.
 */
package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

/**
 * 自定义数据源取数
 */
public class TaxcCustomSourceDataServiceHelper {

    /**
     * The sum of a declaration cell (selectKey, "row#col") over the organization's declarations of
     * the period shifted by accesslogic. A cell value that is not a number counts as zero.
     */
    public static BigDecimal queryBizDataRetSum(Long orgId, Date startdate, Date enddate, Long tableId, String selectKey, String selectKeyEntity,
                                                String whereFilter, String accesslogic, Long categoryId) {
        // The dto carries accesslogic and the raw dates with an empty filter list; its dates are
        // read back after the service call, so the query uses the shifted period.
        RuleTimeFilterDto dto = new RuleTimeFilterDto(accesslogic, startdate, enddate, new ArrayList<>(), null, null, selectKeyEntity);
        ServiceFactory.getService(RuleFilterService.class).setQueryDateByAdvanceConf(dto);
        String sql = "SELECT b.fvalue FROM t_tpo_declare_main_tsd a JOIN t_tpo_declare_detail_tsd b ON a.fid = b.fentryid"
                + " WHERE a.forgid = ? AND a.fskssqq >= ? AND a.fskssqz <= ? AND b.fcellnumber = ?";
        // The bounds are widened to the first and last day and passed as java.sql.Date. A
        // declaration counts only when its own period lies wholly inside the window, so one that
        // runs past the window's end is left out.
        Object[] params = {orgId, new java.sql.Date(DateUtils.getDayFirst(dto.getStartdate()).getTime()),
                new java.sql.Date(DateUtils.getDayLast(dto.getEnddate()).getTime()), selectKey};
        return DB.query(DBRoute.of("taxc"), sql, params, rs -> {
            BigDecimal sum = BigDecimal.ZERO;
            while (rs.next()) {
                String value = rs.getString(1);
                // The pattern allows an optional minus sign, digits and an optional fraction, so
                // "12.50" plus "-3" gives 9.50, while "abc", "1,000", "1e3", "+5", ".5" and null
                // add nothing.
                sum = value != null && value.matches("-?\\d+(\\.\\d+)?") ? sum.add(new BigDecimal(value)) : sum;
            }
            return sum;
        });
    }

    /**
     * The sum of the amount field over the rows of the organizations and of the period shifted by
     * accesslogic, filtered by the condition JSON; the field's place (main entity or entry) comes
     * from the datasource.
     */
    public static BigDecimal queryBizDataRetSum(List<Long> orgIds, Date startdate, Date enddate, Long tableId, String selectKey, String selectKeyEntity,
                                                String whereFilter, String accesslogic) {
        // The map names the datasource's role fields; its "orgstate" entry is the organization
        // field used below.
        Map<String, String> fieldMap = RuleConfigUtils.get(tableId);
        List<QFilter> filters = new ArrayList<>();
        // The service adds the period filters into the filters list in place; the shifted dates
        // are not read back here.
        ServiceFactory.getService(RuleFilterService.class).setRuleConfigTimeFilter(
                new RuleTimeFilterDto(accesslogic, startdate, enddate, filters, null, fieldMap, selectKeyEntity));
        // Without an "orgstate" field there is no organization condition, so rows of every
        // organization are summed.
        if (fieldMap.get("orgstate") != null) {
            filters.add(new QFilter(fieldMap.get("orgstate"), "in", orgIds));
        }
        QFilter where = FilterBuilderUtils.buildFilter(whereFilter, selectKeyEntity);
        if (where != null) {
            filters.add(where);
        }
        DynamicObject amountField = QueryServiceHelper.queryOne("tctb_custom_datasource", "name,entryentity.fieldsubname",
                new QFilter[]{new QFilter("id", "=", tableId), new QFilter("entryentity.fieldname", "=", selectKey)});
        String fieldsubname = amountField == null ? null : amountField.getString("entryentity.fieldsubname");
        // When no entry is found, or its fieldsubname equals the datasource name, selectKey is
        // read from the main entity; otherwise it is prefixed, e.g. "entryentity" and "amount"
        // give "entryentity.amount". The null check runs first, so a missing entry never reaches
        // amountField.getString.
        String field = fieldsubname == null || fieldsubname.equals(amountField.getString("name")) ? selectKey : fieldsubname + "." + selectKey;
        // An empty query result sums to BigDecimal.ZERO.
        return QueryServiceHelper.query(selectKeyEntity, field, filters.toArray(new QFilter[0])).stream()
                .map(row -> row.getBigDecimal(field)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
