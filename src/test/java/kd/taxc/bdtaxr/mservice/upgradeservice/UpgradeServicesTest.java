/*
 * Runs four upgrade services against an in-memory H2 database that DB.reset prepares before each
 * test, and checks the rows they change. Each test inserts source rows with plain SQL and calls
 * beforeExecuteSqlWithResult through the before helper. It then reads single values back with the
 * value helper. Several tests call a service a second time, or after dropping a table, to check
 * the result of a repeat run and of a failing run.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class UpgradeServicesTest {

    @Before
    public void setUp() {
        // Unlike RuleFilterServiceTest, no rows are deleted here. The assertions rely on starting
        // without another test's rows; for example, the sdetail count is expected to be exactly
        // two.
        DB.reset("jdbc:h2:mem:upgrade");
    }

    private static void exec(String... sqls) {
        for (String sql : sqls) {
            DB.update(DBRoute.of("taxc"), sql, new Object[0]);
        }
    }

    /**
     * The four arguments are the same for every test; only the service name varies.
     */
    private static UpgradeResult before(String name) {
        return ((IUpgradeService) ServiceFactory.getService(name)).beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql");
    }

    /**
     * Returns the first column of the first row, or null when no row is found, so null stands both
     * for no row and for a null column.
     */
    private static Object value(String sql) {
        List<Map<String, Object>> rows = DBUtils.query(sql);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    @Test
    public void splitsFinanceListingsByPeriod() {
        // This first run meets an empty listing table and is still expected to succeed.
        assertTrue(before("FinanceTaxableListUpgradeService").isSuccess());
        exec("insert into t_bdtaxr_taxable_listing (fid, fsbbcategory, fskssqq, fskssqz) values (1, 'cwbb', '2024-01-01', '2024-12-31')",
                "insert into t_bdtaxr_taxable_listing (fid, fsbbcategory, fskssqq, fskssqz) values (2, 'cwbb', '2024-01-01', '2024-06-30')",
                "insert into t_bdtaxr_taxable_listing (fid, fsbbcategory, fskssqq) values (3, 'cwbb', '2024-01-01')");
        assertTrue(before("FinanceTaxableListUpgradeService").isSuccess());
        // Row 1 covers all of 2024 and gets cwbbnd. Row 2 covers only January to June and gets
        // cwbbfnd. Row 3 has no fskssqz and keeps cwbb.
        assertEquals("cwbbnd", value("select fsbbcategory from t_bdtaxr_taxable_listing where fid = 1"));
        assertEquals("cwbbfnd", value("select fsbbcategory from t_bdtaxr_taxable_listing where fid = 2"));
        assertEquals("cwbb", value("select fsbbcategory from t_bdtaxr_taxable_listing where fid = 3"));
    }

    @Test
    public void linksListingsAndDraftsBothWays() {
        // Listings 1 and 2 and draft 5 share org 10, the period 2024-01-01..2024-03-31 and tax
        // zzs. Draft 6 differs only by org 11. The inserts are positional, so they depend on each
        // table's column order.
        exec("insert into t_bdtaxr_taxable_listing values (1, 10, '2024-01-01', '2024-03-31', 'x', 'zzs', 'SBB-1', ' ')",
                "insert into t_bdtaxr_taxable_listing values (2, 10, '2024-01-01', '2024-03-31', 'x', 'zzs', 'SBB-2', 'DONE')",
                "insert into t_tctb_draft_main values (5, 10, '2024-01-01', '2024-03-31', 'zzs', 'DG-5', null)",
                "insert into t_tctb_draft_main values (6, 11, '2024-01-01', '2024-03-31', 'zzs', 'DG-6', null)");
        assertEquals("应报清单底稿编码升级成功", before("TaxableListDraftNoUpgradeService").getLog());
        // In the matched pair, listing 1 takes draft 5's number and draft 5 takes listing 1's
        // number.
        assertEquals("DG-5", value("select fdraftno from t_bdtaxr_taxable_listing where fid = 1"));
        assertEquals("SBB-1", value("select fsbbno from t_tctb_draft_main where fid = 5"));
        // No listing has org 11, so draft 6's fsbbno stays null.
        assertEquals(null, value("select fsbbno from t_tctb_draft_main where fid = 6"));
        // A listing with a null org is expected to make the run fail, with isSuccess false and a
        // different log text.
        exec("insert into t_bdtaxr_taxable_listing values (3, null, '2024-01-01', '2024-03-31', 'x', 'zzs', 'SBB-3', null)");
        UpgradeResult failed = before("TaxableListDraftNoUpgradeService");
        assertEquals("应报清单底稿编码升级失败", failed.getLog());
        assertFalse(failed.isSuccess());

        // With the draft table gone, the service is expected to return a third log text.
        exec("drop table t_tctb_draft_main");
        assertEquals("无需升级应报清单底稿编码", before("TaxableListDraftNoUpgradeService").getLog());
    }

    @Test
    public void copiesTaxCodeResultsWithTheTaxCodeId() {
        // The same report key appears in both tax-detail rows and in the declare detail row.
        String key = "taxrate#trade_tax_taxrate";
        // Two progressive intervals for org 10, template 1657982743440669696 and all of 2024, both
        // with fisupgrade '0'. Their fintervalrateamount values, 15 and 10, are what the expected
        // total of 25 adds up from.
        exec("insert into t_bdtaxr_tax_details (fid, frange, ftaxrate, fintervalamount, fintervalrateamount, fskssqq, fskssqz, forgid, ftaxationsys, "
                        + "freportkey, ftemplateid, ftaxtype, ftaxareagroup, ftaxratetype, fdraftpurpose, fisupgrade) values "
                        + "(1, '0-100', 15, 100, 15, '2024-01-01', '2024-12-31', 10, 3, '" + key + "', 1657982743440669696, 'cit', 4, 'progressive', 'sb', '0'), "
                        + "(2, '100-', 20, 50, 10, '2024-01-01', '2024-12-31', 10, 3, '" + key + "', 1657982743440669696, 'cit', 4, 'progressive', 'sb', '0')",
                "insert into t_tpo_declare_main_tsd values (20, 10, 1657982743440669696, '2024-01-01', '2024-12-31', 3, 'cit', 4, 'sb')",
                "insert into t_tpo_declare_detail_tsd values (21, 20, '" + key + "', 'Trade tax|TC01')",
                "insert into t_bastax_taxcode values (99, 'TC01', 'Trade tax')");
        assertEquals("海外税税码服务弹窗结果数据升级成功", before("TaxCodeResultUpgradeService").getLog());
        // The result is expected to carry id 99, the taxcode row whose number and name appear in
        // 'Trade tax|TC01'.
        assertEquals(99L, value("select ftaxcode from t_bdtaxr_taxcode_result"));
        // 25 = 15 + 10. compareTo is used instead of equals because BigDecimal.equals also
        // compares scale.
        assertEquals(0, new BigDecimal(25).compareTo((BigDecimal) value("select ftaxamount from t_bdtaxr_taxcode_result")));
        // 366 days: 2024-01-01 through 2024-12-31 inclusive, in a leap year.
        assertEquals(366, value("select ftotaldays from t_bdtaxr_taxcode_detail"));
        assertEquals("progressive", value("select ftaxratetype from t_bdtaxr_taxcode_detail"));
        // Interval 1's rate of 15 is expected as 0.15, that is, divided by 100.
        assertEquals(0, new BigDecimal("0.15").compareTo((BigDecimal) value("select fintervaltaxrate from t_bdtaxr_taxcode_sdetail where fseq = 1")));
        // One sdetail row is expected per tax-detail row.
        assertEquals(2L, value("select count(*) from t_bdtaxr_taxcode_sdetail"));
        // A second run has nothing left to copy and returns another log text.
        assertEquals("无需升级海外税税码服务弹窗结果数据", before("TaxCodeResultUpgradeService").getLog());
        // Putting fisupgrade back to '0', the value the rows were inserted with, gives the service
        // rows to copy again. Dropping the sdetail table leaves nowhere to write them, so the run
        // is expected to report failure.
        exec("update t_bdtaxr_tax_details set fisupgrade = '0'", "drop table t_bdtaxr_taxcode_sdetail");
        assertFalse(before("TaxCodeResultUpgradeService").isSuccess());
    }

    @Test
    public void fillsTaxSystemOfFetchMainRows() {
        // Template 1 is zzsybnsr and template 2 is Overseas_VAT. Fetch rows 1 and 2 belong to org
        // 10 and row 3 to org 11, all in the first quarter of 2024 with purpose sb. The only
        // declare row has org 10, template 2, that quarter and purpose sb.
        exec("insert into t_tpo_template values (1, 'T1', 'zzsybnsr'), (2, 'T2', 'Overseas_VAT')",
                "insert into t_bdtaxr_rulefetch_main (fid, forg, fskssqq, fskssqz, ftemplateid, fpurpose) values "
                        + "(1, 10, '2024-01-01', '2024-03-31', 1, 'sb'), (2, 10, '2024-01-01', '2024-03-31', 2, 'sb'), "
                        + "(3, 11, '2024-01-01', '2024-03-31', 2, 'sb')",
                "insert into t_tpo_declare_main_tsd values (20, 10, 2, '2024-01-01', '2024-03-31', 7, 'vat', 8, 'sb')");
        assertTrue(before("RuleFetchMainUpgradeService").isSuccess());
        // Row 1 (template zzsybnsr) has no declare row, yet it is expected to get tax system 1. It
        // also gets a fixed tax area group id that appears in none of the inserted rows.
        assertEquals(1L, value("select ftaxsystem from t_bdtaxr_rulefetch_main where fid = 1"));
        assertEquals(1708040530098667520L, value("select ftaxareagroup from t_bdtaxr_rulefetch_main where fid = 1"));
        // Row 2 takes tax area group 8 from the declare row that shares its org, template and
        // period.
        assertEquals(8L, value("select ftaxareagroup from t_bdtaxr_rulefetch_main where fid = 2"));
        // Row 3 (org 11) has no declare row, and its ftaxsystem stays null.
        assertEquals(null, value("select ftaxsystem from t_bdtaxr_rulefetch_main where fid = 3"));
        // Without the declare table, the service is expected to fail.
        exec("drop table t_tpo_declare_main_tsd");
        assertFalse(before("RuleFetchMainUpgradeService").isSuccess());
    }
}
