package kd.taxc.bdtaxr.common.declare.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Reads and resets stored declarations; the declaration main row holds its cells in the entry
 * "entryentity".
 */
public class DeclareServiceHelper {

    public static final String DECLARE_MAIN = "bdtaxr_declare_main";

    public static final String DECLARE_FORMULA = "bdtaxr_declare_formula";

    public static final String DECLARE_RISK = "bdtaxr_declare_risk";

    public static final String ENTRY = "entryentity";

    /** Formula type of a template cell's fetch formula. */
    public static final String FETCH = "fetch";

    /** Formula type of a template's check formula. */
    public static final String CHECK = "check";

    public static DeclareResponseModel queryData(DeclareRequestModel model) {
        DeclareResponseModel response = new DeclareResponseModel();
        Map<String, String> data = new LinkedHashMap<>();
        response.setData(data);
        DynamicObject main = findMain(model);
        if (main == null) {
            response.setErrorMessage(ResManager.loadKDString("未找到申报表数据", "DeclareServiceHelper_0", "taxc-bdtaxr-mservice", new Object[0]));
            return response;
        }
        response.setId(main.getLong("id"));
        for (DynamicObject cell : main.getDynamicObjectCollection(ENTRY)) {
            data.put(cell.getString("cellnumber"), cell.getString("value"));
        }
        return response;
    }

    /**
     * Removes the declaration's cells and all its risk items; the main row stays.
     */
    public static void resetBySbbId(DeclareRequestModel model) {
        DynamicObject main = findMain(model);
        if (main == null) {
            return;
        }
        main.getDynamicObjectCollection(ENTRY).clear();
        SaveServiceHelper.save(new DynamicObject[]{main});
        DeleteServiceHelper.delete(DECLARE_RISK, new QFilter("sbbid", "=", main.getLong("id")).toArray());
    }

    /**
     * The stored declaration by the request's id, else by its org, period and template type; null
     * when there is none.
     */
    public static DynamicObject findMain(DeclareRequestModel model) {
        if (model.getId() != null) {
            return BusinessDataServiceHelper.loadSingleFromCache(model.getId(), DECLARE_MAIN);
        }
        QFilter filter = new QFilter("org", "=", model.getOrgId())
                .and("skssqq", "=", DateUtils.stringToDate2(model.getSkssqq()))
                .and("skssqz", "=", DateUtils.stringToDate2(model.getSkssqz()))
                .and("templatetype", "=", model.getTemplateType());
        DynamicObject[] mains = BusinessDataServiceHelper.load(DECLARE_MAIN, "id", filter.toArray());
        return mains.length == 0 ? null : mains[0];
    }

    /**
     * The template's formula rows of one type (FETCH: one row a cell; CHECK: one row a check).
     */
    public static DynamicObjectCollection queryFormulas(String templateType, String formulaType) {
        QFilter filter = new QFilter("templatetype", "=", templateType).and("formulatype", "=", formulaType);
        return QueryServiceHelper.query(DECLARE_FORMULA, "formulakey,formula,datatype,description", filter.toArray());
    }
}
