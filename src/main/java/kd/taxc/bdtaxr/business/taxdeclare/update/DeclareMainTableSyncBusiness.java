/*
 * Copies declarations from tpo_declare_main_tsd into the declaration main table, keeping their
 * ids. It reads every source row and skips ids the main table already holds, so a rerun adds only
 * missing declarations. For each new row it copies the shared fields and resolves templatetype
 * from tpo_template through templateid. It attaches the tpo_declare_detail_tsd cells whose entryid
 * equals the declaration id, then saves all new rows in one call.
 */
package kd.taxc.bdtaxr.business.taxdeclare.update;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;

/**
 * Copies model-3 declarations (tpo_declare_main_tsd with their tpo_declare_detail_tsd cells) into the
 * declaration main table under the same id.
 */
public class DeclareMainTableSyncBusiness {

    private static final Log LOGGER = LogFactory.getLog(DeclareMainTableSyncBusiness.class);

    /**
     * These field names must exist on both the source and the target entity, because this one list
     * drives both the query and the copy loop.
     */
    private static final String FIELDS = "org,skssqq,skssqz,templateid,taxsystem,taxtype,taxareagroup,draftpurpose";

    public static void upgradeModel3Data() {
        DynamicObjectCollection tsds = QueryServiceHelper.query("tpo_declare_main_tsd", "id," + FIELDS, new QFilter[0]);
        Set<Long> ids = tsds.stream().map(t -> t.getLong("id")).collect(Collectors.toSet());
        // Ids already present in the main table; their source rows are skipped below, so stored
        // rows are never overwritten.
        Set<Long> stored = QueryServiceHelper.query(DeclareServiceHelper.DECLARE_MAIN, "id", new QFilter("id", "in", ids).toArray())
                .stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
        Map<Long, String> templateTypes = new HashMap<>();
        Set<Long> templateIds = tsds.stream().map(t -> t.getLong("templateid")).collect(Collectors.toSet());
        for (DynamicObject template : QueryServiceHelper.query("tpo_template", "id,type", new QFilter("id", "in", templateIds).toArray())) {
            templateTypes.put(template.getLong("id"), template.getString("type"));
        }
        Map<Long, DynamicObject> mains = new LinkedHashMap<>();
        for (DynamicObject tsd : tsds) {
            if (stored.contains(tsd.getLong("id"))) {
                continue;
            }
            DynamicObject main = BusinessDataServiceHelper.newDynamicObject(DeclareServiceHelper.DECLARE_MAIN);
            main.set("id", tsd.getLong("id"));
            for (String field : FIELDS.split(",")) {
                main.set(field, tsd.get(field));
            }
            // A templateid with no tpo_template row leaves templatetype null.
            main.set("templatetype", templateTypes.get(tsd.getLong("templateid")));
            mains.put(tsd.getLong("id"), main);
        }
        // The count is logged even when it is zero, before the early return.
        LOGGER.info(ResManager.loadKDString("同步模型3申报数据{}条", "DeclareMainTableSyncBusiness_0", "taxc-bdtaxr-mservice", new Object[0]), mains.size());
        if (mains.isEmpty()) {
            return;
        }
        // Only cells of declarations being created are read. Their entryid is a key of mains, so
        // the get below finds a row.
        QFilter cellFilter = new QFilter("entryid", "in", mains.keySet());
        for (DynamicObject cell : QueryServiceHelper.query("tpo_declare_detail_tsd", "entryid,cellnumber,value", cellFilter.toArray())) {
            DynamicObject row = mains.get(cell.getLong("entryid")).getDynamicObjectCollection(DeclareServiceHelper.ENTRY).addNew();
            row.set("cellnumber", cell.getString("cellnumber"));
            row.set("value", cell.getString("value"));
        }
        SaveServiceHelper.save(mains.values().toArray(new DynamicObject[0]));
    }
}
