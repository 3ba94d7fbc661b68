package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class TaxDeclarePluginService {

    /**
     * Cell key to cell type, from the request's meta data map (cell key to data type).
     */
    public static Map<String, EntityField> getAllFieldTypeToShow(Map<String, String> metaDataMap) {
        Map<String, EntityField> typeMap = new LinkedHashMap<>();
        metaDataMap.forEach((key, type) -> typeMap.put(key, new EntityField(type)));
        return typeMap;
    }
}
