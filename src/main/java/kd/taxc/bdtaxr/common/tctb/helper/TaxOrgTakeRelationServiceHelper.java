/*
 * Loads, for a list of tax organizations and a period, which organizations' data each one takes
 * per entity. The result is keyed by "taxorgid_entityname", the same key that
 * EngineCalcFilterService.getOrgListByRelation builds to look up entries.
 */
package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 纳税组织取数关系
 */
public class TaxOrgTakeRelationServiceHelper {

    /**
     * The organizations whose data each tax organization takes, per entity, for relations in
     * force during the period. Keyed by "taxorgid_entityname".
     */
    public static Map<String, List<Long>> getOrgRelationMapByTaxOrgs(List<Long> taxOrgIds, Date startdate, Date enddate) {
        // Takes any relation that overlaps the period, meaning it starts on or before the period's
        // end and ends on or after its start. A relation that ends in the middle of the period
        // still counts.
        QFilter filter = new QFilter("taxorg", "in", taxOrgIds).and("startdate", "<=", enddate).and("enddate", ">=", startdate);
        Map<String, List<Long>> relationMap = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("tctb_org_take_relation", "taxorg,entityname,org", filter.toArray())) {
            // Rows are grouped under their key in query order; two rows for the same organization
            // add it to the list twice.
            relationMap.computeIfAbsent(row.getLong("taxorg") + "_" + row.getString("entityname"), k -> new ArrayList<>()).add(row.getLong("org"));
        }
        return relationMap;
    }
}
