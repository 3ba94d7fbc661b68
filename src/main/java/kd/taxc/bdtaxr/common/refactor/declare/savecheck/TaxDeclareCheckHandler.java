/*
 * Checks a declaration's cell values before save for one template type. beforeSaveCheck walks the
 * template's FETCH formula cells and stops at the first number-typed cell whose value is not
 * numeric, returning ERROR with that cell's key. When no such cell exists it returns OK with a
 * null message.
 */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * The default save check: every numeric cell of the template must hold a number.
 */
public class TaxDeclareCheckHandler {

    private final String templateType;

    public TaxDeclareCheckHandler(String templateType) {
        this.templateType = templateType;
    }

    public BaseResult beforeSaveCheck(Map<String, Object> paramMap, Map<String, String> data, DeclareResponseModel responseModel) {
        for (DynamicObject cell : DeclareServiceHelper.queryFormulas(templateType, DeclareServiceHelper.FETCH)) {
            String key = cell.getString("formulakey");
            // NumberUtils.isCreatable is false for null and blank text, so a number cell that is
            // missing from data fails the check; it accepts forms such as "1e3" and "0x1F".
            if (EntityField.NUMBER.equals(cell.getString("datatype")) && !NumberUtils.isCreatable(data.get(key))) {
                // The message is loaded by resource key, and its %s is filled with the failing
                // cell's formula key.
                return new BaseResult(BaseResult.ERROR, String.format(ResManager.loadKDString("单元格%s的值不是数字，不能保存", "TaxDeclareCheckHandler_0", "taxc-bdtaxr-mservice", new Object[0]), key));
            }
        }
        return new BaseResult(BaseResult.OK, null);
    }
}
