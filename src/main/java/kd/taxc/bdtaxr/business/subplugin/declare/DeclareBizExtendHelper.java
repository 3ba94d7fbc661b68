package kd.taxc.bdtaxr.business.subplugin.declare;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;

public class DeclareBizExtendHelper {

    /**
     * Stores the business values whose keys are text fields of the saved declaration's main row
     * (remarks, for one); resultMap holds the saved id under "id".
     */
    public static void saveBusinessData(Map<String, Object> requestMap, Map<String, Object> resultMap) {
        Long id = Long.valueOf(String.valueOf(resultMap.get("id")));
        DynamicObject main = BusinessDataServiceHelper.loadSingleFromCache(id, DeclareServiceHelper.DECLARE_MAIN);
        DataEntityPropertyCollection properties = main.getDynamicObjectType().getProperties();
        requestMap.forEach((key, value) -> {
            if (properties.get(key) instanceof TextAreaProp) {
                main.set(key, value);
            }
        });
        SaveServiceHelper.save(new DynamicObject[]{main});
    }
}
