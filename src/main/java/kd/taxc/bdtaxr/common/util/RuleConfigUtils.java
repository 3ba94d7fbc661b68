package kd.taxc.bdtaxr.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Reads the fields of a custom datasource that its entries flag as the organization, date, year
 * and month fields.
 */
public class RuleConfigUtils {

    private static final String[] STATES = {"orgstate", "datastate", "yearstate", "monthstate"};

    /**
     * Keyed by the flag name; the first entry with the flag wins. A field of a sub-entity other
     * than the datasource's own entity is given as "subname.fieldname".
     */
    public static Map<String, String> get(Long tableId) {
        Map<String, String> fieldMap = new HashMap<>();
        String select = "name,entryentity.fieldname,entryentity.fieldsubname,entryentity.orgstate,entryentity.datastate,"
                + "entryentity.yearstate,entryentity.monthstate";
        for (DynamicObject row : QueryServiceHelper.query("tctb_custom_datasource", select,
                new QFilter[]{new QFilter("id", "=", tableId)})) {
            String fieldsubname = row.getString("entryentity.fieldsubname");
            String fieldname = row.getString("entryentity.fieldname");
            if (StringUtil.isNotBlank(fieldsubname) && !fieldsubname.equals(row.getString("name"))) {
                fieldname = fieldsubname + "." + fieldname;
            }
            for (String state : STATES) {
                if (row.getBoolean("entryentity." + state) && !fieldMap.containsKey(state)) {
                    fieldMap.put(state, fieldname);
                }
            }
        }
        return fieldMap;
    }
}
