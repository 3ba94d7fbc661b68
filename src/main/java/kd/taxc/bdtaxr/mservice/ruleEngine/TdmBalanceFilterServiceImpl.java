/*
 * Extends a rule's filters for the new balance table, whose period column holds year and month as
 * an integer such as 202403. The start and end dates are reduced to whole months and bound the
 * period inclusively on both sides.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;

public class TdmBalanceFilterServiceImpl implements TdmBalanceFilterService {

    @Override
    public List<QFilter> buildBalanceNewFilter(Date startdate, Date enddate, List<QFilter> filterList, String selectFieldwithid, QFilter extFilter) {
        // Copies the list so the caller's filters stay unchanged.
        List<QFilter> filters = new ArrayList<>(filterList);
        // Days are dropped: 2024-01-15 to 2024-03-10 becomes periods 202401 to 202403, so whole
        // months are always included.
        filters.add(new QFilter("period", ">=", toPeriod(startdate)));
        filters.add(new QFilter("period", "<=", toPeriod(enddate)));
        if (extFilter != null) {
            filters.add(extFilter);
        }
        return filters;
    }

    private int toPeriod(Date date) {
        // A null date formats to null, and parseInt then throws NumberFormatException.
        return Integer.parseInt(DateUtils.format(date, "yyyyMM"));
    }
}
