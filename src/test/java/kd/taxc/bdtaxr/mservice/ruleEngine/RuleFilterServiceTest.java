/*
 * Tests the rule-filter service and the advanced-config service against an in-memory H2 database,
 * which setUp refills before each test with custom data source 501 and three t_gl_assgrp rows. The
 * config tests ask for default and per-field values by rule, code, table and column. The
 * time-filter tests pass a RuleTimeFilterDto to the filter service and read back the shifted dates
 * and the QFilters added to the list the dto was built with. The last test turns an assgrp number
 * condition in JSON into a filter on assgrp ids.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.DefaultAdvanceConfService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class RuleFilterServiceTest {

    /**
     * Both services are looked up by name in ServiceFactory. ServiceFactoryTest expects repeated
     * lookups of one name to return the same object, so these fields point at shared service
     * objects.
     */
    private final RuleFilterService filterService = (RuleFilterService) ServiceFactory.getService("RuleFilterService");
    private final DefaultAdvanceConfService confService = (DefaultAdvanceConfService) ServiceFactory.getService("DefaultAdvanceConfService");

    @Before
    public void setUp() {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
        // closes, so the rows inserted below remain for as long as the JVM runs.
        DB.reset("jdbc:h2:mem:ruleFilter;DB_CLOSE_DELAY=-1");
        // The deletes run first so each test starts from exactly these rows, whatever an earlier
        // test left, and entry rows go before their header row. In source 501, org has the org
        // flag set, skssqq the data flag, year the year flag and month the month flag. Only bqje
        // and qmye have an access-logic list (',Q,N' and ',,'). Assgrp ids 71 and 73 share the
        // number C001.
        exec("DELETE FROM t_tctb_custom_datasource_e", "DELETE FROM t_tctb_custom_datasource", "DELETE FROM t_gl_assgrp",
                "INSERT INTO t_tctb_custom_datasource (fid, fname) VALUES (501, 'tdm_finance_main')",
                "INSERT INTO t_tctb_custom_datasource_e (fid, fentryid, fseq, ffieldname, ffieldsubname, faccesslogic, forgstate, fdatastate, fyearstate, fmonthstate) VALUES "
                        + "(501, 5011, 1, 'org', 'tdm_finance_main', NULL, TRUE, FALSE, FALSE, FALSE),"
                        + "(501, 5012, 2, 'skssqq', 'tdm_finance_main', NULL, FALSE, TRUE, FALSE, FALSE),"
                        + "(501, 5013, 3, 'year', 'tdm_finance_lrb', NULL, FALSE, FALSE, TRUE, FALSE),"
                        + "(501, 5014, 4, 'month', 'tdm_finance_lrb', NULL, FALSE, FALSE, FALSE, TRUE),"
                        + "(501, 5015, 5, 'bqje', 'tdm_finance_lrb', ',Q,N', FALSE, FALSE, FALSE, FALSE),"
                        + "(501, 5016, 6, 'qmye', 'tdm_finance_lrb', ',,', FALSE, FALSE, FALSE, FALSE)",
                "INSERT INTO t_gl_assgrp (fid, fnumber, fname) VALUES (71, 'C001', 'a'), (72, 'C002', 'b'), (73, 'C001', 'c')");
    }

    private static void exec(String... sqls) {
        for (String sql : sqls) {
            DB.update(DBRoute.of("taxc"), sql, new Object[0]);
        }
    }

    /**
     * Parses the tests' yyyy-MM-dd text into a Date.
     */
    private static Date date(String text) {
        return DateUtils.stringToDate2(text);
    }

    @Test
    public void defaultValueFollowsRuleThenTableAndColumn() {
        // The same rule, table and column give S for code 021 but M for code 023, so the code
        // takes part in the lookup. With rule tccit_other_rule and code 001, tcret_ccxws_zb_hb
        // ynse gives T while gl_balance debitlocal gives Q, so table and column take part too.
        assertEquals("S", confService.getDefaultValue("tccit_profits_rule", "021", "gl_balance", "endlocal"));
        assertEquals("C", confService.getDefaultValue("tccit_profits_rule", "022", "tdm_balance_new", "beginlocal"));
        assertEquals("T", confService.getDefaultValue("tccit_other_rule", "001", "tcret_ccxws_zb_hb", "ynse"));
        assertEquals("Q", confService.getDefaultValue("tccit_profits_rule", "003", "tcret_ccxws_zb_hb", "ynse"));
        assertEquals("M", confService.getDefaultValue("tccit_profits_rule", "023", "gl_balance", "endlocal"));
        assertEquals("Q", confService.getDefaultValue("tccit_other_rule", "001", "gl_balance", "debitlocal"));
    }

    @Test
    public void valuePicksFromAccesslogic() {
        // bqje's list is ',Q,N', so a requested N is listed and comes back unchanged.
        assertEquals("N", confService.getValue("tccit_other_rule", "001", "tdm_finance_main", "bqje", 501L, "N"));
        // "M" is not configured, the table default of bqje ("Q") is
        assertEquals("Q", confService.getValue("tccit_other_rule", "001", "tdm_finance_main", "bqje", 501L, "M"));
        // A null request gets the same Q that an unlisted code gets.
        assertEquals("Q", confService.getValue("tccit_other_rule", "001", "tdm_finance_main", "bqje", 501L, null));
        // qmye's list ',,' holds no code, and with nothing requested the test expects null.
        assertNull(confService.getValue("tccit_other_rule", "001", "tdm_finance_main", "qmye", 501L, null));
        // org has no access-logic list at all (NULL), so even a requested Q gives null.
        assertNull(confService.getValue("tccit_other_rule", "001", "tdm_finance_main", "org", 501L, "Q"));
    }

    @Test
    public void ruleConfigTimeFilterShiftsDatesAndAddsFilters() {
        // The service is expected to add its filters to this very list, which the test reads after
        // the call.
        List<QFilter> filters = new ArrayList<>();
        // Code N over 2024-04-01..2024-06-30, with the config loaded for data source 501.
        RuleTimeFilterDto dto = new RuleTimeFilterDto("N", date("2024-04-01"), date("2024-06-30"), filters, "tdm_finance_lrb",
                RuleConfigUtils.get(501L), "tdm_finance_main");
        filterService.setRuleConfigTimeFilter(dto);
        // Entry 5011 is the only one with forgstate TRUE, so the field map is expected to tie
        // orgstate to org.
        assertEquals("org", dto.getFieldMap().get("orgstate"));
        // N moves the start to January 1 of the same year, as in eachCodeShiftsTheQueryDates; the
        // end stays 2024-06-30.
        assertEquals("2024-01-01", DateUtils.format(dto.getStartdate()));
        List<String> texts = new ArrayList<>();
        for (QFilter f : filters) {
            // Dates are formatted so they compare as text; years and months compare through their
            // toString.
            Object value = f.getValue() instanceof Date ? DateUtils.format((Date) f.getValue()) : f.getValue();
            // Property, operator and value are joined with no spaces, e.g. skssqq>=2024-01-01.
            texts.add(f.getProperty() + f.getCP() + value);
        }
        // skssqq is bounded by the shifted dates, then year runs 2024..2024 and month 1..6, both
        // taken from those dates. skssqq, whose sub-name tdm_finance_main equals the dto's last
        // argument, stays bare. Year and month, whose sub-name is tdm_finance_lrb, carry it as a
        // prefix.
        assertEquals(Arrays.asList("skssqq>=2024-01-01", "skssqq<=2024-06-30", "tdm_finance_lrb.year>=2024", "tdm_finance_lrb.year<=2024",
                "tdm_finance_lrb.month>=1", "tdm_finance_lrb.month<=6"), texts);
    }

    @Test
    public void eachCodeShiftsTheQueryDates() {
        // Each case gives a code, the expected start and the expected end for the period
        // 2024-04-01..2024-06-30. Q and T keep the period, and N starts from January 1. S gives
        // March, the month before the start; C gives April, the start's month; M gives June, the
        // end's month.
        String[][] cases = {{"Q", "2024-04-01", "2024-06-30"}, {"T", "2024-04-01", "2024-06-30"}, {"N", "2024-01-01", "2024-06-30"},
                {"S", "2024-03-01", "2024-03-31"}, {"C", "2024-04-01", "2024-04-30"}, {"M", "2024-06-01", "2024-06-30"}};
        for (String[] c : cases) {
            // Only the code and the dates are set; the other three arguments are null.
            RuleTimeFilterDto dto = new RuleTimeFilterDto(c[0], date("2024-04-01"), date("2024-06-30"), new ArrayList<>(), null, null, null);
            filterService.setQueryDateByAdvanceConf(dto);
            // The code is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] + " " + c[2], DateUtils.format(dto.getStartdate()) + " " + DateUtils.format(dto.getEnddate()));
        }
        // S on a January period has to reach into the previous year: 2024-01 gives
        // 2023-12-01..2023-12-31.
        RuleTimeFilterDto january = new RuleTimeFilterDto("S", date("2024-01-01"), date("2024-01-31"), new ArrayList<>(), null, null, null);
        filterService.setQueryDateByAdvanceConf(january);
        assertEquals("2023-12-01 2023-12-31", DateUtils.format(january.getStartdate()) + " " + DateUtils.format(january.getEnddate()));
    }

    @Test
    public void assgrpConditionsBecomeAssgrpIds() {
        // The first condition selects assgrp rows by number C001. The second has nothing to do
        // with assgrp and is expected to pass through unchanged.
        String json = "[{\"field\":\"entries.assgrp.number\",\"compareType\":\"=\",\"value\":\"C001\"},"
                + "{\"field\":\"account.number\",\"compareType\":\"=\",\"value\":\"6001\"}]";
        QFilter filter = FilterBuilderUtils.buildFilter(filterService.setAssgrpConditionJson(json), "gl_voucher");
        QFilter[] parts = filter.recombine();
        // Rows 71 and 73 both have number C001 (72 is C002), so the number test becomes an
        // in-filter on those two ids, and the property drops its .number suffix.
        assertEquals("entries.assgrp in [71, 73]", parts[0].getProperty() + " " + parts[0].getCP() + " " + parts[0].getValue());
        assertEquals("account.number", parts[1].getProperty());
        String plain = "[{\"field\":\"account.number\",\"compareType\":\"=\",\"value\":\"6001\"}]";
        // JSON without an assgrp condition comes back as the same String object, not an equal
        // copy.
        assertSame(plain, filterService.setAssgrpConditionJson(plain));
    }
}
