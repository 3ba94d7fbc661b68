/*
 * Checks ServiceFactory lookups and one save path of RuleFetchMService against an in-memory H2
 * database. The first test covers lookup by name and by class, the exception for an unknown name,
 * and mapping a name at run time. The second saves a RuleFetchMainDto with one row and reads the
 * header and its entry back through a join.
 */
package kd.taxc.bdtaxr.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Date;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.mservice.rulefetch.RuleFetchMService;
import kd.taxc.bdtaxr.mservice.upgradeservice.TaxCodeResultUpgradeService;

public class ServiceFactoryTest {

    @Before
    public void setUp() {
        DB.reset("jdbc:h2:mem:servicefactory");
    }

    @Test
    public void resolvesNamesToOneInstanceAndRefusesUnknownOnes() {
        Object service = ServiceFactory.getService("TaxCodeResultUpgradeService");
        assertTrue(service instanceof TaxCodeResultUpgradeService);
        // Repeated lookups return the same object, and lookup by name and by class agree.
        assertSame(service, ServiceFactory.getService("TaxCodeResultUpgradeService"));
        assertSame(ServiceFactory.getService("RuleFetchMService"), ServiceFactory.getService(RuleFetchMService.class));
        try {
            ServiceFactory.getService("NoSuchService");
            fail();
        } catch (RuntimeException e) {
            // The message is the requested name followed by fixed text.
            assertEquals("NoSuchService对应的服务实现未找到", e.getMessage());
        }
        // Once the new name is mapped to the same implementation class, the lookup returns the
        // instance already created, so instances are kept per class rather than per name.
        ServiceFactory.setServiceMap("NoSuchService", TaxCodeResultUpgradeService.class.getName());
        assertSame(service, ServiceFactory.getService("NoSuchService"));
    }

    @Test
    public void savesFetchResultWithItsRows() {
        RuleFetchMainDto dto = new RuleFetchMainDto();
        dto.setOrgId(7L);
        dto.setSkssqq(Date.valueOf("2024-01-01"));
        dto.setSkssqz(Date.valueOf("2024-03-31"));
        dto.setTemplateId(100L);
        dto.setPurpose("sb");
        // The amount is passed as the string 12.5, and the test expects it back as a number in
        // famount.
        dto.setRows(Collections.singletonList(Collections.singletonMap("amount", (Object) "12.5")));
        long id = ServiceFactory.getService(RuleFetchMService.class).saveFetchResult(dto);

        // The join on fid checks that the entry row is linked to the header whose id
        // saveFetchResult returned.
        List<Map<String, Object>> rows = DBUtils.query("select m.forg, m.fpurpose, m.fskssqz, e.famount from t_bdtaxr_rulefetch_main m "
                + "join t_bdtaxr_rulefetch_entry e on e.fid = m.fid where m.fid = " + id);
        assertEquals(1, rows.size());
        // The keys are upper case because H2 upper-cases unquoted identifiers; forg is expected as
        // a Long.
        assertEquals(7L, rows.get(0).get("FORG"));
        assertEquals("sb", rows.get(0).get("FPURPOSE"));
        assertEquals(Date.valueOf("2024-03-31"), rows.get(0).get("FSKSSQZ"));
        // compareTo ignores scale, so 12.5 matches however many decimals the column keeps.
        assertEquals(0, new java.math.BigDecimal("12.5").compareTo((java.math.BigDecimal) rows.get(0).get("FAMOUNT")));
    }
}
