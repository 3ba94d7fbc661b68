/*
 * Writes a declaration identified by sbbId. saveTaxDeclare creates or updates the main row and
 * replaces all of its cells with the given data. saveRiskItem replaces the risk items of one type
 * with the failing checks, in the map shape built by checkFormulasNew. sbbId must be decimal long
 * text.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class SavetaxDeclareServiceImpl implements SavetaxDeclareService {

    @Override
    public Map<String, String> saveTaxDeclare(String sbbId, String pageId, String declareStatus, Map<String, Object> extendMap,
                                              DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> data) {
        // Null or non-numeric sbbId throws NumberFormatException before anything is written.
        Long id = Long.valueOf(sbbId);
        DynamicObject main = BusinessDataServiceHelper.loadSingleFromCache(id, DeclareServiceHelper.DECLARE_MAIN);
        // With no stored row, a new one is created under the given id, so the saved row keeps the
        // caller's id.
        if (main == null) {
            main = BusinessDataServiceHelper.newDynamicObject(DeclareServiceHelper.DECLARE_MAIN);
            main.set("id", id);
        }
        main.set("org", requestModel.getOrgId());
        // Period texts are converted with the same stringToDate2 that findMain filters with, so a
        // later lookup by org and period matches this row.
        main.set("skssqq", DateUtils.stringToDate2(requestModel.getSkssqq()));
        main.set("skssqz", DateUtils.stringToDate2(requestModel.getSkssqz()));
        main.set("templatetype", requestModel.getTemplateType());
        // the cells of an earlier generation are replaced
        DynamicObjectCollection cells = main.getDynamicObjectCollection(DeclareServiceHelper.ENTRY);
        cells.clear();
        // One entry is made per data key, with the value stored as the given text; an empty map
        // leaves the declaration with no cells.
        data.forEach((key, value) -> {
            DynamicObject cell = cells.addNew();
            cell.set("cellnumber", key);
            cell.set("value", value);
        });
        SaveServiceHelper.save(new DynamicObject[]{main});
        // The result only echoes sbbId as given, under "id".
        Map<String, String> result = new HashMap<>(1);
        result.put("id", sbbId);
        return result;
    }

    @Override
    public void saveRiskItem(String sbbId, List<Map<String, String>> checkFormulaList, Map<String, Object> extendMap, int type) {
        Long id = Long.valueOf(sbbId);
        // Old items are deleted first, filtered on both sbbid and type, so items of other types
        // stay. Repeating a call with the same list leaves no duplicates, and an empty list just
        // clears that type.
        DeleteServiceHelper.delete(DeclareServiceHelper.DECLARE_RISK, new QFilter("sbbid", "=", id).and("type", "=", type).toArray());
        List<DynamicObject> items = new ArrayList<>(checkFormulaList.size());
        for (Map<String, String> check : checkFormulaList) {
            DynamicObject item = BusinessDataServiceHelper.newDynamicObject(DeclareServiceHelper.DECLARE_RISK);
            item.set("sbbid", id);
            item.set("type", type);
            item.set("formulakey", check.get("formulakey"));
            item.set("description", check.get("description"));
            // Holds the "name=value;..." text built by checkFormulasNew.
            item.set("values", check.get("values"));
            items.add(item);
        }
        SaveServiceHelper.save(items.toArray(new DynamicObject[0]));
    }
}
