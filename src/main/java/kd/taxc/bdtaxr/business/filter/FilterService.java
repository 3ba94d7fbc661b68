package kd.taxc.bdtaxr.business.filter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.ruletemplate.RuleConfigEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class FilterService {

    /**
     * Shifts the DTO's dates by its advance code: year to date starts on the first day of the end
     * date's year; previous period end is the month before the start date; period begin and end
     * balance are the month of the start and of the end date. This period, total and no code keep
     * the dates.
     */
    public void setQueryDateByAdvanceConf(RuleTimeFilterDto dto) {
        String advancedconf = dto.getAdvancedconf();
        Date month = null;
        if (StringUtil.equals(RuleConfigEnum.BNLJ.getRuleConfigCode(), advancedconf)) {
            dto.setStartdate(DateUtils.getFirstDateOfYear(dto.getEnddate()));
        } else if (StringUtil.equals(RuleConfigEnum.SQQMS.getRuleConfigCode(), advancedconf)) {
            month = DateUtils.addMonth(dto.getStartdate(), -1);
        } else if (StringUtil.equals(RuleConfigEnum.QCYE.getRuleConfigCode(), advancedconf)) {
            month = dto.getStartdate();
        } else if (StringUtil.equals(RuleConfigEnum.QMYE.getRuleConfigCode(), advancedconf)) {
            month = dto.getEnddate();
        }
        if (month != null) {
            dto.setStartdate(DateUtils.getFirstDateOfMonth(month));
            dto.setEnddate(DateUtils.getLastDateOfMonth(month));
        }
    }

    /**
     * Adds to the DTO's filter list the date field between the first and the last day of the
     * dates, the year field between their years and, within one year, the month field between
     * their months.
     */
    public void setTimeRule(RuleTimeFilterDto dto) {
        Map<String, String> fieldMap = dto.getFieldMap();
        List<QFilter> filterList = dto.getFilterList();
        Date startdate = dto.getStartdate();
        Date enddate = dto.getEnddate();
        String dateField = fieldMap.get("datastate");
        if (dateField != null) {
            filterList.add(new QFilter(dateField, ">=", DateUtils.getDayFirst(startdate)));
            filterList.add(new QFilter(dateField, "<=", DateUtils.getDayLast(enddate)));
        }
        int startYear = DateUtils.getYearOfDate(startdate);
        int endYear = DateUtils.getYearOfDate(enddate);
        String yearField = fieldMap.get("yearstate");
        if (yearField != null) {
            filterList.add(new QFilter(yearField, ">=", startYear));
            filterList.add(new QFilter(yearField, "<=", endYear));
        }
        String monthField = fieldMap.get("monthstate");
        if (monthField != null && startYear == endYear) {
            filterList.add(new QFilter(monthField, ">=", DateUtils.getMonthOfDate(startdate)));
            filterList.add(new QFilter(monthField, "<=", DateUtils.getMonthOfDate(enddate)));
        }
    }
}
