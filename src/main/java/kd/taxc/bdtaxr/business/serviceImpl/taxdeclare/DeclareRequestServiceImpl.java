/*
 * Parses declaration request JSON into a DeclareRequestModel. It then completes the model with the
 * declaration id and the template's cell keys mapped to their data types.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

public class DeclareRequestServiceImpl implements DeclareRequestService {

    /**
     * The id is the stored declaration's (see DeclareServiceHelper.findMain) or a new one; the
     * meta data map is the template's cell keys with their data types.
     */
    @Override
    public DeclareRequestModel build(String declareRequestJson) {
        DeclareRequestModel model = SerializationUtils.fromJsonString(declareRequestJson, DeclareRequestModel.class);
        DynamicObject main = DeclareServiceHelper.findMain(model);
        // A found declaration keeps its id, so a later save updates that row. When findMain
        // returns null, a fresh id is drawn for t_bdtaxr_declare_main and replaces any id given in
        // the JSON.
        model.setId(main != null ? main.getLong("id") : DBUtils.getLongId("t_bdtaxr_declare_main"));
        // Keeps cells in query order; when a formulakey repeats, the last datatype wins.
        Map<String, String> metaDataMap = new LinkedHashMap<>();
        for (DynamicObject cell : DeclareServiceHelper.queryFormulas(model.getTemplateType(), DeclareServiceHelper.FETCH)) {
            metaDataMap.put(cell.getString("formulakey"), cell.getString("datatype"));
        }
        model.setMetaDataMap(metaDataMap);
        return model;
    }
}
