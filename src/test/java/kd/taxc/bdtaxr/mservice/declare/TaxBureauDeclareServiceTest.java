/*
 * Tests the tax-bureau declaration service on a fresh in-memory H2 database per test, with the
 * message queue cleared. saveData is checked for insert-then-update of one record per org, period
 * and template. It is also checked for replacing the detail rows of template zzsybnsr and for the
 * error result on unreadable input. compare and convert are checked for the status they write on
 * each record and for the ids they publish to their topics. Results are read back as JSON maps
 * through their success and message members.
 */
package kd.taxc.bdtaxr.mservice.declare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mq.MessageQueue;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.mservice.api.declare.TaxBureauDeclareService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class TaxBureauDeclareServiceTest {

    /**
     * Declare data with the org, template type and both period dates in row 1 of tcvat_nsrxx. In
     * the compare test, this record is marked comparing, while one holding only the org is marked
     * nodata.
     */
    private static final String FULL = "{\"tcvat_nsrxx#1#org\":\"1\",\"tcvat_nsrxx#1#type\":\"zzsybnsr\","
            + "\"tcvat_nsrxx#1#skssqq\":\"2024-01-01\",\"tcvat_nsrxx#1#skssqz\":\"2024-01-31\"}";

    /**
     * The counter gives each test its own database name, so no rows carry over between tests.
     */
    private static int dbNo;

    private TaxBureauDeclareService service;

    @Before
    public void setUp() {
        DB.reset("jdbc:h2:mem:taxbureau" + (dbNo++) + ";DB_CLOSE_DELAY=-1");
        // Clears messages kept from earlier tests, so the topic assertions see only this test's
        // messages.
        MessageQueue.clear();
        service = (TaxBureauDeclareService) ServiceFactory.getService("TaxBureauDeclareService");
    }

    private static String model(String templateType, String declareDataType) {
        // Org 100 and January 2024 identify the record. declaredatatype travels in the business
        // map, and the tests only show that value 1 writes no detail rows.
        return "{\"orgId\":100,\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\",\"templateType\":\"" + templateType
                + "\",\"businessMap\":{\"declaredatatype\":\"" + declareDataType + "\"}}";
    }

    private static Object one(String sql) {
        // First column of the first row, or null when the query returns no rows.
        return DB.query(DBRoute.of("taxc"), sql, rs -> rs.next() ? rs.getObject(1) : null);
    }

    private static long count(String sql) {
        // Assumes the query returns a number, as count(*) does.
        return ((Number) one(sql)).longValue();
    }

    private static Map<?, ?> result(String json) {
        return JsonUtil.fromJson(json, Map.class);
    }

    @Test
    public void saveDataInsertsThenUpdates() {
        Map<String, String> data = new HashMap<>();
        data.put("a", "1");
        // The first save of org 100, January and zzsybnsr inserts a record.
        assertEquals(Boolean.TRUE, result(service.saveData(model("zzsybnsr", "1"), data)).get("success"));
        data.put("a", "2");
        service.saveData(model("zzsybnsr", "1"), data);
        assertEquals(1, count("select count(*) from t_bdtaxr_taxbureau_sbb where forg = 100 and ftemplatetype = 'zzsybnsr'"));
        // The second save of the same org, period and template updates that record, so one row
        // remains and its stored data now reads a=2. The CLOB column is cast to varchar to read it
        // as text.
        assertEquals("2", JsonUtil.fromJson(String.valueOf(one("select cast(fdeclaredata_tag as varchar) from t_bdtaxr_taxbureau_sbb")), Map.class).get("a"));
        // declaredatatype "1" writes no detail rows
        assertEquals(0, count("select count(*) from t_tcvat_declare_sjyt"));
        // a request that cannot be read answers the error result
        assertEquals(Boolean.FALSE, result(service.saveData("not json", data)).get("success"));
    }

    @Test
    public void saveDataReplacesZzsybnsrDetailRows() {
        // A detail row of another org, 200, which the save must leave in place.
        DB.update(DBRoute.of("taxc"), "insert into t_tcvat_declare_sjyt (fid, forg, fskssqz, fsbbhmc) values (?, ?, ?, ?)",
                new Object[]{1L, 200L, java.sql.Date.valueOf("2024-01-31"), "other org"});
        Map<String, String> data = new HashMap<>();
        // The record id for the detail rows comes from the cell tcvat_nsrxx#1#id, as the fsbbid
        // check below shows.
        data.put("tcvat_nsrxx#1#id", "9001");
        data.put("tcvat_ybnsr_fb2#7#fs", "3");
        data.put("tcvat_ybnsr_fb2#7#se", "12.50");
        data.put("tcvat_sb_fjsf#1#mdse", "4");
        service.saveData(model("zzsybnsr", "0"), data);
        data.put("tcvat_ybnsr_fb2#7#se", "20");
        service.saveData(model("zzsybnsr", "0"), data);
        // Counted after both saves: the org's 49 rows carry fsbbid 9001, and the other org's row
        // is untouched.
        assertEquals(49, count("select count(*) from t_tcvat_declare_sjyt where forg = 100 and fsbbid = '9001'"));
        assertEquals(1, count("select count(*) from t_tcvat_declare_sjyt where forg = 200"));
        // Row tcvat_ybnsr_fb2#7 holds the second save's se of 20 and the fs of 3, while je, never
        // given, stays null.
        assertEquals(1, count("select count(*) from t_tcvat_declare_sjyt where fsbbhmc = 'tcvat_ybnsr_fb2#7'"
                + " and ffs = 3 and fse = 20 and fje is null"));
        // The mdse cell of tcvat_sb_fjsf#1 lands in the fse column as 4. compareTo ignores scale,
        // so 4.00 also passes.
        assertEquals(0, new java.math.BigDecimal("4").compareTo((java.math.BigDecimal) one("select fse from t_tcvat_declare_sjyt where fsbbhmc = 'tcvat_sb_fjsf#1'")));
        assertEquals(1, count("select count(*) from t_bdtaxr_taxbureau_sbb"));
    }

    @Test
    public void compareMarksComparingOrNodataAndPublishes() {
        // Record 1 carries the full data of FULL, and record 2 carries the org only.
        DB.update(DBRoute.of("taxc"), "insert into t_bdtaxr_taxbureau_sbb (fid, forg, fdeclaredata_tag) values (1, 100, ?), (2, 100, ?)",
                new Object[]{FULL, "{\"tcvat_nsrxx#1#org\":\"1\"}"});
        assertEquals(Boolean.TRUE, result(service.compare(Arrays.asList(1L, 2L))).get("success"));
        assertEquals("comparing", one("select fcomparestatus from t_bdtaxr_taxbureau_sbb where fid = 1"));
        assertEquals("nodata", one("select fcomparestatus from t_bdtaxr_taxbureau_sbb where fid = 2"));
        // Only record 1, the one marked comparing, is published, with its id as text.
        assertEquals(Arrays.<Object>asList("1"), MessageQueue.messages("taxc.bdtaxr.taxbureau_declare.compare"));
        // A null id list gives the error result with a message instead of throwing.
        Map<?, ?> error = result(service.compare(null));
        assertEquals(Boolean.FALSE, error.get("success"));
        assertTrue(error.get("message") != null);
    }

    @Test
    public void convertOnlyDiffRecords() {
        // One record whose compare result is diff and one whose result is same.
        DB.update(DBRoute.of("taxc"), "insert into t_bdtaxr_taxbureau_sbb (fid, forg, fcomparestatus) values (1, 100, 'diff'), (2, 100, 'same')",
                new Object[0]);
        assertEquals(Boolean.TRUE, result(service.convert(Arrays.asList(1L, 2L))).get("success"));
        assertEquals("converting", one("select fconvertstatus from t_bdtaxr_taxbureau_sbb where fid = 1"));
        // The record marked same is neither marked nor published, so only id 1 appears on the
        // convert topic.
        assertNull(one("select fconvertstatus from t_bdtaxr_taxbureau_sbb where fid = 2"));
        List<Object> sent = MessageQueue.messages("taxc.bdtaxr.taxbureau_declare.convert");
        assertEquals(Arrays.<Object>asList("1"), sent);
    }
}
