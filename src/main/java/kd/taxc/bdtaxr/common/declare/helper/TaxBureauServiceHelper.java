/*
 * Creates or updates one declaration row in a caller-chosen entity. The row is identified by org,
 * period start, period end and template type. It stores those keys together with the raw
 * declaration data JSON.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 税局申报数据
 */
public class TaxBureauServiceHelper {

    /**
     * 保存（新增、更新）税局申报数据
     * @param sbb 已存的记录；为空时按组织、所属期和模板类型查找，查不到则新增
     * @param entityName 实体
     * @param model 申报请求
     * @param dataJson 申报数据 json
     */
    public static void saveData(DynamicObject sbb, String entityName, DeclareRequestModel model, String dataJson) {
        // The dates are parsed once and used both in the lookup filter and as stored values, so a
        // saved row matches the next lookup.
        Date skssqq = DateUtils.stringToDate2(model.getSkssqq());
        Date skssqz = DateUtils.stringToDate2(model.getSkssqz());
        if (sbb == null) {
            QFilter filter = new QFilter("org", "=", model.getOrgId()).and("skssqq", "=", skssqq)
                    .and("skssqz", "=", skssqz).and("templatetype", "=", model.getTemplateType());
            DynamicObject[] stored = BusinessDataServiceHelper.load(entityName, "id", filter.toArray());
            // When several rows match, the first one loaded is updated; when none match, a new row
            // is created.
            sbb = stored.length > 0 ? stored[0] : BusinessDataServiceHelper.newDynamicObject(entityName);
        }
        sbb.set("org", model.getOrgId());
        sbb.set("skssqq", skssqq);
        sbb.set("skssqz", skssqz);
        sbb.set("templatetype", model.getTemplateType());
        // The whole data JSON is stored as one text, replacing any earlier text.
        sbb.set("declaredata_tag", dataJson);
        SaveServiceHelper.save(new DynamicObject[]{sbb});
    }
}
