/*
 * Tests the declaration service end to end against a fresh in-memory H2 database for each test.
 * setUp seeds the formulas of template demo. generate and query send JSON requests through the
 * service and read back DeclareResponseModel, and count checks what reached the main, detail and
 * risk tables. The cases cover generation and regeneration of one period, refusal of a numeric
 * cell without a value, and lookup by id or by org, period and template. They also cover reset and
 * the upgrade that copies declarations from template-specific tables.
 */
package kd.taxc.bdtaxr.mservice.declare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class DeclareServiceTest {

    private static final DBRoute ROUTE = DBRoute.of("taxc");

    /**
     * Org 1 and the first quarter of 2024, spliced as JSON members into requests. A declaration is
     * found again by these together with the template type.
     */
    private static final String PERIOD = "\"orgId\":1,\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-03-31\"";

    private DeclareService service;

    @Before
    public void setUp() {
        // The nanoTime suffix names a new in-memory database for each test, so no rows leak
        // between tests. DB_CLOSE_DELAY=-1 keeps the database alive while no connection is open.
        DB.reset("jdbc:h2:mem:declare" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        // Template demo gets four fetch cells and two checks. xse is taken from the business value
        // sr, se is computed as xse * 0.13, and bz and bh are text cells. Check c1 ties se to xse,
        // and check c2 requires xse below 1000.
        exec("INSERT INTO t_bdtaxr_declare_formula VALUES (1,'demo','fetch','xse','sr','number',null),"
                + " (2,'demo','fetch','se','xse * 0.13','number',null), (3,'demo','fetch','bz',null,'text',null),"
                + " (6,'demo','fetch','bh',null,'text',null), (4,'demo','check','c1','se == xse * 0.13',null,'tax'), (5,'demo','check','c2','xse < 1000',null,'limit')");
        service = (DeclareService) ServiceFactory.getService("DeclareService");
    }

    private DeclareResponseModel generate(String sr) {
        // Besides sr, the business map carries the text values for bz and bh and the remarks that
        // the main table stores.
        String json = service.generateSbb("{" + PERIOD + ",\"templateType\":\"demo\",\"businessMap\":{\"sr\":\"" + sr
                + "\",\"bz\":\"note\",\"bh\":\"0201\",\"remarks\":\"r1\"}}");
        return SerializationUtils.fromJsonString(json, DeclareResponseModel.class);
    }

    private DeclareResponseModel query(String json) {
        return SerializationUtils.fromJsonString(service.queryData(json), DeclareResponseModel.class);
    }

    @Test
    public void generateSbbComputesCellsSavesThemAndRecordsFailingChecks() {
        // With sr 2000, xse is 2000.00 and se is 2000 * 0.13 = 260.00. c1 holds and c2 fails, so
        // one risk row, for c2, records the value xse=2000.00.
        DeclareResponseModel response = generate("2000");
        assertNull(response.getErrorMessage());
        assertEquals("2000.00", response.getData().get("xse"));
        assertEquals("260.00", response.getData().get("se"));
        assertEquals("note", response.getData().get("bz"));
        assertEquals("0201", response.getData().get("bh"));
        // The text 0201 is stored as given, leading zero included, and the cells xse, se, bz and
        // bh make up the four detail rows.
        assertEquals(1, count("select count(*) from t_bdtaxr_declare_detail where fvalue = '0201'"));
        assertEquals(4, count("select count(*) from t_bdtaxr_declare_detail where fid = " + response.getId()));
        assertEquals(1, count("select count(*) from t_bdtaxr_declare_main where fremarks = 'r1'"));
        assertEquals(1, count("select count(*) from t_bdtaxr_declare_risk where fformulakey = 'c2' and ftype = 2 and fvalues = 'xse=2000.00'"));
        assertEquals(1, count("select count(*) from t_bdtaxr_declare_risk"));
    }

    @Test
    public void secondGenerationReplacesCellsAndRiskItems() {
        // Regenerating the same org, period and template keeps the declaration id. With sr 500, c2
        // holds (500 < 1000), so the earlier risk row goes, and the detail rows stay at four
        // instead of adding up.
        Long id = generate("2000").getId();
        DeclareResponseModel second = generate("500");
        assertEquals(id, second.getId());
        assertEquals(4, count("select count(*) from t_bdtaxr_declare_detail"));
        assertEquals("500.00", query("{\"id\":" + id + "}").getData().get("xse"));
        assertEquals(0, count("select count(*) from t_bdtaxr_declare_risk"));
    }

    @Test
    public void numericCellWithoutNumberIsRefusedAndNothingSaved() {
        // a numeric cell without a formula takes a business value, which this request lacks
        exec("INSERT INTO t_bdtaxr_declare_formula VALUES (7,'demo','fetch','jmse',null,'number',null)");
        DeclareResponseModel response = generate("2000");
        assertTrue(response.getErrorMessage(), response.getErrorMessage().contains("jmse"));
        assertEquals(0, count("select count(*) from t_bdtaxr_declare_main"));
    }

    @Test
    public void queryDataFindsByOrgPeriodAndTypeOrAnswersEmpty() {
        Long id = generate("2000").getId();
        // A template type with no declaration for the period answers empty data and an error
        // message rather than throwing.
        DeclareResponseModel found = query("{" + PERIOD + ",\"templateType\":\"demo\"}");
        assertEquals(id, found.getId());
        assertEquals("260.00", found.getData().get("se"));
        DeclareResponseModel missing = query("{" + PERIOD + ",\"templateType\":\"other\"}");
        assertTrue(missing.getData().isEmpty());
        assertTrue(missing.getErrorMessage() != null);
    }

    @Test
    public void resetBySbbIdRemovesCellsAndRiskItems() {
        Long id = generate("2000").getId();
        service.resetBySbbId("{\"id\":" + id + "}");
        // Reset keeps the main row, so a query by id still returns it, but its cells and risk rows
        // are gone.
        DeclareResponseModel after = query("{\"id\":" + id + "}");
        assertEquals(id, after.getId());
        assertTrue(after.getData().isEmpty());
        assertEquals(0, count("select count(*) from t_bdtaxr_declare_risk"));
    }

    @Test
    public void upgradeCopiesModel3DeclarationsOnce() {
        // A template of type tsd with one declaration in its own main table, tax system 5, and two
        // detail cells, one numeric and one not.
        exec("INSERT INTO t_tpo_template (fid, ftype) VALUES (77,'tsd')");
        exec("INSERT INTO t_tpo_declare_main_tsd (fid, forgid, ftemplateid, fskssqq, fskssqz, ftaxsystem) VALUES (900,1,77,'2024-01-01','2024-03-31',5)");
        exec("INSERT INTO t_tpo_declare_detail_tsd VALUES (901,900,'a#b','1.5'), (902,900,'c#d','x')");
        IUpgradeService upgrade = (IUpgradeService) ServiceFactory.getService("DeclareMainTableUpgradeService");
        assertTrue(upgrade.afterExecuteSqlWithResult("1", "1", "taxc", "x.sql").isSuccess());
        DeclareResponseModel copied = query("{" + PERIOD + ",\"templateType\":\"tsd\"}");
        // The copy keeps the source id 900 and the tax system, and both cells reach the shared
        // detail table, including the non-numeric x.
        assertEquals(Long.valueOf(900L), copied.getId());
        assertEquals("1.5", copied.getData().get("a#b"));
        assertEquals(1, count("select count(*) from t_bdtaxr_declare_main where ftaxsystem = 5"));
        assertEquals(2, count("select count(*) from t_bdtaxr_declare_detail"));
        // a declaration already in the main table is not copied again
        service.resetBySbbId("{\"id\":900}");
        upgrade.afterExecuteSqlWithResult("1", "1", "taxc", "x.sql");
        assertEquals(0, count("select count(*) from t_bdtaxr_declare_detail"));
    }

    private static void exec(String sql) {
        // Runs the SQL as written, with no bind parameters.
        DB.update(ROUTE, sql, new Object[0]);
    }

    private static int count(String sql) {
        // Assumes the query returns a row, and reads its first column.
        return DB.query(ROUTE, sql, rs -> {
            rs.next();
            return rs.getInt(1);
        });
    }
}
