/*
 * Tests the rule-engine data fetch against an in-memory H2 database rebuilt for each test. setUp
 * seeds seven custom datasources with their org and date fields, one rule with ten entries
 * pointing at those datasources and their amount fields, a taken-org relation, an application
 * parameter and profit detail rows. dto builds a first-quarter-2024 request for tax org 1 from
 * chosen rule entries. The tests check the summed amount per entry, with dates, orgs and
 * conditions applied, for the branches that read each datasource. They also check exchange rates,
 * grouping by mapping id, and the amount conversions.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.RuleEngineDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleEnginService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class RuleEnginServiceTest {

    /**
     * Incremented before use, so each test gets a new database name.
     */
    private static int run;

    /**
     * The service comes from the factory; amountConversions casts it to RuleEnginServiceImpl, so
     * the factory must return that class.
     */
    private final RuleEnginService service = (RuleEnginService) ServiceFactory.getService("RuleEnginService");

    @Before
    public void setUp() {
        DB.reset("jdbc:h2:mem:ruleEngin" + (++run) + ";DB_CLOSE_DELAY=-1");
        // Datasource entries: ffieldsubname names the entity that owns the field, faccessmap marks
        // the mapping-id field, and forgstate and fdatastate flag the org and date fields.
        String e = "INSERT INTO t_tctb_custom_datasource_e (fid, fentryid, fseq, ffieldname, ffieldsubname, faccessmap, forgstate, fdatastate) VALUES ";
        // Rule entries: ftable is a datasource id, famountfield is an entry id of that datasource,
        // and the remaining columns hold the advanced configuration, direction, data type, ratio,
        // absolute flag, conditions, exchange rate and filter text.
        String r = "INSERT INTO t_tccit_profits_rule_e (fid, fentryid, fseq, ftable, famountfield, fadvancedconfjson, fdatadirection, fdatatype,"
                + " fjsbl, fabsolute, fconditionjson, fexratejson, ffiltercondition) VALUES ";
        // Datasource 400 reads amounts from its sub-entity tdm_finance_lrb, and 700 reads them
        // from tcret_ccxws_zb_hb. gl_balance takes its date from begindate of the period entity.
        exec("INSERT INTO t_tctb_custom_datasource (fid, fname, fsubname) VALUES (100, 'tccit_yj_profits_accdet', 'tccit_yj_profits_accdet'),"
                        + " (200, 'gl_balance', 'gl_balance'), (300, 'tdm_balance_new', 'tdm_balance_new'), (400, 'tdm_finance_main', 'tdm_finance_lrb'),"
                        + " (500, 'tccit_tax_acce_diff', 'tccit_tax_acce_diff'), (600, 'tdm_finance_lrbfilter', 'tdm_finance_lrbfilter'),"
                        + " (700, 'tcvat_nsrxx', 'tcret_ccxws_zb_hb')",
                e + "(100, 1001, 1, 'taxorg', 'tccit_yj_profits_accdet', 0, TRUE, FALSE), (100, 1002, 2, 'skssqq', 'tccit_yj_profits_accdet', 0, FALSE, TRUE),"
                        + " (100, 1003, 3, 'amount', 'tccit_yj_profits_accdet', 0, FALSE, FALSE), (100, 1004, 4, 'mappingid', 'tccit_yj_profits_accdet', 1, FALSE, FALSE),"
                        + " (200, 2001, 1, 'org', 'gl_balance', 0, TRUE, FALSE), (200, 2002, 2, 'begindate', 'period', 0, FALSE, TRUE),"
                        + " (200, 2003, 3, 'beginlocal', 'gl_balance', 0, FALSE, FALSE), (200, 2004, 4, 'endlocal', 'gl_balance', 0, FALSE, FALSE),"
                        + " (300, 3001, 1, 'org', 'tdm_balance_new', 0, TRUE, FALSE), (300, 3002, 2, 'endlocal', 'tdm_balance_new', 0, FALSE, FALSE),"
                        + " (400, 4001, 1, 'org', 'tdm_finance_main', 0, TRUE, FALSE), (400, 4002, 2, 'skssqq', 'tdm_finance_main', 0, FALSE, TRUE),"
                        + " (400, 4003, 3, 'bqje', 'tdm_finance_lrb', 0, FALSE, FALSE),"
                        + " (500, 5001, 1, 'org', 'tccit_tax_acce_diff', 0, TRUE, FALSE), (500, 5002, 2, 'diffamount', 'tccit_tax_acce_diff', 0, FALSE, FALSE),"
                        + " (600, 6001, 1, 'org', 'tdm_finance_lrbfilter', 0, TRUE, FALSE), (600, 6002, 2, 'skssqq', 'tdm_finance_lrbfilter', 0, FALSE, TRUE),"
                        + " (600, 6003, 3, 'bqje', 'entryentity', 0, FALSE, FALSE),"
                        + " (700, 7001, 1, 'org', 'tcvat_nsrxx', 0, TRUE, FALSE), (700, 7002, 2, 'skssqq', 'tcvat_nsrxx', 0, FALSE, TRUE),"
                        + " (700, 7003, 3, 'ynse', 'tcret_ccxws_zb_hb', 0, FALSE, FALSE)",
                "INSERT INTO t_tccit_profits_rule (fid, fnumber) VALUES (1, '001')",
                r + "(1, 11, 1, 100, 1003, NULL, '1', NULL, NULL, FALSE, NULL, NULL, 'taxorg in (1, 2)'),"
                        + " (1, 12, 2, 200, 2003, 'C', '1', NULL, NULL, FALSE, '[{\"field\":\"account.number\",\"compareType\":\"=\",\"value\":\"6001\"}]', NULL, ''),"
                        + " (1, 13, 3, 200, 2004, 'M', '-1', NULL, NULL, FALSE, '[{\"field\":\"account.number\",\"compareType\":\"=\",\"value\":\"6001\"}]', NULL, ''),"
                        + " (1, 14, 4, 300, 3002, 'M', '-1', NULL, NULL, TRUE, NULL, NULL, ''),"
                        + " (1, 15, 5, 400, 4003, NULL, '1', NULL, NULL, FALSE, '[{\"field\":\"xm\",\"compareType\":\"=\",\"value\":\"income\"}]', NULL, ''),"
                        + " (1, 16, 6, 500, 5002, NULL, '1', 'gjqs', 0.5, FALSE, NULL, NULL, ''),"
                        + " (1, 17, 7, 600, 6003, NULL, '1', NULL, NULL, FALSE, '[{\"field\":\"entryentity.xm\",\"compareType\":\"=\",\"value\":\"income\"}]', NULL, ''),"
                        + " (1, 18, 8, 100, 1003, NULL, '1', NULL, NULL, FALSE, NULL, '{\"orgcur\":\"USD\",\"cur\":\"CNY\"}', ''),"
                        + " (1, 19, 9, 200, 2003, 'C', '1', NULL, NULL, FALSE, '[{\"field\":\"assgrp.number\",\"compareType\":\"in\",\"value\":[\"A1\",\"A3\"]}]', NULL, ''),"
                        + " (1, 20, 10, 700, 7003, NULL, '1', NULL, NULL, FALSE, '[{\"field\":\"zsxm\",\"compareType\":\"=\",\"value\":\"fcs\"}]', NULL, '')",
                "INSERT INTO t_tctb_org_take_relation (fid, ftaxorg, fentityname, forg, fstartdate, fenddate) VALUES (1, 1, 'tccit_yj_profits_accdet', 2, '2024-01-01', '2024-12-31')",
                "INSERT INTO t_bas_appparam (fappnumber, fkey, forgid, fvalue) VALUES ('tccit', 'yjprofitslogic', 1, 'bqfse')",
                "INSERT INTO t_tccit_yj_profits_accdet (fid, ftaxorg, fskssqq, famount, fmappingid) VALUES (1, 1, '2024-01-01', 100, 71),"
                        + " (2, 2, '2024-02-01', 50, 72), (3, 3, '2024-01-01', 30, 73), (4, 1, '2024-04-01', 1000, 71)");
    }

    private static void exec(String... sqls) {
        for (String sql : sqls) {
            DB.update(DBRoute.of("taxc"), sql, new Object[0]);
        }
    }

    /**
     * Entries are kept in the rule's own entry order, not the order of the ids given, and the
     * tests index results by that order.
     */
    private static RuleEngineDto dto(long... entryIds) {
        RuleEngineDto dto = new RuleEngineDto();
        dto.setStartdate(DateUtils.stringToDate2("2024-01-01"));
        dto.setEnddate(DateUtils.stringToDate2("2024-03-31"));
        dto.setEntityType("tccit_yj_profits_accdet");
        dto.setRuleEnginEntityType("tccit_yj_profits_accdet");
        dto.setTaxorgid(1L);
        dto.setOrgId(1L);
        List<DynamicObject> rows = new ArrayList<>();
        // Entries are compared by id, so an id that is not in rule 1 is skipped silently.
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(1L, "tccit_profits_rule").getDynamicObjectCollection("entryentity")) {
            for (long entryId : entryIds) {
                if (row.getLong("id") == entryId) {
                    rows.add(row);
                }
            }
        }
        dto.setRuleSetAccounting(rows);
        return dto;
    }

    private List<DynamicObject> run(RuleEngineDto dto) {
        return (List<DynamicObject>) service.getRuleEnginData(dto);
    }

    private static void assertAmount(String expected, DynamicObject object) {
        // The value is compared as a plain string without trailing zeros, so 150.00 and 150 both
        // match "150".
        assertEquals(expected, plain(object.getBigDecimal("amount")));
    }

    private static String plain(BigDecimal value) {
        // stripTrailingZeros alone turns 150 into 1.5E+2; toPlainString writes it back as "150".
        return value.stripTrailingZeros().toPlainString();
    }

    @Test
    public void plainEntitySumsTheTaxOrgAndTakenOrgsInThePeriod() {
        // Period 2024-01-01 to 2024-03-31 with filter taxorg in (1, 2). Tax org 1 gives 100, and
        // org 2, taken over by tax org 1 during 2024, gives 50, for 150. Tax org 3's 30 and
        // April's 1000 fall outside.
        List<DynamicObject> result = run(dto(11));
        assertEquals(1, result.size());
        DynamicObject object = result.get(0);
        assertAmount("150", object);
        assertEquals("150", plain(object.getBigDecimal("fetchamount")));
        assertEquals("profits", object.getString("entrytype"));
        // The filter text is reported with its spaces removed.
        assertEquals("taxorgin(1,2)", object.getString("filtercondition"));
        assertEquals(1003L, object.getLong("amountfield"));
        // A condition that is a single JSON object rather than a list is refused with
        // IllegalArgumentException.
        exec("UPDATE t_tccit_profits_rule_e SET fconditionjson = '{\"field\":\"taxorg\",\"compareType\":\"=\",\"value\":1}' WHERE fentryid = 11");
        assertThrows(IllegalArgumentException.class, () -> run(dto(11)));
    }

    @Test
    public void eachBranchReadsItsOwnEntity() {
        // Three monthly periods for January to March. Account 6001 and its child 600101 are
        // seeded, plus an unrelated 6051. Rows of org 9 and rows outside the quarter are added for
        // every datasource so that each filter is exercised.
        exec("INSERT INTO t_bd_period (fid, fnumber, fbegindate, fenddate) VALUES (1, '202401', '2024-01-01', '2024-01-31'),"
                        + " (2, '202402', '2024-02-01', '2024-02-29'), (3, '202403', '2024-03-01', '2024-03-31')",
                "INSERT INTO t_bd_accountview (fid, fnumber) VALUES (1, '6001'), (2, '600101'), (3, '6051')",
                "INSERT INTO t_gl_balance (fid, forg, fperiod, faccount, fbeginlocal, fendlocal, fassgrp) VALUES (1, 1, 1, 2, 10, 20, 71), (2, 1, 1, 3, 1000, 1000, 72),"
                        + " (3, 1, 2, 2, 20, 30, 73), (4, 1, 3, 2, 30, 40, NULL), (5, 9, 3, 2, 500, 500, 71)",
                "INSERT INTO t_gl_assgrp (fid, fnumber) VALUES (71, 'A1'), (72, 'A2'), (73, 'A3')",
                "INSERT INTO t_tcvat_nsrxx (fid, forg, fskssqq, fskssqz) VALUES (81, 1, '2024-01-01', '2024-03-31'), (82, 9, '2024-01-01', '2024-03-31')",
                "INSERT INTO t_tcret_ccxws_zb_hb (fid, fsbbid, fzsxm, fynse) VALUES (1, 81, 'fcs', 100), (2, 81, 'cztdsys', 40), (3, 82, 'fcs', 1000)",
                "INSERT INTO t_tdm_balance_new (fid, forg, fperiod, faccount, fendlocal) VALUES (1, 1, 202401, 2, 5), (2, 1, 202403, 2, 7), (3, 9, 202403, 2, 100)",
                "INSERT INTO t_tdm_finance_main (fid, forg, fskssqq, fskssqz) VALUES (41, 1, '2024-01-01', '2024-03-31'), (42, 1, '2023-10-01', '2023-12-31')",
                "INSERT INTO t_tdm_finance_lrb (fid, fsbbid, fxm, fbqje) VALUES (1, 41, 'income', 300), (2, 41, 'cost', 200), (3, 42, 'income', 999)",
                "INSERT INTO t_tccit_tax_acce_diff (fid, forg, fassetsnumber, faccountingperiod, fdiffamount) VALUES (1, 1, 'A', '2024-01-31', 10),"
                        + " (2, 1, 'A', '2024-02-29', 20), (3, 1, 'B', '2024-01-31', 5), (4, 1, 'A', '2024-04-30', 1000), (5, 9, 'A', '2024-03-31', 100)",
                "INSERT INTO t_tdm_finance_lrbfilter (fid, forg, fskssqq, fskssqz) VALUES (61, 1, '2024-01-01', '2024-03-31'), (62, 1, '2024-04-01', '2024-06-30')",
                "INSERT INTO t_tdm_finance_lrbfilter_e (fid, fentryid, fseq, fxm, fbqje) VALUES (61, 1, 1, 'income', 70), (61, 2, 2, 'cost', 30), (62, 3, 1, 'income', 500)");
        // Entries 12 to 17 and 19, one result per entry in rule order.
        List<DynamicObject> result = run(dto(12, 13, 14, 15, 16, 17, 19));
        // begin balance of January and end balance of March, account 6001 widened to 600101
        assertAmount("10", result.get(0));
        // March's end balance for org 1 is 40, and direction -1 makes it -40; org 9's 500 is
        // excluded.
        assertAmount("-40", result.get(1));
        // tdm_balance_new end balance of March; absolute applies to the total before the direction
        assertAmount("-7", result.get(2));
        // tdm_finance_main through its declarations' sbbid
        assertAmount("300", result.get(3));
        // latest period per asset (A: 20, B: 5), then the GJQS ratio 0.5
        assertAmount("12.5", result.get(4));
        // finance filter table, one summed row
        assertAmount("70", result.get(5));
        // begin balance of January of the balances in groups A1 and A3
        assertAmount("10", result.get(6));
        // property-tax sub-table rows of org 1's declarations in the period, the condition on the sub-table only
        RuleEngineDto fdc = dto(20);
        fdc.setEntityType("tccit_fdctdyw_accdetail");
        // Declaration 81 belongs to org 1, and 82 to org 9. Of 81's sub-table rows, fcs gives 100
        // and cztdsys is dropped.
        assertAmount("100", run(fdc).get(0));
    }

    @Test
    public void exchangeRateAndGroupByMappingId() {
        // USD to CNY rates effective from January, March and May 2024.
        exec("INSERT INTO t_bd_exrate (fid, forgcur, fcur, fexcval, feffectdate) VALUES (1, 'USD', 'CNY', 7.0, '2024-01-01'),"
                        + " (2, 'USD', 'CNY', 7.1, '2024-03-01'), (3, 'USD', 'CNY', 7.5, '2024-05-01')",
                "INSERT INTO t_tctb_org_mapping (fid, ftaxcategory, ftaxorg, fbusiness, fmappingid) VALUES (1, 5, 1, 'bos_costcenter', 71), (2, 5, 1, 'bos_costcenter', 72)");
        List<DynamicObject> converted = run(dto(18));
        // The quarter sums to 150, as for entry 11. The rate of 2024-03-01 is the latest effective
        // by the end date, so 150 * 7.1 = 1065, and May's 7.5 is not used.
        assertAmount("1065", converted.get(0));
        assertEquals("7.1", plain(converted.get(0).getBigDecimal("exrate")));

        RuleEngineDto dto = dto(11);
        dto.setTaxCategoryId(5L);
        dto.setEnableGroupByMappingField(true);
        List<DynamicObject> grouped = run(dto);
        // Grouping by mapping id splits the 150 into two objects. Mapping 73 has no rows, because
        // its tax org 3 is filtered out.
        assertEquals(2, grouped.size());
        assertEquals(71L, grouped.get(0).getLong("mappingid"));
        assertEquals("bos_costcenter", grouped.get(0).getString("mappingtype"));
        // Mapping 71 keeps only January's 100; its April row falls outside the period.
        assertAmount("100", grouped.get(0));
        assertEquals(72L, grouped.get(1).getLong("mappingid"));
        assertAmount("50", grouped.get(1));
    }

    @Test
    public void amountConversions() {
        // The expected 113 equals 13 / 0.13 * 1.13. With a zero rate, the next line expects the 13
        // back unchanged.
        assertEquals("113", plain(service.getAmount(new BigDecimal("13"), "1", "sehshsj", new BigDecimal("0.13"))));
        assertEquals("13", plain(service.getAmount(new BigDecimal("13"), "1", "sehshsj", new BigDecimal("0.00"))));
        assertEquals("106", plain(service.getLvtYzAmount(new BigDecimal("109"), "1", "yjjsflqs", new BigDecimal("0.09"), new BigDecimal("0.03"))));
        // Direction -1 negates, and a null type and rate leave the amount otherwise as it is.
        assertEquals("-10", plain(service.getAmount(BigDecimal.TEN, "-1", null, null)));
        // The expected 100 equals 113 / 1.13.
        assertEquals("100", plain(service.getAmount(new BigDecimal("113"), "1", "jsflqs", new BigDecimal("0.13"))));
        // getAmountNew exists only on the implementation class; here it expects 10 * 0.5 = 5.
        assertEquals("5", plain(((RuleEnginServiceImpl) service).getAmountNew(BigDecimal.TEN, "1", "gjqs", new BigDecimal("0.5"))));
    }
}
